package com.nokia.phone.sdk.concept.mirrors.mid.sound.amr;

import com.nokia.phone.sdk.concept.ConceptSimulator;

public class AMRDecoder {

    // The mode enumerator all AMR-NB modes

    public static final int MR475  = 0;  /* 4.75 kbps */
    public static final int MR515  = 1;  /* 5.15 kbps */
    public static final int MR59   = 2;  /* 5.90 kbps */
    public static final int MR67   = 3;  /* 6.70 kbps */
    public static final int MR74   = 4;  /* 7.40 kbps */
    public static final int MR795  = 5;  /* 7.95 kbps */
    public static final int MR102  = 6;  /* 10.2 kbps */
    public static final int MR122  = 7;  /* 12.2 kbps */
    public static final int MRDTX  = 8;  /* DTX       */
    public static final int N_MODES       = 9;   /* Number of modes    */


    // The frame type enumerator. All kinds of AMR-NB frames.

    public static final int TX_SPEECH_GOOD     = 0;
    public static final int TX_SID_FIRST       = 1;
    public static final int TX_SID_UPDATE      = 2;
    public static final int TX_NO_DATA         = 3;
    public static final int TX_SPEECH_DEGRADED = 4;
    public static final int TX_SPEECH_BAD      = 5;
    public static final int TX_SID_BAD         = 6;
    public static final int TX_ONSET           = 7;
    public static final int TX_N_FRAMETYPES = 8;    /* number of frame types */

    public static final int L_FRAME = 160; /* Frame size           */

    // Init decoder
    public static final void init() {
        // Do nothing
    }

    // Decode data
    public native static short[] decode(short[] data, int mode);

    static {
        try{
            // Load AMR playlib if needed
            if(System.getProperty("amrdecoder_loaded_for_mma_v10", "false").equals("false")){
                String libPath = ConceptSimulator.getInstance().getConfiguration().getExecHomeDir();
                String libName = System.mapLibraryName("AMRDecoder");
                System.load(libPath+libName);
                System.setProperty("amrdecoder_loaded_for_mma_v10", "true");
            }
        }catch(Throwable e){
            // We catch all errors (UnsatisfiedLinkErrors, Security...)
        }
    }


}

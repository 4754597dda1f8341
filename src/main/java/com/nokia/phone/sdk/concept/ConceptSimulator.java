package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.util.Log;
import com.nokia.phone.sdk.concept.util.config.Configuration;
import com.nokia.phone.sdk.concept.util.image.ImageDecoderFactory;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ConceptSimulator extends com.nokia.phone.sdk.concept.SimulatorBase implements com.nokia.phone.sdk.concept.DeviceStateListener {

    public static final String CMD_MIDP =
      "bin" + File.separator + "midp";

    public static final String CMD_MIDP_DEBUG =
      "bin" + File.separator + "midp_g";

    public static final String CONFIG_FILE =
      "bin" + File.separator + "concept_config.xml";

    public static boolean preferencesMode = false;
    public static boolean utilsMode = false;

    private static com.nokia.phone.sdk.concept.ConceptSimulator INSTANCE = null;

    private com.nokia.phone.sdk.concept.deviceview.DeviceView view;
    private com.nokia.phone.sdk.concept.deviceview.DeviceDisplay display;
    private JDialog dlgPrefs, dlgUtils;
    private com.nokia.phone.sdk.concept.DeviceState deviceState;
    private com.nokia.phone.sdk.concept.SimulatorUtils pnlUtils;
    private Thread vibraThread;
    private com.nokia.phone.sdk.concept.ConceptSimulator.Vibra vibraInstance;
    private TabPanel pnlTab;

    static {
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        }catch(Exception e) {

        }
    }

    /******************************************************************************
     * Static ConceptSimulator main method.  Expects the home directory, mirror
     * port, command port, mode and parent port as command line arguments.
     *
     * @param args
     *
     ******************************************************************************/
    public static void main(String[] args) {
        preferencesMode = false;
        utilsMode = false;

        // Without the full argument list the default configuration is used
        if(args != null && args.length >= 5) {
            String execHomeDir = args[0];
            String strMirrorPort = args[1];
            String strCommandPort = args[2];
            int mode = Integer.parseInt(args[3]);
            preferencesMode = mode == 1 ? true : false;
            utilsMode = mode == 2 ? true : false;
            String strParentPort = args[4];
            Configuration config = null;
            try {
                String configPath = args[0] + File.separator + CONFIG_FILE;
                File configFile = new File(configPath);
                config = new Configuration(new FileInputStream(configFile));
                 config.setExecHomeDir(args[0]);
                config.setConfigurationFile(configPath);
                setConfiguration(config);
            }catch(Exception ex) {
                throw new RuntimeException("ConceptEmulator Failure! Could not load faceplate");
            }
            config.setMirrorPort(Integer.parseInt(strMirrorPort));
            config.setCommandPort(Integer.parseInt(strCommandPort));
            config.setParentPort(Integer.parseInt(strParentPort));

        }
        if(preferencesMode)
            ConceptSimulator.getInstance().startupPreferences();
        else if(utilsMode)
            ConceptSimulator.getInstance().startupUtilities();
        else
            ConceptSimulator.getInstance().startupSimulator();
    }

    /******************************************************************************
     * Abtains an instance of the ConceptSimulator.  If no instance exists, then
     * one will be created.
     *
     * @return ConceptSimulator
     *
     ******************************************************************************/
    public static synchronized com.nokia.phone.sdk.concept.ConceptSimulator getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new com.nokia.phone.sdk.concept.ConceptSimulator();
        }

        return INSTANCE;
    }

    /******************************************************************************
     * Constructor for a ConceptSimulator.  Registers the new simulator as the
     * instance.
     *
     ******************************************************************************/
    public ConceptSimulator() {
        super();
        INSTANCE = this;
    }

    /******************************************************************************
     * Starts up the simulator utilities and displays the utilities panel to the
     * user.
     *
     ******************************************************************************/
    public void startupUtilities() {
        if(getConfiguration() == null)
            setConfiguration(new Configuration("concept_config.xml"));
        this.initializeUtilsDialog();
        dlgUtils.setVisible(true);
        if(utilsMode) {
            System.exit(0);
        }
    }

    /******************************************************************************
     * Starts up the simulator preferences and displays the preferences panel to the
     * user.
     *
     ******************************************************************************/
    public void startupPreferences() {
        if(getConfiguration() == null)
            setConfiguration(new Configuration("concept_config.xml"));
         this.initializePrefsDialog();
        dlgPrefs.setVisible(true);
        if(preferencesMode) {
            System.exit(0);
        }
    }

    /******************************************************************************
     * Starts up the simulator and, when a GUI is used, displays the simulator
     * window.
     *
     ******************************************************************************/
    public void startupSimulator() {
        Log.info("ConceptSimulator.run(): Initializing simulator...");
        Log.info("ConceptSimulator.run(): adding parent process listener...");

        // Makes this process exit when the parent process's socket closes.
        this.addParentProcessListener();
        Log.info("ConceptSimulator.run(): Reading configuration...");

        if(getConfiguration() == null)
            setConfiguration(new Configuration("concept_config.xml"));

        // Device state and view are needed with or without a GUI
        deviceState = new com.nokia.phone.sdk.concept.DeviceState();
        display = new com.nokia.phone.sdk.concept.deviceview.DeviceDisplay();
        view = new com.nokia.phone.sdk.concept.deviceview.DeviceView(display);
        deviceState.addDeviceStateListener(this);

        if (System.getProperty("system.use_gui").equals("true")) {
            initializeCodecs();

            super.startupSimulator();
            this.initializePrefsDialog();
            this.initializeUtilsDialog();

            view.skinChanged();
            pack();

            setVisible(true);
        }
        startServices();
    }

    /******************************************************************************
     * Starts a thread that connects to the parent process's port and shuts the
     * simulator down once that connection ends.
     *
     ******************************************************************************/
    private void addParentProcessListener() {
        new Thread() {
            // socket to the parent process and its input stream
            java.net.Socket socket = null;
            InputStream inputStream = null;

            public void run() {
                while(socket == null) {
                    try {
                        socket = new Socket(decodeString(""), ConceptSimulator.this.getConfiguration().getParentPort());
                        inputStream = socket.getInputStream();
                        while(!socket.isClosed()) {
                            // end of stream means the parent process has died
                            if(inputStream.read() < 0)
                                break;
                        }
                    }catch(Exception ex) {
                        try {
                            // Retry the connection shortly
                            Thread.sleep(100L);
                        }catch(InterruptedException ie) {
                        }
                    }
                }

                ConceptSimulator.this.shutdown();
            }

            private String decodeString(String str) {
                char[] ca = str.toCharArray();
                int len = ca.length;
                for(int i=0; i<len; i++) {
                    int key;
                    switch(i%5) {
                        case 0: { key = (int)';'; } break;
                        case 1: { key = (int)'\''; } break;
                        case 2: { key = (int)'v'; } break;
                        case 3: { key = (int)'F'; } break;
                        default: { key = (int)'\u000C'; }
                    }
                    ca[i] = (char)(ca[i] ^ key);
                }
                return new String(ca);
            }
        }.start();
    }

    /******************************************************************************
     * Returns the simulator's faceplate configuration information.
     *
     * @return Configuration
     *
     ******************************************************************************/
    public Configuration getConfiguration() {
        return (Configuration)super.getConfigurationBase();
    }

    /******************************************************************************
     * Initializes the simulator frame and structural components.
     *
     ******************************************************************************/
    protected void initializeFrame() {
        getContentPane().setLayout(new BorderLayout());
        super.initializeFrame();
        view.setLayout(null);
        getContentPane().add(view, BorderLayout.CENTER);
        view.add(display);
        this.addKeyListener(view);
        setResizable(false);
    }

    /******************************************************************************
     * Initializes the menubar for the simulator.
     *
     ******************************************************************************/
    protected void initializeMenubar() {
        Log.info("ConceptSimulator.initializeMenuBar(): Initializing simulator menu bar...");

        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setMnemonic(KeyEvent.VK_T);

        JMenuItem menuItem = new JMenuItem("Preferences...");
        menuItem.setMnemonic(KeyEvent.VK_P);
        toolsMenu.add(menuItem);

        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.setMnemonic(KeyEvent.VK_X);
        exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
        fileMenu.add(exitItem);

        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                pnlTab.reloadSettings();
                dlgPrefs.setVisible(true);
            }
        });

        // Add utilities menu item when utilities are available
        if(com.nokia.phone.sdk.concept.SimulatorUtilitiesAccessory.isUtilitiesAvailable()) {
            menuItem = new JMenuItem("Utilities...");
            menuItem.setMnemonic(KeyEvent.VK_U);
            toolsMenu.add(menuItem);
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    dlgUtils.setVisible(true);
                }
            });

        }

        mbrMenuBar.add(fileMenu);
        mbrMenuBar.add(toolsMenu);

        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                Log.info(decodeString(""));
                shutdown();
            }

            private String decodeString(String str) {
                char[] ca = str.toCharArray();
                int len = ca.length;
                for(int i=0; i<len; i++) {
                    int key;
                    switch(i%5) {
                        case 0: { key = (int)'<'; } break;
                        case 1: { key = (int)'I'; } break;
                        case 2: { key = (int)'\b'; } break;
                        case 3: { key = (int)'V'; } break;
                        default: { key = (int)'t'; }
                    }
                    ca[i] = (char)(ca[i] ^ key);
                }
                return new String(ca);
            }
        });

        if(getConfiguration().getSkinCount() > 1) {
            JMenu modeMenu = new JMenu("Mode");
            String[] skins = getConfiguration().getSkinNames();
            for(int x=0; x<skins.length; x++) {
                menuItem = new JMenuItem(skins[x]);
                menuItem.setActionCommand(skins[x]);
                menuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        Log.info(decodeString(""));
                        getConfiguration().loadSkin(ae.getActionCommand());
                        view.skinChanged();
                        ConceptSimulator.this.setTitle(
                          "" +
                          (decodeString("").length() == 0 ? decodeString("") : System.getProperty(decodeString(""), decodeString(""))) +
                          decodeString("") +
                          getConfiguration().getCurrentSkin().getTitle());
                        ConceptSimulator.this.setIconImage(
                          getConfiguration().getCurrentSkin().getTitleIcon());
                        ConceptSimulator.this.pack();
                        ConceptSimulator.this.repaint();
                    }

                    private String decodeString(String str) {
                        char[] ca = str.toCharArray();
                        int len = ca.length;
                        for(int i=0; i<len; i++) {
                            int key;
                            switch(i%5) {
                                case 0: { key = (int)'\u001A'; } break;
                                case 1: { key = (int)'\u0004'; } break;
                                case 2: { key = (int)',' ; } break;
                                case 3: { key = (int)'R';} break;
                                default: { key = (int)'7'; }
                            }
                            ca[i] = (char)(ca[i] ^ key);
                        }
                        return new String(ca);
                    }
                });
                modeMenu.add(menuItem);
            }
            mbrMenuBar.add(modeMenu);
        }

        super.initializeMenubar();
    }

    /******************************************************************************
     * Intializes the simulator's utilties panel.
     *
     ******************************************************************************/
    private void initializeUtilsDialog() {
        String title = "Utilities";
        java.awt.Image icon = null;
        try {

            if(getConfiguration().getCurrentSkin() == null) {
                String[] skins = com.nokia.phone.sdk.concept.SimulatorBase.getConfigurationBase().getSkinNames();
                if(skins != null) {
                    com.nokia.phone.sdk.concept.SimulatorBase.getConfigurationBase().loadSkin(skins[0]);
                }
            }

            String skinTitle = getConfiguration().getCurrentSkin().getTitle();
            icon = getConfiguration().getCurrentSkin().getTitleIcon();
            if(skinTitle != null)
                title = title + " - " + skinTitle;
        }catch(Exception e) {
        }
        if(icon != null)
            this.setIconImage(icon);

        dlgUtils = new JDialog(this, title, true);
        pnlUtils = new com.nokia.phone.sdk.concept.SimulatorUtils();

        dlgUtils.getContentPane().setLayout(new BorderLayout());
        dlgUtils.getContentPane().add(BorderLayout.CENTER, pnlUtils);
        dlgUtils.setSize(782, 520);

        Log.info("ConceptSimulator.initializeUtilsDialog(): Initializing simulator utilities dialog...");
    }

    /******************************************************************************
     * Initializes the Simulator preferences dialog.
     *
     ******************************************************************************/
    private void initializePrefsDialog() {
        String title = "Preferences";
        Image icon = null;
        try {

            if(getConfiguration().getCurrentSkin() == null) {
                String[] skins = com.nokia.phone.sdk.concept.SimulatorBase.getConfigurationBase().getSkinNames();
                if(skins != null) {
                    com.nokia.phone.sdk.concept.SimulatorBase.getConfigurationBase().loadSkin(skins[0]);
                }
            }

            String skinTitle = getConfiguration().getCurrentSkin().getTitle();
            icon = getConfiguration().getCurrentSkin().getTitleIcon();
            if(skinTitle != null)
                title = title + " - " + skinTitle;
        }catch(Exception e) {
        }
        if(icon != null)
            this.setIconImage(icon);

        dlgPrefs = new JDialog(this, title, true);
        pnlTab = new TabPanel();

        dlgPrefs.getContentPane().setLayout(new BorderLayout());
        dlgPrefs.getContentPane().add(BorderLayout.CENTER, pnlTab);
        dlgPrefs.setSize(390, 470);

        Log.info("ConceptSimulator.initializePrefsDialog(): Initializing simulator preferences dialog...");
    }

    private void initializeCodecs() {
        XMLElement config = com.nokia.phone.sdk.concept.SimulatorBase.getConfigurationBase().
          getXMLElement("device_info");
        if(config == null) {
            Log.fatal(this, "initializeCodecs()",
              "No 'device_info' tag found from config");
        }
        XMLElement codecs = config.getChild("codecs");
        if(codecs == null) {
            Log.fatal(this, "initializeCodecs()",
              "No 'codecs' tag found from config 'device_info'");
        }
        initializeImageCodecs(codecs);
        initializeAudioCodecs(codecs);
    }

    private void initializeAudioCodecs(XMLElement parent) {
    }

    private void initializeImageCodecs(XMLElement parent) {
        XMLElement imageCodecs = parent.getChild("image");
        XMLElement[] codecs = imageCodecs.getChildren();
        for(int i=0; i<codecs.length; i++) {
            if(codecs[i].getName().equals("codec")) {
                ImageDecoderFactory.addCodec(codecs[i].getAttributeValue("class"));
                Log.info("Adding image codec:" + codecs[i].getAttributeValue("name"));
            }
        }
    }

    /******************************************************************************
     * Called when the device has stopped: blanks the device display.
     *
     ******************************************************************************/
    public void onStop() {
        if(display != null) {
            java.awt.Graphics g = display.getDisplayGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, display.getVideoBuffer().getWidth(), display.getVideoBuffer().getHeight());
            display.refresh(0, 0, display.getWidth(), display.getHeight());
        }
    }

    /**
     * Device View
     */

    public com.nokia.phone.sdk.concept.deviceview.DeviceView getDeviceView() {
        return view;
    }

    public com.nokia.phone.sdk.concept.deviceview.DeviceDisplay getDeviceDisplay() {
        return display;
    }

    public com.nokia.phone.sdk.concept.DeviceState getDeviceState() {
        return deviceState;
    }

    public void deviceStateChanged(com.nokia.phone.sdk.concept.DeviceEvent e) {
        if(e.getType() == com.nokia.phone.sdk.concept.DeviceEvent.TYPE_VIBRA && e.getMode() == com.nokia.phone.sdk.concept.DeviceEvent.MODE_ON) {
            com.nokia.phone.sdk.concept.DeviceVibraEvent de = (com.nokia.phone.sdk.concept.DeviceVibraEvent)e;
            Point p = getLocation();
            int freq = de.getFreq();
            long dur = de.getDuration();

            if(vibraInstance != null && vibraInstance.isRunning()) {
                vibraInstance.stopVibra();
                vibraInstance = null;
                vibraThread = null;
            }

            vibraInstance = new com.nokia.phone.sdk.concept.ConceptSimulator.Vibra(this, freq, dur);
            vibraThread = new Thread(vibraInstance);
            vibraThread.start();
        }

        if(e.getType() == com.nokia.phone.sdk.concept.DeviceEvent.TYPE_VIBRA && e.getMode() == com.nokia.phone.sdk.concept.DeviceEvent.MODE_OFF) {
            // Just stop previous vibration
            if(vibraInstance != null)
                vibraInstance.stopVibra();
        }
    }

    boolean thereWas401 = false;
    // Turns a key-typed event into a key-pressed event as long as no
    // key-pressed event has been seen
    protected void processKeyEvent(final KeyEvent event) {
        KeyEvent e = event;
        if(event.getID() == event.KEY_TYPED) {
            if(!thereWas401) {
                e = new KeyEvent((Component)event.getSource(), event.KEY_PRESSED, event.getWhen(), event.getModifiers(), event.getKeyCode(), event.getKeyChar());
                thereWas401 = false;
            }
        }else if(event.getID() == event.KEY_PRESSED) {
            thereWas401 = true;
        }
        super.processKeyEvent(e);
    }

    class Vibra implements Runnable {

        private long duration;
        private int offset;
        private Component component;
        private boolean running;

        public Vibra(Component c, int f, long d) {
            super();
            running = false;
            component = c;
            offset = 0;

            if(f > 0 && f < 10) {
                offset = 1;
            }else offset = f/10;

            duration = d;
        }

        public void stopVibra() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public void run() {
            Point cp = component.getLocation();
            Point p = new Point();
            long stopTime = duration + System.currentTimeMillis();
            running = true;

            while(System.currentTimeMillis() < stopTime && running) {
                //Move :) and back
                p.x = cp.x + offset;
                p.y = cp.y + offset;
                component.setLocation(p);
                component.setLocation(cp);
                p.x = cp.x - offset;
                p.y = cp.y - offset;
                component.setLocation(p);
                component.setLocation(cp);

                try {
                    Thread.sleep(40); // Nice 25 times per second :)
                }catch(Exception e) {
                }
            }
            running = false;
        }
    }

}

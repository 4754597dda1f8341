/*
 * Plays MIDI data and, at prefetch, thins it out according to a system-exclusive table of
 * channel/polyphony pairs. doPrefetch opens the sequencer and synthesizer once and loads the
 * sequence. It then reads the pairs from the first SysexMessage found in the tracks. Channels
 * whose polyphony value is no greater than the configured polyphony are added to openchannels.
 * Note-on events on any other channel are rewritten to velocity 0. If no channel fits, the
 * sequencer solos the track whose index matches the first entry's channel value.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.mirrors.mma.media.MMAConfigMirror;

import java.io.ByteArrayInputStream;

import javax.microedition.media.MediaException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

/**
 * SPMIDI MIDI Player class. The SP-MIDI format allows the sount playback to be filtered
 * based on the polyphony of a particular instrument.
 */
public class SPMidiPlayer extends MidiPlayer
{
    /**
     * SPMIDI file tracks
     */
    private Track[] tracks;
    /**
     * Fallback limit; doPrefetch replaces it with the configured polyphony before any pairs are
     * compared.
     */
    private int polyphony = 32;
    /**
     * Channels allowed to keep sounding; it grows by copying into an array one longer.
     */
    int[] openchannels = null;

    /**
     * SPMIDIPlayer Constructor
     * @throws java.lang.Exception
     */
    public SPMidiPlayer() throws Exception
    {
    }

    
	public void doPrefetch() throws MediaException
	{
        try
        {
            // The listener and the transmitter-to-receiver link are set up only when the sequencer
            // is first opened, so repeated prefetches do not register them twice.
            if (!sequencer.isOpen())
            {
                sequencer.open();

                sequencer.addMetaEventListener(this);
                channels = synth.getChannels();
                sequencer.getTransmitter().setReceiver(receiver);

            }

            if (!synth.isOpen())
            {
                synth.open();
            }
        }
        catch (MidiUnavailableException ee)
        {
            throw new MediaException("Cannot initialize MIDI sequencer");
        }
        if (source == null)
        {
            return;
        }
        if (source != null)
        {
            try
            {
                // Stops playback before the sequence is replaced and rewinds it to the start.
                sequencer.stop();
                sequencer.setSequence(sequence);
                sequencer.setMicrosecondPosition(0L);
                tracks = sequence.getTracks();
                polyphony = MMAConfigMirror.getMMAConfig().getPolyphony();
                int[][] entries = null;

                if (source.length > 0)
                {
                    for (int i = 0; i < tracks.length; i++)
                    {
                        int pos = tracks[i].size();
                        for (int x = 0; x < pos; x++)
                        {
                            if (tracks[i].get(x).getMessage() instanceof SysexMessage)
                            {
                                SysexMessage sys = (SysexMessage) (tracks[i].get(x).getMessage());

                                if (entries == null)
                                {
                                    entries = parseSysexMessage(sys.getMessage());
                                }
                                else
                                {
                                    // This break leaves only the inner loop, but later tracks hit
                                    // it at their first SysexMessage, so only the first one is
                                    // parsed.
                                    break;
                                }
                            }
                        }
                    }
                }
                if (entries != null)
                {
                    soloTracks(entries);
                }
            }
            catch (Exception e)
            {
                // Errors are printed and prefetch still returns normally, with whatever filtering
                // was already done.
                e.printStackTrace();
            }
        }
	}

  
    

    private int[][] parseSysexMessage(byte[] sysexData)
    {
        
        // Needs at least 3 skipped bytes, 2 header bytes and room for a pair, so shorter payloads
        // give no table.
        if (sysexData.length < 8)
        {
            return null;
        }
        int[][] entries = null;

        try
        {
            ByteArrayInputStream bIn = new ByteArrayInputStream(sysexData);
            bIn.skip(3);

            // The byte at index 3 must be 11 and the byte at index 4 must be 1; otherwise no table
            // is returned.
            if (bIn.read() != 11)
            {
                return null;
            }
            else
            {
                if (bIn.read() == 1)
                {
                 
                   // Pairs start at index 5, e.g. a 10-byte payload gives (10 - 6) / 2 = 2 pairs
                   // read from bytes 5 to 8, leaving the last byte unread.
                   int msgLength = (sysexData.length - 6) / 2;
                    entries = new int[msgLength][2];
                   

                    for (int a = 0; a < entries.length; a++)
                    {
                        //Note Channel number
                        entries[a][0] = bIn.read();

                        //Note polyphony
                        entries[a][1] = bIn.read();
                    }
                    bIn.close();
                    bIn = null;
                    return entries;
                }
                else
                {
                    return null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return entries;
    }

    private void soloTracks(int[][] entries)
    {
        
        boolean isSolo = false;
      
        for (int MMA = 0; MMA < entries.length; MMA++)
        {
        
            // Example: with polyphony 32 and entries {0,4} and {1,40}, only channel 0 is opened,
            // and note-ons on channel 1 are silenced.
            if (polyphony >= entries[MMA][1])
            {
         
                isSolo = true;
                if (openchannels != null)
                {
                   
                    int[] copy = new int[openchannels.length + 1];
                    for (int a = 0; a < copy.length; a++)
                    {
                       
                        if (a == openchannels.length)
                        {
                            copy[a] = entries[MMA][0];
                        }
                        else
                        {
                            copy[a] = openchannels[a];
                        }
                    }
                    openchannels = copy;
                    copy = null;
                }
                else
                {
                    openchannels = new int[]{entries[MMA][0]};
                }
            }
      
        }

       for (int MMA = 0; MMA < entries.length; MMA++)
        {
      
            // Each call scans every track in full, so the scan runs once per entry.
            setNoteOffToTrack(entries[MMA][0]);

        }
        if (!isSolo)
        {
            // The channel number of the first entry is used here as a track index.
            sequencer.setTrackSolo(entries[0][0], true);
        }
    }

    private void setNoteOffToTrack(int track)
    {
        // The argument is used only for this check against -1; the scan itself depends on
        // openchannels.
        if (track == -1)
        {
            return;
        }
              
        try
        {
            for (int x = 0; x < tracks.length; x++)
            {
                int pos = tracks[x].size();
                for (int a = 0; a < pos; a++)
                {
                    boolean remove = true;
                    MidiEvent m = tracks[x].get(a);
                    MidiMessage en = m.getMessage();
                    if (en instanceof ShortMessage)
                    {
                        ShortMessage sm = (ShortMessage) en;
                        if (sm.getCommand() == ShortMessage.NOTE_ON)
                        {									  
                            for (int aq = 0; aq < openchannels.length; aq++)
                            {										  
                                if (sm.getChannel() == (openchannels[aq]))
                                {
                                    remove = false;
                                }
                            }
                            // Note-ons already at velocity 0 are left alone, so a rewritten event
                            // is never rewritten again.
                            if (remove && sm.getData2() != 0)
                            {
                                // replace the note on with a silent one
                                ShortMessage notOff = new ShortMessage();
                                // Keeps the original status byte (note-on on the same channel)
                                // with velocity 0, which MIDI treats as a note-off.
                                notOff.setMessage(en.getStatus(), sm
                                    .getData1(), 0);
                                MidiEvent eventOff = new MidiEvent(
                                    notOff, m.getTick());
                                // Removing shifts the following events down one index, so the
                                // same index is checked again.
                                tracks[x].add(eventOff);
                                tracks[x].remove(m);
                                // One event is added and one removed, so the track size stays
                                // equal to pos and the loop bound stays valid.
                                a--;
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
       
    }

 
}

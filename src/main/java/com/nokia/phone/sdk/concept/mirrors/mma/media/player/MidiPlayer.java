/*
 * Plays MIDI data through Java Sound, with one player object acting as its own tempo, MIDI, pitch
 * and rate control. The lifecycle hooks run in order: doRealize parses the source bytes into a
 * Sequence, doPrefetch opens the sequencer, wires it to the synthesizer and caches channel
 * volumes, and doStart, doStop and doSetMediaTime drive playback. A set of midi* flags, guarded by
 * the shared syncLock, tracks end of media and a fixed or live media time. The sequencer calls
 * back into meta and controlChange while playing. setPitch rewrites note events of the loaded
 * sequence in place through setPitchChange.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.PitchControl;
import javax.microedition.media.control.TempoControl;
import javax.sound.midi.ControllerEventListener;
import javax.sound.midi.Instrument;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

public class MidiPlayer extends BasicPlayer implements MetaEventListener, ControllerEventListener, TempoControl, MIDIControl, PitchControl {

	/**
	 * Meta-message type of the MIDI end-of-track event; meta treats it as end of media.
	 */
	private static int META_EVENT_EOM = 0x2F;

	/**
	 * Obtained unconnected in the constructor; doPrefetch routes its transmitter into the
	 * synthesizer's receiver.
	 */
	protected Sequencer sequencer;
	protected Synthesizer synthesizer;
        /**
         * Refers to the same Synthesizer as the field above; doClose nulls only this one.
         */
        protected Synthesizer synth;
	protected Receiver receiver;
	protected MidiChannel[] channels;
	/**
	 * Static, so the cached volume-controller values are shared by every MidiPlayer instance;
	 * doSetLevel scales the player level by these per channel.
	 */
	protected static int[] origChannelVolumes = new int[16];
	/**
	 * Last volume reported per channel by controller events; doRealize fills it with -1, so
	 * getChannelVolume returns -1 until a volume event arrives.
	 */
	protected int[] resolvedVolumes = new int[16];
	/**
	 * Stays -1 until doGetDuration copies midiDuration into it, after which the copied value is
	 * kept.
	 */
	protected long duration = -1;
	protected Sequence sequence;
	/**
	 * Controller numbers the sequencer reports to controlChange; only controller 7, channel
	 * volume, is registered.
	 */
	private static final int[] controllerListeners = { 7 };
        /**
         * Current pitch in millisemitones, always stored as a whole multiple of 1000 by setPitch.
         */
        private int pitchValue = 0;
        /**
         * Static, so all players synchronize on this one lock.
         */
        private static Object syncLock = new Object();

   private long crealizedDuration =  0;
   
   // properties for hiding many midi's weaknesses
   protected boolean midiEom = false;            //pretend that MIDI reach the end of media
   /**
    * -1 means "read the live sequencer position" in doGetMediaTime; any other value is returned as
    * a fixed media time.
    */
   protected long midiMediaTime = 0;             //hold actual media time
   protected boolean midiOnOnPastEom = false;    //true if setMediaTime set midiMediatime past EOM
   protected long midiDuration = 0;		 //duration read from the sequence
   protected boolean midiStarted = false;        //actual MIDI started

   // true while the default tempo of 120 bpm applies
   private boolean useInitialTempo = true;

	/**
	 * Gets the sequencer with getSequencer(false), which is not connected to the default device,
	 * so the synthesizer's receiver is taken here for doPrefetch to connect.
	 */
	public MidiPlayer() throws Exception {
		supportedControls.put("TempoControl", new Integer(4));
		supportedControls.put("MIDIControl", new Integer(8));
		supportedControls.put("RateControl", new Integer(512));
		supportedControls.put("PitchControl", new Integer(16));
		sequencer = MidiSystem.getSequencer(false);
		synth = MidiSystem.getSynthesizer();
		receiver = synth.getReceiver();
		synthesizer = synth;
	}

	/**
	 * Rewinds first when end of media was reached, so a new start plays from the beginning rather
	 * than from the end.
	 */
	public boolean doStart() {
       if (midiEom) {  //on end of media, do set media time to 0
          midiEom = false;
          try {
             doSetMediaTime(0);
          } catch(Exception e){}
       }

       // The flag change, listener registration and media-time reset share the lock so
       // doGetMediaTime and doSetMediaTime see a consistent state.
       synchronized (syncLock) {
          midiStarted = true;
          sequencer.addControllerEventListener(this, controllerListeners);
          sequencer.start();
          // After a seek past the end, midiMediaTime keeps the clamped duration; otherwise -1
          // switches doGetMediaTime to the live position.
          if (!midiOnOnPastEom) {
              midiMediaTime = -1;  //reset for next doGetMediaTime
          }
       }
		return true;
	}

   /**
    * A player with no source and zero MIDI duration has nothing to play, so end of media is
    * reported at once and the loop logic runs.
    */
   public void doPostStart() {
      if (getState() != 0) {
         if (source == null && midiDuration == 0) {
           midiEom = true;
           midiStarted = false;
           state = 300;
           sendEvent(getPlayerId(), "endOfMedia", new Long(doGetDuration()));
           doLoop();
         }
      }
   }


	/**
	 * Stops and closes the sequencer, sleeping before each step, and swallows any failure so
	 * deallocation always completes.
	 */
	public void doDeallocate() {
		try {
			if (sequencer != null) {
      			// smoothly takes a "pause" 
      			// for the device to process
					Thread.sleep(200);
					if (sequencer.isRunning()) {
						sequencer.stop();
					}

					// smoothly takes a "pause" 
					// for the device to process
					Thread.sleep(200);
					sequencer.close();
				}

                // Cleared so doPostStart can treat the player as holding no MIDI data until
                // doRealize parses a source again.
                midiDuration = 0;
	
      	} catch (Exception e) {
		}
	}

	/**
	 * The controller listener is removed before stopping so no volume events reach controlChange
	 * while stopped.
	 */
	public void doStop() throws MediaException {
		sequencer.removeControllerEventListener(this, controllerListeners);
		sequencer.stop();
		synchronized (syncLock) {
	           midiStarted = false;
		}
	}

	/**
	 * Releases the synthesizer if it is open and drops the reference before asking for garbage
	 * collection.
	 */
	public void doClose() {
                if (synth!=null && synth.isOpen()) {
                  synth.close();
                }
                synth = null;
		System.gc();
	}

       public long doGetDuration() {
           // Only once state is at least 200 is midiDuration copied in; earlier calls return -1. A
           // zero midiDuration is copied too and then kept.
           if (duration == -1 && state >= 200) {
                  duration = midiDuration;  //in case duration was never initialize properly
	   }

           return duration;
       }

       /**
        * Positions are in microseconds. Playback is stopped around the seek and restarted
        * afterwards; doStop takes syncLock again, which is allowed because Java monitors are
        * reentrant.
        */
       public long doSetMediaTime(long now) throws MediaException {
            
           synchronized (syncLock) {
                 //reset the EOM flag on set media time.
	      midiOnOnPastEom = false;
	      // Remembered before doStop clears midiStarted, so the restart decision below reflects
	      // the state at entry.
	      boolean running = midiStarted;
	      if( midiStarted) {
	         doStop();
	      }

	      if(null != sequencer) {
                 sequencer.setMicrosecondPosition(now);

	         if (0 == now) {
		    midiMediaTime = 0;
	         } else {
		    // Seeks at or past a known duration clamp to it. For example, duration 5,000,000 and
		    // now 6,000,000 give a media time of 5,000,000 with midiOnOnPastEom set.
		    if ((duration > 0) && (now >= duration)) {
		       midiMediaTime = duration;
		       midiOnOnPastEom = true;
		    } else {
		       midiMediaTime = sequencer.getMicrosecondPosition();
		       // If the sequencer still reports 0 after a non-zero seek, the requested time is
		       // returned instead.
		       if (midiMediaTime == 0 && (now > 0)) {
			  midiMediaTime = now;
		       }
	            }
	         }
	      } else {
	         midiMediaTime = 0;
	      }
            // doStart then sees midiOnOnPastEom and, for a clamped seek, keeps the fixed media
            // time instead of switching to the live position.
            if(running) {
		  doStart();
	      }
	      return midiMediaTime;
	   }
       }

	/**
	 * Resets every playback flag so a player realized again starts from a clean state.
	 */
	public void doRealize() throws MediaException {
            midiEom = false;
            midiDuration = 0;
            midiStarted = false;
            midiOnOnPastEom = false;
            midiMediaTime = 0;
            // -1 marks each channel's volume as not yet known.
            for (int i = 0; i < resolvedVolumes.length; i++) {
                resolvedVolumes[i] = -1;
            }

		// An empty source holds no MIDI data (ToneSequencePlayer sets one and builds the
		// sequence itself), so only a non-empty one is parsed.
		if (source != null && source.length > 0) {
			try {
				// A source that cannot be parsed fails the realize.
				sequence = MidiSystem.getSequence(new ByteArrayInputStream(source));
                                midiDuration = sequence.getMicrosecondLength();
			} catch (Exception e) {
				throw new MediaException("Cannot parse MIDI data");
			}

		}
	}

	/**
	 * Opening happens only once per sequencer; later prefetches skip the wiring and just make sure
	 * the synthesizer is open.
	 */
	public void doPrefetch() throws MediaException {
		try {
			if (!sequencer.isOpen()) {
				sequencer.open();
				sequencer.addMetaEventListener(this);
                              channels = synth.getChannels();
                              // Without this connection the sequencer's events would never reach
                              // the synthesizer that shortMidiEvent and doSetLevel also use.
                              sequencer.getTransmitter().setReceiver(receiver);
			}

                        if (!synth.isOpen()) {
                           synth.open();
		        }

		} catch (MidiUnavailableException e) {
			sendEvent(getPlayerId(),"error",e.getMessage());
                     throw new MediaException("Cannot initialize MIDI sequencer");
		}
   
      		// A player without a source still gets an open sequencer and synthesizer, but no
      		// sequence is loaded.
      		if (source == null) { //No source
         		return;
      		}
            
      		if (source != null) {
			try {
				sequencer.stop();
				// Loads the sequence parsed in doRealize and rewinds to the start before volumes
				// are sampled.
				sequencer.setSequence(sequence);
                                sequencer.setMicrosecondPosition(0);

               		//cache volume for this channel
		   		for(int i = 0; i < (channels).length; i++) {

		   			if ((channels)[i] != null) {
						int controllerval = ((channels)[i]).getController(7);
						// A channel reporting volume 0 falls back to the player's current level as
						// its cached volume.
						if (controllerval != 0) {
		    				origChannelVolumes[i] = controllerval;
		   				} else {
		    				origChannelVolumes[i] = level;
		   				}
					}	   	
		   		}

			} catch (Exception e) {
				sendEvent(getPlayerId(), "error", "Cannot set sequence to MIDI sequencer");				
				throw new MediaException("Cannot set sequence to MIDI sequencer");
			}
		}
	}


   /**
    * Returns microseconds, taken from one of three sources: the duration at end of media, a fixed
    * midiMediaTime, or the live sequencer position.
    */
   public long doGetMediaTime() {

   // At end of media with no fixed time pending, the full duration is reported rather than the
   // sequencer position.
   if (midiEom && midiMediaTime == -1){  //eom and not pass eom
       return doGetDuration();
   }

	synchronized(syncLock) {
	    // A value other than -1 was fixed by doRealize, doSetMediaTime or doStart and is returned
	    // as is.
	    if (midiMediaTime != -1) {
		return midiMediaTime;
	    } else if (null != sequencer) {
		long newTime = sequencer.getMicrosecondPosition();
		// For example, a sequencer position of 12,000 microseconds is reported as 0.
		if (newTime < 25000) {  // treat positions below 25 ms as the start
		    newTime = 0;
	    }
	    return newTime ;
          }
	  else {
		return 0;
	  }
      }
   }


	/**
	 * Mutes or unmutes every synthesizer channel; a failure is reported as an error event instead
	 * of being thrown.
	 */
	public void doSetMute(boolean mute) {
		try {
                      MidiChannel[] channels = synth.getChannels();
               		for (int i = 0; i < channels.length; i++) {
				if (channels[i] != null) {
					channels[i].setMute(mute);
				}
			}
		} catch (Exception e) {
			sendEvent(getPlayerId(), "error", e.getMessage());					
		}
	}

	/**
	 * Returns the level on success and -1 if any step throws.
	 */
	public int doSetLevel(int level) {
		if (channels == null)
			channels = synthesizer.getChannels();

		try {
			// the sequencer is stopped while the volume changes and started again afterwards
			boolean restart = false;
			if (null != sequencer && sequencer.isRunning()) {
				restart = true;
				sequencer.stop();
			}

			// Each channel gets level times 1.27 times its cached volume over 127. For example,
			// level 50 on a channel cached at 100 gives about 50 (the cast truncates), and level
			// 100 on a channel cached at 127 gives about 127.
			for (int j = 0; j < channels.length; j++) {
				if (channels[j] != null) {

					// We want to set volume on the device, with no change from the course
					// volume assumedly set prior

					// scale the level to match the volume
					int volvalue = (int) (level * 1.27f *  (origChannelVolumes[j] / 127.0f));
					(channels[j]).controlChange(7, volvalue);

				}
			}

			if (restart) {
				sequencer.start();
			}

			return level;
		} catch (Exception e) {
			return -1;
		}
    }

	public int doGetControl(String controlType) {
		return -1;
	}

	/**
	 * The end-of-track meta event marks end of media. useInitialTempo is set again, because
	 * the rewind before the next play returns the sequencer to the sequence's own tempo.
	 */
	public void meta(MetaMessage meta) {
		// Other meta events, such as tempo or text, are ignored.
		if (meta.getType() == META_EVENT_EOM) {
			try {
         		midiEom = true;
         		midiStarted = false;
                        // reset useInitialTempo to true for next loop.
                        useInitialTempo = true;

				sendEvent(getPlayerId(), "endOfMedia", new Long(doGetDuration()));
				// States above 300 drop back to 300, and only then does looping happen if
				// loopAfterEOM is set.
				if (state > 300) { //playing or started, stop
					state = 300;
					 if (loopAfterEOM) { //loop
				        doLoop();
				     }
				}

			} catch (Exception e) {
			}
		}
	}

	public void controlChange(ShortMessage event) {
		// Only controller 7 is registered in doStart, so this records a volume change coming from
		// the playing sequence.
		if (event.getData1() == 7)  {
			origChannelVolumes[event.getChannel()] = event.getData2();
			resolvedVolumes[event.getChannel()] = event.getData2();
		}
	}

   /**
    * For example, 90000 millibeats per minute sets 90.0 bpm, and 90000 is returned after reading
    * the tempo back.
    */
   public int setTempo(int millibpm) {
      useInitialTempo = false;
      sequencer.setTempoInBPM(((float) millibpm) / 1000);  //cast before dividing to avoid losing float part
      return ((int) (sequencer.getTempoInBPM() * 1000)); //multiply before the cast to keep the float part
   }


   /**
    * 120000 is 120 bpm expressed in milli-bpm, returned while no sequencer is open.
    */
   public int getTempo() {
      if (sequencer != null && sequencer.isOpen()) {
           return ((int)(sequencer.getTempoInBPM() * 1000));
      } else {
         return 120000;
      }
   }


	/**
	 * Rates are in thousandths of a percent, so 100000 is normal speed; values are clamped to
	 * 10000..400000 first.
	 */
	public int setRate(int factor) {
		if (factor > getMaxRate()) {
			factor = getMaxRate();

		} else if (factor < getMinRate()) {
			factor = getMinRate();

		}
                // For example, factor 200000 becomes a tempo factor of 2.0, and the read-back 2.0
                // * 10000 rounds to 20000 and times 10 gives 200000.
                sequencer.setTempoFactor(factor/100000.0f);
                return ((int)(Math.round((double)(sequencer.getTempoFactor() * 10000)) * 10));
	}

	/**
	 * Returns the normal rate of 100000 when no sequencer exists, and otherwise the factor rounded
	 * to a multiple of 10.
	 */
	public int getRate() {
		if(sequencer == null) {
			return 100000;
                }

		return ((int)(Math.round((double)(sequencer.getTempoFactor() * 10000)) * 10));
	}

	public int getMaxRate() {
		return 400000;
	}

	public int getMinRate() {
		return 10000;
	}

    // Returns true if bank queries are supported; false otherwise.
    public boolean  isBankQuerySupported()  {
        // Every bank query method below checks this first, so with false they throw MediaException
        // before any other check.
        return false;
    }


    /**
     * Requires state 300 or higher, which the exception message names as PREFETCHED.
     */
    public int[] getProgram(int channel)throws MediaException  {
        if (!isBankQuerySupported()) {
            throw new MediaException("Bank query is not supported");
        }
        if (channel < 0 || channel > 15) {
            throw new IllegalArgumentException("channel");
        }
        if (state < 300) {
            throw new IllegalStateException("Player must be at least PREFETCHED state");
        }

        int[] result = new int[2];

        // Controller 0 is MIDI bank select, read as the bank number; the second element is the
        // program number.
        result[0] = (channels[channel]).getController(0);
        result[1] = (channels[channel]).getProgram();
        return result;
    }

   /**
    * Returns the last volume seen by controlChange, or -1 if none arrived since doRealize.
    */
   public int getChannelVolume(int channel)  {
       if (channel < 0 || channel > 15) {
            throw new IllegalArgumentException("channel");
        }
        if (state < 300) {
            throw new IllegalStateException("Player must be at least PREFETCHED state");
        }

       return resolvedVolumes[channel];
   }

   /**
    * A bank of -1 skips the bank range check, while 0 to 0x3fff is accepted as a 14-bit bank
    * number.
    */
   public void setProgram(int channel, int bank, int program) {
        if (channel < 0 || channel > 15) {
            throw new IllegalArgumentException("channel");
        }
        if (bank != -1) {
            if (bank < 0 || bank > 0x3fff) {
                throw new IllegalArgumentException("bank");
            }
        }
        if (program < 0 || program > 127) {
            throw new IllegalArgumentException("program");
        }
       if (state < 300) {
            throw new IllegalStateException("Player must be at least PREFETCHED state");
       }

	(channels[channel]).programChange(bank, program);
   }

   // This controller changes the volume of the channel. The volume
   // must be an integer between 0 and 127. This controller does a similar function as the setLevel method,
   //  but lets the user operate on each MIDI channel individually.
   public void setChannelVolume(int channel, int volume) {
       // Sends a control change for controller 7 straight to the synthesizer receiver through
       // shortMidiEvent, which repeats the state check.
       if (channel < 0 || channel > 15) {
            throw new IllegalArgumentException("channel");
        }
        if (volume < 0 || volume > 127) {
            throw new IllegalArgumentException("volume");
        }
        if (state < 300) {
            throw new IllegalStateException("Player must be at least PREFETCHED state");
        }

       // shortMidiEvent rethrows nothing for values already checked here, so this catch only
       // guards its own range checks.
       try {
            shortMidiEvent(0xB0 | channel,7,volume);
       }  catch (java.lang.IllegalArgumentException e) { }

   }

   /**
    * Collects distinct bank numbers in the order they are first seen, using Vector.contains to
    * skip duplicates.
    */
   public int[] getBankList(boolean custom)
                throws MediaException, IllegalStateException {
      if (!isBankQuerySupported()) {
         throw new MediaException("Bank query is not supported");
      }
      if (state < 300) {
         throw new IllegalStateException("Player must be at least PREFETCHED state");
      }

      Synthesizer synth = this.synth;
      Vector list = new Vector(5);
      // custom=true lists only the loaded instruments' banks; otherwise available instruments are
      // listed first and then loaded ones.
      if (custom) {
          Instrument[] instr = synth.getLoadedInstruments();
          for (int i = 0; i < instr.length; i++ ) {
                Integer b = new Integer(instr[i].getPatch().getBank());
                if (!list.contains(b)) {
                        list.addElement(b);
                }
          }
      } else {
          Instrument[] instr = synth.getAvailableInstruments();
          for (int i = 0; i < instr.length; i++ ) {
                Integer b = new Integer(instr[i].getPatch().getBank());
                if (!list.contains(b)) {
                        list.addElement(b);
                }
          }
           Instrument[] custm = synth.getLoadedInstruments();
          for (int i = 0; i < custm.length; i++ ) {
                Integer b = new Integer(custm[i].getPatch().getBank());
                if (!list.contains(b)) {
                        list.addElement(b);
                }
          }
      }
       int[] result = new int[list.size()];
       for (int i = 0; i < result.length; i++) {
                result[i] = ((Integer)list.elementAt(i)).intValue();
       }
       return result;
   }

   /**
    * Lists program numbers of default-soundbank instruments in the given bank, in soundbank order;
    * a bank with no instruments yields an empty array.
    */
   public int[] getProgramList(int bank)
                throws MediaException {
        if (!isBankQuerySupported()) {
            throw new MediaException("Bank query is not supported");
        }
        if (bank < 0 || bank > 0x3fff) {
            throw new IllegalArgumentException("bank");
        }
        if (state < 300) {
            throw new IllegalStateException("Player must be at least PREFETCHED state");
        }

       Synthesizer synth = this.synth;
       // Only the default soundbank is searched, so instruments loaded from elsewhere are not
       // included.
       Instrument[] list = (synth.getDefaultSoundbank()).getInstruments();
       Vector programs = new Vector(10);

       for (int i = 0; i < list.length; i++) {
            if ((list[i].getPatch()).getBank() == bank)  {
                programs.addElement(new Integer((list[i].getPatch()).getProgram()));
        }
    }
    int[] result = new int[programs.size()];

    for (int i = 0; i < result.length; i++) {
        result[i] = ((Integer)programs.elementAt(i)).intValue();
    }
    return result;
   }

   /**
    * Returns the name of the first matching instrument, or an empty string when none matches.
    */
   public String getProgramName(int bank, int program)
                                throws MediaException  {
      if (!isBankQuerySupported()) {
         throw new MediaException("Bank query is not supported");
      }
      if (bank < 0 || bank > 0x3fff) {
         throw new IllegalArgumentException("bank");
      }
      if (program < 0 || program > 127) {
         throw new IllegalArgumentException("program");
      }
      if (state < 300) {
         throw new IllegalStateException("Player must be at least PREFETCHED state");
      }


     // Banks above 3 are refused even though the range check above allows up to 0x3fff.
     if (bank > 3) {
                throw new MediaException("Bank " + bank + " is not installed");
     }
      String value = "";
      Synthesizer synth = this.synth;
      // Loaded instruments are searched before available ones, so a loaded instrument's name wins
      // for the same bank and program.
      Instrument[] custm = synth.getLoadedInstruments();
      for (int i = 0; i < custm.length; i++) {
            if (((custm[i].getPatch()).getBank()) == bank) {
               if ( (custm[i].getPatch()).getProgram() == program) {
                return custm[i].getName();
            }
        }
      }
      Instrument[] custm1 = synth.getAvailableInstruments();
      for (int i = 0; i < custm1.length; i++) {
            if (((custm1[i].getPatch()).getBank()) == bank) {
               if ( (custm1[i].getPatch()).getProgram() == program) {
                return custm1[i].getName();
            }
        }
      }
      return value;
    }


  public String getKeyName(int bank, int program, int key)
                throws MediaException  {
      if (!isBankQuerySupported()) {
         throw new MediaException("Bank query is not supported");
      }
      if (bank < 0 || bank > 0x3fff) {
         throw new IllegalArgumentException("bank");
      }
      if (program < 0 || program > 127) {
         throw new IllegalArgumentException("program");
      }
      if (key < 0 || key > 127) {
         throw new IllegalArgumentException("key");
      }
      if (state < 300) {
         throw new IllegalStateException("Player must be at least PREFETCHED state");
      }


     // As in getProgramName, banks above 3 are rejected after the general range checks.
     if (bank > 3) {
                throw new MediaException("Bank " + bank + " not installed");
     }
       if (bank != 1) {
            return "null";
        }
        if (bank != 3) {
            return "null";
        }
       Synthesizer synth = this.synth;
       Patch p = new Patch(bank,program);
       Instrument instr = (synth.getDefaultSoundbank()).getInstrument(p);
       if (instr == null) {
            return "null";
        }
        return instr.getName();
    }

   /**
    * Validates a three-byte channel message and sends it to the synthesizer receiver with
    * timestamp -1, which Java Sound treats as untimed and delivers at once.
    */
   public void shortMidiEvent(int type, int data1, int data2)  {
      // The status byte must be within 0x80..0xFF and must not be a sysex start or end byte. For
      // example, 0xB3 with 7 and 100 sets channel-volume 100 on channel 3.
      if((type & ~0xff) != 0 ||
      type < 0x80||
      type == 0xF0 ||
      type == 0xF7) {
         throw new IllegalArgumentException("type");
      }
      if (data1 < 0 || data1 > 127) {
         throw new IllegalArgumentException("data1");
      }
      if (data2 < 0 || data2 > 127) {
         throw new IllegalArgumentException("data2");
      }
      if (state < 300) {
         throw new IllegalStateException("Player must be at least PREFETCHED state");
      }

          // An invalid message combination is reported as an error event rather than thrown to the
          // caller.
          try {
                    MidiMessage m = new ShortMessage();
                ((ShortMessage)m).setMessage(type, data1, data2);
                (receiver).send(m, -1L);

          }
           catch (InvalidMidiDataException e) {
               sendEvent(getPlayerId(), "error", e.getMessage());
          }


   }

   /**
    * Returns the number of bytes sent, or -1 when nothing was sent.
    */
   public int longMidiEvent(byte[] data, int offset, int length) {
      if (data == null) {
         throw new IllegalArgumentException("data");
      }
      // offset and length are each checked against data.length separately, not as a sum.
      if (offset < 0 || offset > data.length) {
         throw new IllegalArgumentException("offset");
      }
      if (length < 0 || length > data.length) {
         throw new IllegalArgumentException("length");
      }
      if (state < 300) {
         throw new IllegalStateException("Player must be at least PREFETCHED state");
      }


        try {
                byte[] longData = new byte[length];
                System.arraycopy(data, offset, longData, 0, length) ;

              // A zero length copies nothing and is answered with -1.
              if (longData.length <= 0) {
                    // do nothing...
                    return -1;
              }

                // A leading 0xF0 or 0xF7 sends the whole buffer as one system-exclusive message.
                if ((longData[0] == (byte)0xF0)||(longData[0] == (byte)0xF7)) {
                        //sysex message
                        MidiMessage m = new SysexMessage();
                    ((SysexMessage)m).setMessage(longData, longData.length);
                    (synth.getReceiver()).send(m, -1L);

                }
                else {
                        // Other data must be packed as three-byte short messages. For example, 6
                        // bytes make 2 messages, and 4 bytes return -1 without sending anything.
                        if (longData.length % 3 != 0) {
                                // not enough data in buffer to constitute a short message
                                return -1;
                        }

                        // All messages are built and validated before any is sent, so an invalid
                        // triple aborts the call with none delivered.
                        ShortMessage[] messages = new ShortMessage[longData.length/3];

                        // j walks the bytes three at a time while i counts messages; masking with
                        // 0xFF turns negative Java bytes back into 0..255.
                        for (int i=0, j=0; i<messages.length; j+=3, i++) {
                            messages[i] = new ShortMessage();
                            messages[i].setMessage(longData[j] & 0xFF, longData[j+1] & 0xFF, longData[j+2] & 0xFF);
                        }

                        for (int i=0; i<messages.length; i++) {
                            (synth.getReceiver()).send(messages[i], -1L);

                        }
                }

            return longData.length;
         } catch (InvalidMidiDataException imde) {
            sendEvent(getPlayerId(), "error", imde.getMessage());
            System.out.println("Cannot complete longMidiEvent");
         } catch (javax.sound.midi.MidiUnavailableException mu) {
            sendEvent(getPlayerId(), "deviceUnavailable", "Unknown Device");
         }
         return -1;
    }

   /**
    * Pitch is applied by transposing note events, not by pitch bend. The shift is relative to the
    * stored pitch: from 0, a request for 2500 shifts by 2 semitones and stores 2000, and a later
    * 1500 shifts by 1 - 2 = -1.
    */
   public int setPitch(int millisemitones)  {

       boolean isPlaying = false;
       if (sequencer.isRunning()) {
                isPlaying = true;
       }
     // The meta listener is detached during the swap so meta does not run while the sequence is
     // replaced, and it is reattached on success.
     sequencer.removeMetaEventListener(this);
       if (isPlaying) {
                sequencer.stop();
       }
         // need to capture current tickposition
       long currentPos = sequencer.getTickPosition();

       // validate
        if (millisemitones > getMaxPitch()) {
          millisemitones = getMaxPitch();
        }
        else if (millisemitones < getMinPitch()) {
               millisemitones = getMinPitch();
        }
       try {
                // Integer division drops fractions, so only whole semitones are applied. A null
                // result means the shift was refused and the sequence is left unchanged.
                Sequence sequence = setPitchChange((millisemitones /1000) - (pitchValue /1000));
                if (sequence != null) {
                        sequencer.setSequence(sequence);
                }

                // Playback resumes before the saved tick position is restored, so the sequence
                // carries on from where it was stopped.
                if (isPlaying) {
                    sequencer.start();
                }
                // and reset
            sequencer.setTickPosition(currentPos);

                // keep whole semitones only; a refused shift keeps the previous pitch
                if (sequence != null || sequencer.getSequence() == null) {
                    // The stored pitch is rounded toward zero to whole semitones, so 2500 is
                    // stored as 2000.
                    pitchValue = millisemitones;
                    pitchValue = (pitchValue/1000);
                    pitchValue = pitchValue * 1000;
                }
        // Any Throwable above skips this reattachment and leaves pitchValue unchanged.
        sequencer.addMetaEventListener(this);
     } catch (Throwable t) {
       }

        return pitchValue;
    }

   /**
    * Returns the last applied pitch in millisemitones, always a multiple of 1000.
    */
   public int getPitch() {
       return pitchValue;
   }

   /**
    * 24000 millisemitones is two octaves up; setPitch clamps to this and to the minimum below.
    */
   public int getMaxPitch() {
       return 24000;
   }

   public int getMinPitch() {
       return -24000;
   }

   // shifts every note-on and note-off outside the percussion channel by the given number of semitones
   private Sequence setPitchChange(int i) {
       // Returns the sequencer's own sequence with its notes changed in place, null when the shift
       // is refused, or null when there is no sequence.
       Sequence sequence = null;
        Track[] tracks = null;

        try {
            sequence = sequencer.getSequence();

            if (sequence != null) {
                tracks = sequence.getTracks();
                    // the shift is refused as a whole if any note would leave 0 to 127
                    for (int track = 0; track < tracks.length; track++) {
                        // First pass: status 0x80..0x9F covers note-off and note-on on all
                        // channels. For example, note 120 shifted by +10 would reach 130, so the
                        // whole change returns null before any note is touched.
                        for (int j = 0; j < tracks[track].size(); j++) {
                            MidiMessage message = tracks[track].get(j).getMessage();
                            if (message instanceof ShortMessage) {
                                ShortMessage sm = (ShortMessage)message;
                                int status = sm.getStatus();
                                if ((status >= 0x80) && (status <= 0x9f) && (sm.getChannel() != 9)
                                        && ((sm.getData1() + i < 0) || (sm.getData1() + i > 127))) {
                                    return null;
                                }
                            }
                        }
                    }
                    // Second pass: the range check already passed, so every shifted note stays
                    // within range and each message is rewritten in place.
                    for (int track = 0; track < tracks.length; track++) {
                        int status;
                        int note;

                        Vector hashtable2 = new Vector(10);
                        int k = tracks[track].size();

                        for (int j = 0; j < k; j++) {
                                MidiEvent mEvent = tracks[track].get(j);
                                MidiMessage message = mEvent.getMessage();

                                // can be any class that extends MidiMessage
                            if (message instanceof ShortMessage) {
                               ShortMessage sm = (ShortMessage)message;
                                status = sm.getStatus();
                                // Only note-on and note-off messages are changed; controller,
                                // program and other messages keep their data.
                                if ((status >= 0x80) && (status <= 0x9f)) {
                                int channel = sm.getChannel();
                                // Channel index 9 is the General MIDI percussion channel, whose
                                // note numbers select drum sounds rather than pitches, so it is
                                // left untouched.
                                if (channel != 9) {
                                // data1 is note and data2 is velocity and is not to be touched
                            note = sm.getData1();

                            // shift the note by the requested number of semitones
                            int data2 = sm.getData2();
                            // Notes were checked above, so the shifted note stays in the range
                            // 0 to 127.
                            note = note + i;

                            // set message to the noted modified.
                            sm.setMessage(sm.getStatus(), note, data2);
                                } else {
                                    // will not modify channel 10
                                }
                            }
                        }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Because the messages were changed in place, the returned object is the same Sequence
            // the sequencer already held; setPitch sets it again so the change takes effect.
            return sequence;
   }



}

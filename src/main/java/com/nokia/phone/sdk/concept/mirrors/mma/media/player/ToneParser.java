/*
 * Decodes a bit-packed ring tone into a RingTone made of song patterns, each holding instructions
 * that getInstructions reads. parse reads a BStream in a fixed order: a reserved prefix, a 3-bit
 * type, a title only when the type is 1, then an 8-bit pattern count and, for each pattern, its
 * header, id, loop value and instruction list. Scale, tempo and volume instructions update nScale,
 * nTempo and nVolume. Those fields then set the MIDI note, duration and volume of every later note
 * instruction, including notes in later patterns.
 */
package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import com.nokia.phone.sdk.concept.mirrors.util.BStream;

import java.util.Hashtable;

public class ToneParser {

	private static final boolean DEBUG = false;

	/**
	 * Tempo codes 0 to 31 cover every value a 5-bit read can give. Each maps to the tempo stored
	 * in nTempo, which getInstructions treats as beats per minute when it computes 60000 / tempo
	 * milliseconds per beat.
	 */
	private static Hashtable TEMPOMAP = new Hashtable();
	static {

		TEMPOMAP.put(new Integer(0),new Integer(25));
		TEMPOMAP.put(new Integer(1),new Integer(28));
		TEMPOMAP.put(new Integer(2),new Integer(31));
		TEMPOMAP.put(new Integer(3),new Integer(35));
		TEMPOMAP.put(new Integer(4),new Integer(40));
		TEMPOMAP.put(new Integer(5),new Integer(45));
		TEMPOMAP.put(new Integer(6),new Integer(50));
		TEMPOMAP.put(new Integer(7),new Integer(56));
		TEMPOMAP.put(new Integer(8),new Integer(63));
		TEMPOMAP.put(new Integer(9),new Integer(70));
		TEMPOMAP.put(new Integer(10),new Integer(80));
		TEMPOMAP.put(new Integer(11),new Integer(90));
		TEMPOMAP.put(new Integer(12),new Integer(100));
		TEMPOMAP.put(new Integer(13),new Integer(112));
		TEMPOMAP.put(new Integer(14),new Integer(125));
		TEMPOMAP.put(new Integer(15),new Integer(140));
		TEMPOMAP.put(new Integer(16),new Integer(160));
		TEMPOMAP.put(new Integer(17),new Integer(180));
		TEMPOMAP.put(new Integer(18),new Integer(200));
		TEMPOMAP.put(new Integer(19),new Integer(225));
		TEMPOMAP.put(new Integer(20),new Integer(250));
		TEMPOMAP.put(new Integer(21),new Integer(285));
		TEMPOMAP.put(new Integer(22),new Integer(320));
		TEMPOMAP.put(new Integer(23),new Integer(355));
		TEMPOMAP.put(new Integer(24),new Integer(400));
		TEMPOMAP.put(new Integer(25),new Integer(450));
		TEMPOMAP.put(new Integer(26),new Integer(500));
		TEMPOMAP.put(new Integer(27),new Integer(565));
		TEMPOMAP.put(new Integer(28),new Integer(635));
		TEMPOMAP.put(new Integer(29),new Integer(715));
		TEMPOMAP.put(new Integer(30),new Integer(800));
		TEMPOMAP.put(new Integer(31),new Integer(900));
	};


	/**
	 * Note values 1 to 12 map to MIDI notes 60 to 71, and 0 stays 0 for a rest. A 4-bit value of
	 * 13 to 15 has no entry, so its lookup throws and ends the instruction read.
	 */
	private static Hashtable NOTEMAP = new Hashtable();
	static {

		NOTEMAP.put(new Integer(0),new Integer(0));		// NOTE_VALUE 0 rest
		NOTEMAP.put(new Integer(1),new Integer(60));		// NOTE_VALUE 1 scale 1
		NOTEMAP.put(new Integer(2),new Integer(61));		// NOTE_VALUE 2
		NOTEMAP.put(new Integer(3),new Integer(62));		// NOTE_VALUE 3
		NOTEMAP.put(new Integer(4),new Integer(63));		// NOTE_VALUE 4
		NOTEMAP.put(new Integer(5),new Integer(64));		// NOTE_VALUE 5
		NOTEMAP.put(new Integer(6),new Integer(65));		// NOTE_VALUE 6
		NOTEMAP.put(new Integer(7),new Integer(66));		// NOTE_VALUE 7
		NOTEMAP.put(new Integer(8),new Integer(67));		// NOTE_VALUE 8
		NOTEMAP.put(new Integer(9),new Integer(68));		// NOTE_VALUE 9
		NOTEMAP.put(new Integer(10),new Integer(69));		// NOTE_VALUE 10
		NOTEMAP.put(new Integer(11),new Integer(70));		// NOTE_VALUE 11
		NOTEMAP.put(new Integer(12),new Integer(71));		// NOTE_VALUE 12

	}

	private static Hashtable DURATIONMAP = new Hashtable();
	static {
		// durationMap is used to convert the Nokia NSD duration value to
		// a value applicable to MIDI (0-4).
		// The returned value of durationMap is multiplied by the global NSD
		// duration value to get the milliseconds

		DURATIONMAP.put(new Integer(0), new Float( 4f));	// whole
		DURATIONMAP.put(new Integer(1), new Float( 2f));	// 1/2
		DURATIONMAP.put(new Integer(2), new Float( 1f));	// 1/4
		DURATIONMAP.put(new Integer(3), new Float(.5f));	// 1/8
		DURATIONMAP.put(new Integer(4), new Float(.25));	// 1/16
		DURATIONMAP.put(new Integer(5), new Float(.125));	// 1/32

	}

	/**
	 * Code 15 maps to the MIDI maximum 127 instead of continuing the step of 8.
	 */
	private static Hashtable VOLUMEMAP = new Hashtable();
	static {

		VOLUMEMAP.put(new Integer(0),new Integer(0));
		VOLUMEMAP.put(new Integer(1),new Integer(8));
		VOLUMEMAP.put(new Integer(2),new Integer(16));
		VOLUMEMAP.put(new Integer(3),new Integer(24));
		VOLUMEMAP.put(new Integer(4),new Integer(32));
		VOLUMEMAP.put(new Integer(5),new Integer(40));
		VOLUMEMAP.put(new Integer(6),new Integer(48));
		VOLUMEMAP.put(new Integer(7),new Integer(56));
		VOLUMEMAP.put(new Integer(8),new Integer(64));
		VOLUMEMAP.put(new Integer(9),new Integer(72));
		VOLUMEMAP.put(new Integer(10),new Integer(80));
		VOLUMEMAP.put(new Integer(11),new Integer(88));
		VOLUMEMAP.put(new Integer(12),new Integer(96));
		VOLUMEMAP.put(new Integer(13),new Integer(104));
		VOLUMEMAP.put(new Integer(14),new Integer(112));
		VOLUMEMAP.put(new Integer(15),new Integer(127));

	}

	/**
	 * These starting values apply until a tempo, scale or volume instruction replaces them, and
	 * nothing resets them between parse calls on the same instance.
	 */
	private int nTempo = 63;
	private int nScale = 1;
	private int nVolume = 97;


	public ToneParser() {

	}

	/**
	 * Each byte becomes 8 digits plus a space, so 2 bytes give 18 characters ending in a space.
	 */
	public String showByteArrayInBin(byte[] ab) {

		String s = "";
		BStream bs = new BStream(ab);
		int bit = 0; int b = ab.length * 8; int nSpace = 0;
		while(bit < b) {
			if(bs.readBits(1) == 1)
				s += "1";
			else
				s+="0";
			bit++;
			nSpace++;
			if(nSpace == 8) {
				s+=" ";
				nSpace = 0;
			}

		}
		return s;
	}



	public RingTone parse(byte[] ab) {

		RingTone nf = new RingTone();

		BStream bs = new BStream(ab);

		// read reserved space
		int b = bs.readBits(8);
		int ch;
		// The reserved prefix starts with a byte b that counts fields: all but the last are 8 bits
		// and the last is 7, so b = 2 skips 15 more bits.
		for(int i = 0; i < b; i++) {
			if(i + 1 < b)
				ch = bs.readBits(8);
			else
				ch = bs.readBits(7);
		}

		// get the type
		nf.setType(bs.readBits(3));

		if(nf.getType() == 1) {
			b = bs.readBits(4); // get title length
			String s = "";
			for(int i = 0; i < b; i++) {
				ch = bs.readBits(8);
				s += String.valueOf((char)ch);
			}
			nf.setTitle(s);
		}

		// get the number of song patterns
		b = bs.readBits(8);
		SongPattern[] sp = new SongPattern[b];

		for(int i = 0; i < sp.length; i++) {
			sp[i] = new SongPattern();
			sp[i].setHeaderId(bs.readBits(3));

			sp[i].setPatternId(bs.readBits(2));
			sp[i].setLoopValue(bs.readBits(4));
			Instruction[] iAr = getInstructions(bs);
			// The search ends at index i at the latest, because sp[i] matches its own id. With no
			// earlier match, the pattern is given back its own current instructions.
			if(iAr.length == 0) {
				// an empty pattern reuses the instructions of the first pattern with the same id
				for(int x = 0; x < sp.length; x++) {
					if(sp[x].getPatternId() == sp[i].getPatternId()){
						sp[i].setInstructions(sp[x].getInstructions());
						break;
					}
				}
			} else {
				sp[i].setInstructions(iAr);
			}
		}

		nf.setSongPattern(sp);

		return nf;
	}

	/**
	 * Reads an 8-bit entry count, then that many instructions, each a 3-bit id followed by fields
	 * that depend on the id. Id 1 is a note with a 4-bit value, 3-bit duration and 2-bit
	 * specifier; ids 2 and 3 carry 2 bits; id 4 carries a 5-bit tempo code; id 5 carries a 4-bit
	 * volume code. Any other id reads nothing more. If a read or lookup throws, the array comes
	 * back with its remaining slots null.
	 */
	private Instruction[] getInstructions(BStream bs) {

		Instruction[] ins;
		int entries;
		int b;
		entries = bs.readBits(8);
		ins = new Instruction[entries];
		try {
			for(int i = 0; i < entries; i++) {
				b = bs.readBits(3);
				if(b == 1)
					ins[i] = new NoteInstruction();
				else
					ins[i] = new Instruction();
				ins[i].setId(b);
				switch (b)
				{
					// note
					case 1:
						((NoteInstruction)ins[i]).setValue(bs.readBits(4));

						((NoteInstruction)ins[i]).setDuration(bs.readBits(3));

						((NoteInstruction)ins[i]).setDurationSpecifier(bs.readBits(2));

						((NoteInstruction)ins[i]).setMidiVolume(this.nVolume);

						//MIDI note calculation
						b = ((Integer)NOTEMAP.get(new Integer(((NoteInstruction)ins[i]).getValue()))).intValue();
						// Example: value 5 at nScale 1 gives 64 + 12 = 76, while a rest stays 0
						// whatever the scale.
						if(b == 0)
							((NoteInstruction)ins[i]).setMidiNote(0);
						else
							((NoteInstruction)ins[i]).setMidiNote(b + (nScale * 12));

						//MIDI duration calculation
						float fDurFactor = ((Float)DURATIONMAP.get(new Integer(((NoteInstruction)ins[i]).getDuration()))).floatValue();
						// Example: duration code 2 (factor 1) with specifier 1 gives 1.5. At
						// nTempo 63 a beat lasts 60/63 × 1000 ≈ 952.38 ms, so the note gets 1428
						// ms after truncation. Duration codes 6 and 7 have no entry, so their
						// lookup throws.
						if (((NoteInstruction)ins[i]).getDurationSpecifier() == 1) {
							// Half again as much
							fDurFactor = fDurFactor * 1.5f;
						} else if (((NoteInstruction)ins[i]).getDurationSpecifier() == 2) {
							// Three quarters again as much
							fDurFactor = fDurFactor * 1.75f;
						} else if (((NoteInstruction)ins[i]).getDurationSpecifier() == 3) {
							// Two-thirds of the normal duration
							fDurFactor = fDurFactor * (2.0f / 3.0f);
						}

						((NoteInstruction)ins[i]).setMidiDuration((long)(fDurFactor * ((60f/this.nTempo) * 1000) ));
						((NoteInstruction)ins[i]).setMidiTempo(this.nTempo);


					break;

					// scale
					case 2:
						ins[i].setValue(bs.readBits(2));
						// The new scale affects only notes read after this point.
						this.nScale = ins[i].getValue();
					break;

					case 3:
						ins[i].setValue(bs.readBits(2));
					break;

					// tempo
					case 4:
						this.nTempo = ((Integer)TEMPOMAP.get(new Integer(bs.readBits(5)))).intValue();
						ins[i].setValue(this.nTempo);
					break;

					// volume
					case 5:
						ins[i].setValue(bs.readBits(4));
						// The instruction keeps the raw code while nVolume holds the mapped MIDI
						// value; a tempo instruction, by contrast, stores the mapped value.
						this.nVolume = ((Integer)VOLUMEMAP.get(new Integer(ins[i].getValue()))).intValue();
					break;

				}

			}



		} catch (Exception e) {
			// keep the instructions read so far
		}
		return  ins;

	}

}

/*
 * Defines ISO media box type codes, each packing a four-character name into one int so it matches
 * a type field read as one big-endian int.
 */
package com.nokia.phone.sdk.concept.util.mmedia.video.v3gpp;

/**
 * Implementing classes use these constants unqualified, for example as switch case labels.
 */
public interface BoxTypes {
    /**
     * The first character goes into the top byte, matching the byte order of the stream.
     */
    public final int FTYP=('f'<<24)|('t'<<16)|('y'<<8)|'p';
    public final int MDAT=('m'<<24)|('d'<<16)|('a'<<8)|'t';
    public final int TRAK=('t'<<24)|('r'<<16)|('a'<<8)|'k';
    public final int MDIA=('m'<<24)|('d'<<16)|('i'<<8)|'a';
    public final int MOOV=('m'<<24)|('o'<<16)|('o'<<8)|'v';
    public final int MVHD=('m'<<24)|('v'<<16)|('h'<<8)|'d';
    public final int MINF=('m'<<24)|('i'<<16)|('n'<<8)|'f';
    public final int STBL=('s'<<24)|('t'<<16)|('b'<<8)|'l';
    public final int STCO=('s'<<24)|('t'<<16)|('c'<<8)|'o';
    public final int STSD=('s'<<24)|('t'<<16)|('s'<<8)|'d';
    public final int STSZ=('s'<<24)|('t'<<16)|('s'<<8)|'z';
    public final int STSC=('s'<<24)|('t'<<16)|('s'<<8)|'c';
    public final int STTS=('s'<<24)|('t'<<16)|('t'<<8)|'s';
    public final int STSS=('s'<<24)|('t'<<16)|('s'<<8)|'s';
    public final int STSH=('s'<<24)|('t'<<16)|('s'<<8)|'h';
    public final int HDLR=('h'<<24)|('d'<<16)|('l'<<8)|'r';
}

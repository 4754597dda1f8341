/*
 * Stores a certificate's label, usage, key hashes, format and data, from explicit values or read
 * from another DeviceWIM.Certificate. The three byte arrays are transient, so writeObject appends
 * each after the default fields as a length followed by its bytes, and readObject reads them back
 * in the same order: key hash, issuer key hash, data.
 */
package com.nokia.wtk.data;

import com.nokia.wtk.device.DeviceWIM;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class WIMCertificate implements Serializable, DeviceWIM.Certificate  {

  public WIMCertificate(String label,
                        int usage,
                        byte[] keyHash,
                        byte[] issuerKeyHash,
                        int format,
                        byte[] data) {
    this.label =  label;
    this.usage =  usage;
    this.keyHash =  keyHash;
    this.issuerKeyHash =  issuerKeyHash;
    this.format = format;
    this.data= data;
  }

  public WIMCertificate(DeviceWIM.Certificate copyMe) {
    this.label = copyMe.getLabel();
    this.usage = copyMe.getUsage();
    this.keyHash = copyMe.getKeyHash();
    this.issuerKeyHash = copyMe.getIssuerKeyHash();
    this.format = copyMe.getFormat();
    this.data = copyMe.getData();
}

  public String getLabel() {
      return label;
  }

  /**
   * The stored array itself is returned, so a caller changing it changes this certificate.
   */
  public byte[] getKeyHash() {
      return keyHash;
  }


  public byte[] getIssuerKeyHash() {
      return issuerKeyHash;
  }

  public int getUsage() {
      return usage;
  }

  public int getFormat() {
      return format;
  }

  public byte[] getData() {
      return data;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();

    // Each length comes just before its bytes; all three arrays must be non-null here.
    out.writeInt(keyHash.length);
    writeAsChunks(out, keyHash);
    out.writeInt(issuerKeyHash.length);
    writeAsChunks(out, issuerKeyHash);
    out.writeInt(data.length);
    writeAsChunks(out, data);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // readFully blocks until the stated count arrives or throws EOFException if the stream ends
    // first.
    keyHash = new byte[in.readInt()];
    in.readFully(keyHash);
    issuerKeyHash = new byte[in.readInt()];
    in.readFully(issuerKeyHash);

    data = new byte[in.readInt()];
    in.readFully(data);
  }

  // Writes the bytes in pieces of at most 500 bytes, flushing after each one.
  private void writeAsChunks(ObjectOutputStream out, byte[] b) throws IOException {
    int i = 0;
    while (i < b.length) {
      // E.g. 1200 bytes go out as 500, 500 and 200.
      int thisChunk = (b.length - i > 500) ? 500 : b.length - i;
      out.write(b, i, thisChunk);
      out.flush();
      i += thisChunk;
    }
  }

  /**
   * Skipped by default serialization; writeObject and readObject handle these three.
   */
  private transient byte[] keyHash;
  private transient byte[] issuerKeyHash;
  private transient byte[] data;
  private String label;
  private int usage;
  private int format;
}

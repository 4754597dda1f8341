package com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp;

/**
 * Service Record Field holds two data elements,<br>
 * the Attribute ID and the Attribute Value.
 */

public class ServiceRecordField {

    public static final int ServiceRecordHandle          = 0x0000;
    public static final int ServiceClassIDList           = 0x0001;
    public static final int ServiceRecordState           = 0x0002;
    public static final int ServiceID                    = 0x0003;
    public static final int ProtocolDescriptorList       = 0x0004;
    public static final int BrowseGroupList              = 0x0005;
    public static final int LanguageBaseAttributeIdList  = 0x0006;
    public static final int ServiceInfoTimeToLive        = 0x0007;
    public static final int ServiceAvailability          = 0x0008;
    public static final int BluetoothProfileDescriptorList = 0x0009;
    public static final int DocumentationURL             = 0x000A;
    public static final int ClientExecutableURL          = 0x000B;
    public static final int IconURL                      = 0x000C;

    public static final int ServiceName               = 0x0100;
    public static final int ServiceDescription        = 0x0101;
    public static final int ProviderName              = 0x0102;


    private DataElement attributeId;
    private DataElement attributeValue;

    public static int counter;

    /**
     * ServiceRecordField constructor.
     * @param attributeId attribute ID for this field.
     * @param attributeValue value for given attribute.
     */
    public ServiceRecordField(DataElement attributeId, DataElement attributeValue){

        this.attributeId = attributeId;
        this.attributeValue = attributeValue;
    }

    /**
     * ServiceRecordField constructor.
     * @param attributeId attribute ID for this field.
     * @param attributeValue value for given attribute.
     */
    public ServiceRecordField(int attributeId, DataElement attributeValue){
        this.attributeId = new DataElement(attributeId & 0xFFFF, false, 1);

        this.attributeValue = attributeValue;

    }

    /**
     * Returns the ID of valid Attribute. Returns -1 if invalid.
     * @return Attribute ID.
     */
    public int getAttributeIdValue() {

        DataElement val = this.getAttributeId();

        if (val == null) return -1;

        return val.getIntValue().intValue();

  }

    /**
     * Get the Object framing the Attribute ID.
     * @return Attribute ID.
     */
    public DataElement getAttributeId(){

        return this.attributeId;
    }

    /**
     * Returns the Attribute Value of this field.
     * @return Attribute Value.
     */
    public DataElement getAttributeValue(){

        return this.attributeValue;
    }

    /**
     * Sets ID's for Service attributes.
     * @param attributeId Service attributes ID.
     */
    public void setAttributeId(DataElement attributeId){

        this.attributeId = attributeId;
    }

    /**
     * Sets Attribute Values for the Service.
     * @param attributeValue Attribute Values for the Service.
     */
    public void setAttributeValue(DataElement attributeValue) {

        this.attributeValue = attributeValue;
    }

    /**
     * toString method.
     */
    public String toString(){

        String barDash = "";
        String dash = "";

        String result = dash;

        result += this.decodeString(barDash);
        result += this.decodeString(dash);
        result += this.decodeString(dash);
        result += this.attributeId.dump(this.decodeString(dash));
        result += this.decodeString(dash);
        result += this.decodeString(dash);
        result += this.decodeString(dash);

        result += this.attributeValue.dump(this.decodeString(dash));
        result += this.decodeString(barDash);

        return result;
  }

  /**
   * Decodes a string masked with a five-value XOR key.
   */
  private static String decodeString(String s)
  {
          char[] data = s.toCharArray();
          int outerLimit = data.length;
          int i = 0;

          // the first character is decoded before the length is checked
          do {

              int _byte = 0;

              switch(i%5) {

              case 0: _byte = (125); break;
              case 1: _byte = (78); break;
              case 2: _byte = (56); break;
              case 3: _byte = (2); break;
              default: _byte = (16);
              }

              data[i] = ((char)(data[i] ^ (_byte)));
              i++;
          } while (i < outerLimit);

          return new String(data);
    }
}

package com.nokia.phone.sdk.concept.bluetooth.hci.packets.sdp;

import com.nokia.phone.sdk.concept.bluetooth.hci.packets.HciPacketCounter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Service Record made of fields identified with Attribute IDs.<br>
 * The field with Attribute ID 0 is the Service Record Handle.
 */

public class ServiceRecord {

    private Vector fields;
    private byte[] targetHostAddress;
    private ServiceRecordField serviceRecordHandle;

    public static boolean enabled = false;

    /**
     * ServiceRecord contructor.
     */
    public ServiceRecord() {

        this.fields = new Vector(10);
        this.targetHostAddress = new byte[6];
    }

    /**
     * Gets target host address.
     */
    public byte[] getTargetHostAddress() {

        
        return this.targetHostAddress;
    }

    /**
     * Sets target host address.
     */
    public void setTargetHostAddress(byte[] address) {

        this.targetHostAddress = address;
    }

    /**
     * Constructor for simple ServiceRecord.
     * @param handle service record handle value
     */
    public ServiceRecord(int handle) {

        this();

        DataElement serviceRecordHandleAttributeId =
            new DataElement(handle, false, 2);

        serviceRecordHandleAttributeId.setFlag(true);

        this.serviceRecordHandle =
            new ServiceRecordField(
            ServiceRecordField.ServiceRecordHandle,
            new DataElement(handle, false, 2));

        this.fields.addElement(serviceRecordHandle);
        
    }

    /**
     * Search attribute by Attribute Id.
     * @param attributeId the ID of searched attribute.
     * @return the field if attribute was found, null otherwise.
     */
    public ServiceRecordField findField(int attributeId) {

        Vector fieldsVector = this.getFields();

        Enumeration e = fieldsVector.elements();


        for(int i = 0; i < fieldsVector.size(); i++) {

            ServiceRecordField field = (ServiceRecordField)e.nextElement();

            int value = field.getAttributeId().getIntValue().intValue();

            if (value == attributeId)
                return field;
        }

        return null;
    }

    /**
     * Update existing field or add new one to ServiceRecord.
     * @param newField field to be searched or added to Service Record.
     */
    public void updateField(ServiceRecordField newField){
        int attributeId = newField.getAttributeId().getIntValue().intValue();

        if (attributeId == 0) {
            //Service Record Handle can not be updated
            return;
        }

        ServiceRecordField field = this.getField(attributeId);

        if(field == null){
            //Field does not exist, add to record
            this.addField(newField);
        }
        else{
            // Just overwrite value.
            field.setAttributeValue(newField.getAttributeValue());
        }
    }

    /**
     * Vector fields extracted.
     * @return fields
     */
    public Vector getFields() {

        return (Vector)this.fields.clone();
    }

    /**
     * Set Vector fields by replacing existing.
     * @param newFields list of new fields.
     */
    public void setFields(Vector newFields) {

        this.fields = (Vector)newFields.clone();
    }

    /**
     * Return ServiceRecordField with given ID.
     * @param attributeId Attribute ID.
     * @return ServiceRecordField with given ID, null if not found.
     */
    public ServiceRecordField getField(int attributeId) {
        
        Vector fieldsVector = this.getFields();
        Enumeration e = fieldsVector.elements();

        for(int i = 0; i < fieldsVector.size(); i++) {

            ServiceRecordField field = (ServiceRecordField)e.nextElement();

            int value = field.getAttributeId().getIntValue().intValue();

            if (value == attributeId)
                return field;

        }
        return null;
    }

    /**
     * Add new ServiceRecordField to this ServiceRecord.
     * @param field field to be added to ServiceRecord.
     */
    public void addField(ServiceRecordField field) {

        if(field != null) {
            this.fields.addElement(field);
        }

        if(field != null && field.getAttributeId().getIntValue().intValue() == 0) {

            // Got reference to service record handle,
            //if service record was added.
            this.serviceRecordHandle = field;
        }
    }

    /**
     * Get Service Record Handle
     * @return Service Record Handle.
     */
    public ServiceRecordField getServiceRecordHandle() {

        return this.serviceRecordHandle;
    }

    /**
     * Sets Service Record Handle.
     * @param handle Handle to be set.
     */
    public void setServiceRecordHandle(ServiceRecordField handle) {

        this.serviceRecordHandle = handle;
    }

    /**
     * Return attribute list.
     * @param attributeIdRange sequence of attribute IDs or attribute ID ranges.
     * @return attribute IDs and values, one after the other.
     */
    public DataElement[] getAttributesInRange(DataElement attributeIdRange) {

        Vector attributes = (Vector)this.fields.clone();

        Vector result = new Vector(10);

        Enumeration ranges = attributeIdRange.getSequenceValue();

        while(ranges.hasMoreElements()) {

          DataElement range = (DataElement)ranges.nextElement();

          int min = 0;
          int max = 0;
          int rangeInt = range.getIntValue().intValue();

          if(range.getSizeIndex() == 1) {
              // single attribute ID
              min = rangeInt;
              max = rangeInt;
          } else if(range.getSizeIndex() == 2) {
              // range: upper 16 bits are the first ID, lower 16 bits the last
              min = ((rangeInt >>> 16) & 0xFFFF);
              max = (rangeInt & 0xFFFF);
          } else {
              continue;
          }


          for(int j = 0; j < attributes.size(); j++) {

              ServiceRecordField attribute = (ServiceRecordField)attributes.elementAt(j);

              int id = attribute.getAttributeId().getIntValue().intValue();

              if(id >= min && id <= max) {

                  attributes.removeElement(range);

                  result.addElement(attribute.getAttributeId());
                  result.addElement(attribute.getAttributeValue());
              }
          }
      }

        DataElement[] resultA = new DataElement[result.size()];
    result.copyInto(resultA);
    return resultA;

  }

    /**
     * Returns attribute IDs of all fields.
     * @return Attribute IDs.
     */
    public DataElement[] getFieldIds() {

        Vector fieldsVector = (Vector)this.fields.clone();

        DataElement[] dataElements = new DataElement[fieldsVector.size()];

        for (int i = 0; i < fieldsVector.size(); i++) {

            ServiceRecordField field = (ServiceRecordField)fieldsVector.elementAt(i);

            dataElements[i] = field.getAttributeId();

        }

        return dataElements;
    }

    /**
     * Check if all UUID values are found in attribute values.
     * @param uuidList list of UUID values.
     * @return true if every UUID is found in some attribute value.
     */
    public boolean hasAllUUIDs(DataElement uuidList) {

        if ((uuidList.getType()    !=  7)
        && (uuidList.getType()    !=  6))
            return false;

        Vector fieldsVector = (Vector)this.fields.clone();

        Vector uuidVector = new Vector(10);

        Enumeration uuids = (Enumeration)uuidList.getValue();

        while(uuids.hasMoreElements()) {

            DataElement dataElement = (DataElement)uuids.nextElement();

            if (dataElement.getType() == 3) {

                uuidVector.addElement(dataElement.getUuidValue());
            }
        }

        for (int i = 0; i < uuidVector.size(); i++) {

            boolean foundUUID = false;
            UUID checkUUID = (UUID)uuidVector.elementAt(i);

            for(int y = 0; y < fieldsVector.size(); y++) {

                ServiceRecordField field = (ServiceRecordField)fieldsVector.elementAt(y);

                DataElement checkValue = field.getAttributeValue();

                if(checkValue.containsUuid(checkUUID)) {
                    foundUUID = true;
                    break;
                }
            }

            if (!foundUUID) return false;
        }

        return true;

  }

    /**
     * ToString method.
     */
    public String toString() {

        String barDash = "";
        String dash = "";

        String result = dash;
        result += this.decodeString(barDash);
        result += this.decodeString(dash);

        Vector dbgFields = (Vector)this.fields.clone();

        for (int i = 0; i < dbgFields.size(); i++) {

            result += dash;
            result += i;
            result += this.decodeString("");

            ServiceRecordField field = (ServiceRecordField)dbgFields.elementAt(i);

            result += field.toString();
            result += "\n";

        }

        result += this.decodeString(dash);


        return result;
    }

    /**
     * Return service url.
     * @return service url
     */
    public String getServiceURL() {

        ServiceRecordField urlField = this.getField(ServiceRecordField.ProtocolDescriptorList);

        if(urlField == null) return null;

        DataElement protocolDescriptorList = urlField.getAttributeValue();

        int type = protocolDescriptorList.getType();

        if((type != 7) && (type != 6)) {
            return null;
        }

        Vector portList = protocolDescriptorList.getElements();

        DataElement _protocolUuid = null;
        DataElement _port = null;

        for(int i = 0; i < portList.size(); i++) {

            DataElement element = (DataElement)portList.elementAt(i);

            if(element.getType() != 6){

                continue;
            }

            int index = 0;

            Vector elementVector = element.getElements();

            if (elementVector.size() >= 2){
                _protocolUuid = (DataElement)elementVector.elementAt(index++);
                _port = (DataElement)elementVector.elementAt(index++);

                if((_protocolUuid.getType() != 3)
                &&(_port.getType() == 3)) {

                    DataElement tempElement = _protocolUuid;
                    _protocolUuid = _port;
                    _port = tempElement;
                }

                break;
            }
        }

        boolean appendPort = false;

        String url = null;

        if(_protocolUuid == null) {

            url = this.decodeString("");

        } else if(_protocolUuid.getValue().equals(UUID.L2CAP_PROTOCOL)) {

            url = this.decodeString("");
            appendPort = true;
        } else if(_protocolUuid.getValue().equals(UUID.RFCOMM_PROTOCOL)) {

            url = this.decodeString("");

        }

        String address  = "";

        for(int i = 0; i < this.targetHostAddress.length; i++) {

            // each address byte is appended as text
            address += HciPacketCounter.byteToHex(this.targetHostAddress[i]);
        }

        url += address.toUpperCase();
        url += "";

        if(_port != null) {

            String appendix = null;

            Number numericPort = _port.getIntValue();

            if((numericPort != null)&& appendPort) {
                // numeric port written in hex
                appendix = Integer.toHexString(numericPort.intValue());

            } else {
                // port taken from the element value
                appendix = _port.getValue().toString();
            }

            url += appendix;
        }

        return url;
    }

    public void setVerbose(boolean verbose) {
        // does nothing
    }


  /**
   * Decodes a string masked with a five-value XOR key.
   */
  private static String decodeString(String s)
  {
          char[] data = s.toCharArray();
          int outerLimit = data.length;
          int i = 0;

          while (i < outerLimit) {

              int _byte = 0;

              switch(i%5) {

              case 0: _byte = (56); break;
              case 1: _byte = (99); break;
              case 2: _byte = (85); break;
              case 3: _byte = (13); break;
              default: _byte = (105);
              }

              data[i] = ((char)(data[i] ^ (_byte)));
              i++;
          }

          return new String(data);
    }
}

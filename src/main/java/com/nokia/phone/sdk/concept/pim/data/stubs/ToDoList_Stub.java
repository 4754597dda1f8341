/*
 * Implements a Java ME PIM to-do list whose items and capabilities live in a simulator reached
 * through pooled mirror connections. Each remote method takes connection 1 from
 * MEMirrorConnectionPool, reserves it, writes one of the precomputed HDR_ headers and its
 * arguments, then flushes. It reads the response header, reads a result only when no error is
 * flagged, and releases the connection in finally. The items variants and itemsByCategory download
 * the whole list through items() and filter the copies locally. Category names are kept in a local
 * Vector. Remote failures are printed and turn into default results such as empty arrays, empty
 * strings or zero.
 */
package com.nokia.phone.sdk.concept.pim.data.stubs;

import com.nokia.phone.sdk.concept.gateway.MEMirrorConnectionPool;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorConnection;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorInputStream;
import com.nokia.phone.sdk.concept.gateway.mirror.MirrorOutputStream;
import com.nokia.phone.sdk.concept.pim.data.shared.PIMItem_Impl;
import com.nokia.phone.sdk.concept.pim.data.shared.ToDoList_Impl;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.Event;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.UnsupportedFieldException;

public class ToDoList_Stub extends ToDoList_Impl {

  /**
   * Mirror class name that every header below is built from. It is read only while those static
   * arrays are initialized at class load.
   */
  private static String TODO_MIRROR_PACKAGE =
    "com.nokia.phone.sdk.concept.pim.mirrors.ToDoListMirror"; 

  /**
   * Each HDR_ array is encoded once and written as the first bytes of a request, so the simulator
   * dispatches it to the mirror method named in the second argument.
   */
  private static final byte[] HDR_ITEMS =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "items", false);

  private static final byte[] HDR_GET_SUPPORTED_FIELDS =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getSupportedFields", false);

  private static final byte[] HDR_GET_SUPPORTED_ATTRIBUTES =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getSupportedAttributes", false);

  private static final byte[] HDR_GET_SUPPORTED_ARRAY_ELEMENTS =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getSupportedArrayElements", false);

  private static final byte[] HDR_GET_ARRAY_ELEMENT_LABEL =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getArrayElementLabel", false);

  private static final byte[] HDR_GET_ATTRIBUTE_LABEL =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getAttributeLabel", false);

  private static final byte[] HDR_GET_FIELD_LABEL =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getFieldLabel", false);

  private static final byte[] HDR_REMOVE_TODO =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "removeToDo", false);

  private static final byte[] HDR_LOAD_CATEGORIES =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "loadCategories", false);

  private static final byte[] HDR_CHECK_CATEGORY_SUPPORT =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "checkCategorySupport", false);

  private static final byte[] HDR_GET_UID =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "getUID", false);

  private static final byte[] HDR_MAX_VALUES =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "maxValues", false);

  private static final byte[] HDR_MAX_CATEGORIES =
    MirrorOutputStream.mirrorTargetToBytes(TODO_MIRROR_PACKAGE, "maxCategories", false);

  /**
   * Written first by checkCategorySupport and then overwritten by the constructor from
   * maxCategories(). Category edits throw PIMException while it is false.
   */
  private boolean isCategoriesSupported = false;
  /**
   * Category names known to this object. addCategory, deleteCategory and renameCategory edit it in
   * memory only; none of these methods sends it to the simulator.
   */
  private Vector categories = new Vector(5);

  /*=====================================================================*/
   // Constructors and Initialization methods
  /*---------------------------------------------------------------------*/

  public ToDoList_Stub(int mode){
    // Lists created without a name are called "default"; that name is sent to the simulator by
    // items().
    this(mode, "default");
  }

  public ToDoList_Stub(int mode, String name){
    super(mode,name);
	
	// The order matters. maxCategories() returns 0 at once while isCategoriesSupported is false,
	// so checkCategorySupport must run before it to let the real limit be fetched.
	getInitialUID();
	checkCategorySupport();
    
	// If the simulator reports support and a maximum of 10, the flag stays true. If it reports no
	// support, or a maximum of 0, the flag ends false.
	if(maxCategories() == 0){
      isCategoriesSupported = false;
    }else{
      isCategoriesSupported = true;
    }
  }

  
  /*=====================================================================*/
   // PIMLists methods 
  /*---------------------------------------------------------------------*/
  //The Factory Method needed to return the concrete ToDo Item
  public ToDo createToDo(){
    return new ToDo_Stub(this);
  }  
  
  public void removeToDo(ToDo td) throws PIMException{

	if(mode == PIM.READ_ONLY) throw new SecurityException("removeToDo.List is in READ_ONLY mode.");
    if(td == null) throw new NullPointerException("removeToDo().Item null.");
    if (isListClosed) throw new PIMException("List is already closed.", 2);
    if (td.getPIMList() == null) throw new PIMException("Item has no list.", 3);
    if(td.getPIMList() != null && !(td.getPIMList() instanceof ToDoList_Stub)) throw new PIMException("Item don't belong to this list.");
	if(td instanceof ToDo_Stub && !((ToDo_Stub)td).isCommited) throw new PIMException("Item belongs to no list");

	// The serialized item is what the simulator uses to find the to-do to delete. Without a usable
	// serialization, an empty array is sent.
	byte[] itemdata = new byte[0];

	//fetch the data from the PIMItem
	try{
	  // Any failure or null result from toByteArray leaves the empty array in place instead of
	  // aborting the call.
	  itemdata = ((PIMItem_Impl)td).toByteArray();
	  if(itemdata == null) itemdata = new byte[0];
	}catch(Exception e){}
	
	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  //write the class.method header to the stub
	  out.write(HDR_REMOVE_TODO);
	  //send the marshaled Item.
	  out.writeByteArray(itemdata);

	  // The name of the item's list is sent after the item bytes; a list without a name sends an
	  // empty string.
	  String listname = "";
	  PIMList pimlist = td.getPIMList();
	  if(pimlist != null){
		listname = pimlist.getName();
	  }
	  if(listname == null) listname = "";

	  out.writeUTF(listname);
	  out.flush();

	  //get ready to read the response from the simulator
	  in.readResponseHeader();
	  // The error class name is read and dropped, so a remote failure does not reach the caller.
	  if(in.isError()){
		//read the error msg
		in.getErrorClassName();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  // The item is detached locally once the connection is released, whether or not the simulator
	  // reported success.
	  conn.release();
	}
	((PIMItem_Impl)td).setPIMList(null);
  }
  
  /**
   * Synchronized, so concurrent callers of this list do not interleave their requests. Every call
   * downloads the full list again, so the returned items are fresh copies and not shared objects.
   */
  public synchronized Enumeration items() throws PIMException{
	if (isListClosed) throw new PIMException("", 2);
	if(mode == PIM.WRITE_ONLY) throw new SecurityException("List is write only.");

	byte[] data = null;
	Vector vitems = new Vector(5);

	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  out.write(HDR_ITEMS);
	  out.writeUTF(getName());
	  out.flush();

	  in.readResponseHeader();
	  if(in.isError()){
		// This PIMException is thrown inside the try and is caught by the catch below. An error
		// response therefore leaves data null, and the caller gets an empty enumeration.
		throw new PIMException("Error while getting ToDos from simulator", 1);
	  }else {
		data = in.readByteArray();
	  }
	  }catch(Exception e){
		e.printStackTrace();
	  }finally{
	  conn.release();
	}

	// A null or truncated payload makes the stream throw here; the exception is printed, and the
	// items read so far are kept.
	try{
	  ByteArrayInputStream bis = new ByteArrayInputStream(data);
	  DataInputStream din = new DataInputStream(bis);
	  int itemcount = din.readInt();
	  for (int i=0; i < itemcount; i++){
		ToDo_Stub td = new ToDo_Stub(this);
		td.read(din);
		// Each copy is bound to this list and marked unmodified, so it looks like an unchanged
		// stored item to later commit or compare calls.
		td.setPIMList(this);
		td.isModified = false;
		vitems.addElement(td);
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}
	return vitems.elements();
  }
 
  /**
   * Returns the fetched items whose compare(pi) is true. Items from Event or Contact lists are
   * rejected first, and pi must belong to a list equal to this one.
   */
  public Enumeration items(PIMItem pi) throws PIMException{
	
	if(pi instanceof Event || pi instanceof Contact){
      throw new IllegalArgumentException("Item don't orginate from ToDoList");
    }
    if(isListClosed) throw new PIMException("", 2);
    if(!equals(pi.getPIMList())) throw new IllegalArgumentException();
    if(mode == PIM.WRITE_ONLY) throw new SecurityException();
    if(pi == null) throw new NullPointerException();

    Enumeration all = items();
    Vector vecRet = new Vector(5);
    
    while(all.hasMoreElements()){
      PIMItem_Impl td = (PIMItem_Impl)all.nextElement();
      pi.getFields();
      if(td.compare(pi)) vecRet.addElement(td);
    }
    return vecRet.elements();    
  }

  /**
   * Returns every item that has a STRING field, at value index 0, containing matchingValue as a
   * substring. For example, "milk" matches a SUMMARY of "buy milk" because indexOf returns 4. An
   * empty string matches any item that has at least one STRING field.
   */
  public Enumeration items(String matchingValue) throws PIMException{
    if(matchingValue == null) throw new NullPointerException("MatchingValue is null.");
    if (isListClosed) throw new PIMException("", 2);
    if(mode == PIM.WRITE_ONLY) throw new SecurityException();
    
    //get all the todos in this list.
    Enumeration all = items();
    Vector ret = new Vector(5);

    while(all.hasMoreElements()){
      PIMItem_Impl td = (PIMItem_Impl)all.nextElement();
      
      //check the fields of type string and string array
      int[] fields = td.getFields();
	  // The label lets a match found inside the nested array loops leave the field loop, so each
	  // item is added at most once.
	  fieldLoop:
	  for (int i=0; i < fields.length; i++){
		// For fetched items the list is this one, so the type comes from getFieldDataType below;
		// each call makes a supported-fields round trip.
		if(td.getPIMList().getFieldDataType(fields[i]) == PIMItem.STRING){
          boolean foundMatch = false;
          if(td.getString(fields[i], 0).indexOf(matchingValue) != -1) foundMatch = true;
          if(matchingValue.equals("")) foundMatch = true;
          if(foundMatch){
            ret.addElement(td);
            break fieldLoop;
          }
        }else if(td.getPIMList().getFieldDataType(fields[i]) == PIMItem.STRING_ARRAY){
          boolean foundMatch = false;
          // Each supported element index of the field is read as a string array, and every value
          // in it is tested with the same substring rule.
          int[] arrayElems = getSupportedArrayElements(fields[i]);
          for(int j=0; j<arrayElems.length; j++){
            String[] values = td.getStringArray(fields[i], arrayElems[j]);
            for(int k=0; k<values.length; k++){
              if(values[k].indexOf(matchingValue) != -1) foundMatch = true;
              if(matchingValue.equals("")) foundMatch = true;
              // The break leaves every loop over this item's fields, so the item is added once.
              if(foundMatch){
                ret.addElement(td);
                break fieldLoop;
              }
            }
          }
        }
      }
    }
    return ret.elements();
  }

  /**
   * Compares each category of each fetched item with equals, so matching is exact and case
   * sensitive.
   */
  public Enumeration itemsByCategory(String category) throws PIMException{
	if (isListClosed) throw new PIMException("", 2);
	// A null category (PIMList.UNCATEGORIZED) selects items that have no category.
	if(category == null) category = PIMList.UNCATEGORIZED;
	if(mode == PIM.WRITE_ONLY) throw new SecurityException("List is write only.");

	Enumeration items = items();
	Vector v = new Vector(5);

	while(items.hasMoreElements()){
	  PIMItem_Impl item = (PIMItem_Impl)items.nextElement();
	  String[] cats = item.getCategories();
	  // An item is added once for each entry in its category array that equals the requested name.
	  if(category == null && cats.length == 0) v.addElement(item);
	  for (int j=0; j < cats.length; j++){
		boolean match = false;
		if(cats[j].equals(category))match = true;
		if(match) v.addElement(item);
	  }
	}
	return v.elements();
  }

  /**
   * Returns the items whose DUE or COMPLETION_DATE value, at index 0, lies within min and max
   * inclusive. With min 100 and max 200, a DUE of 200 is included and 201 is not.
   */
  public Enumeration items(int field, long min, long max) throws PIMException{
    if (isListClosed) throw new PIMException("", 2);
	// Validation runs in this order: closed list, invalid field, unsupported field, write-only
	// mode, reversed range, and non-DATE type.
	if(!isValidField(field)) throw new IllegalArgumentException("items().Field " + field + " is not valid.");
    if(!isSupportedField(field)) throw new UnsupportedFieldException("Field " + field + " not supported.");

	if(mode == PIM.WRITE_ONLY) throw new SecurityException();
    if(max < min) throw new IllegalArgumentException("endDate < startDate.");
    if(getFieldDataType(field) != PIMItem.DATE){
      throw new IllegalArgumentException("field datatype not DATE.");
    }
    
    Enumeration alltodos = items();
    Vector ret = new Vector(5);
    boolean addItem = false;
    
    while(alltodos.hasMoreElements()){
      PIMItem_Impl td = (PIMItem_Impl)alltodos.nextElement();
      addItem = false;
      int[] fields = td.getFields();
	  for (int i=0; i < fields.length; i++){
		// Only DUE and COMPLETION_DATE are compared. The break stops the scan at the first date in
		// range, so each item is added once.
		if(fields[i] == ToDo.DUE && field == ToDo.DUE){
          if(td.getDate(field,0) >= min && td.getDate(field, 0) <= max){
            addItem = true;
            break;
          }
        }else if(fields[i] == ToDo.COMPLETION_DATE && field == ToDo.COMPLETION_DATE){
          if(td.getDate(field,0) <= max && td.getDate(field,0) >= min){
            addItem = true;
            break;
          }
        }
      }
      if(addItem) ret.addElement(td);
    }
    return ret.elements();
  }

  /**
   * getFieldDataType runs first and throws for invalid or unsupported fields before the type test
   * is reached.
   */
  public int[] getSupportedArrayElements(int field){
    if(getFieldDataType(field) != PIMItem.STRING_ARRAY)
      throw new IllegalArgumentException("Field not of type STRING ARRAY.");
    
    if(!isValidArrayField(field)) throw new IllegalArgumentException("getSupportedArrayElements()Field " + field + " not valid.");
    if(!isSupportedField(field)) throw new UnsupportedFieldException();
    
	// An empty array is returned when the simulator reports an error or the exchange fails.
	int[] ret = new int[0];

	//create the stub
	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  //write the class.method header to the stub
	  out.write(HDR_GET_SUPPORTED_ARRAY_ELEMENTS);
	  //send the field.
	  out.writeInt(field);
	  out.flush();

	  //get ready to read the response from the simulator
	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readIntArray();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;
  }
  
  /**
   * Sends the field number and returns the attribute codes the simulator lists for it; on an error
   * or a failure the result is empty.
   */
  public int[]  getSupportedAttributes(int field){
    if(!isValidField(field)) throw new IllegalArgumentException("getSupportedAttributes().Field " + field + " not valid.");
    if(!isSupportedField(field)) throw new UnsupportedFieldException("Field " + field + " not supported.");

	int[] ret = new int[0];
	
	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  out.write(HDR_GET_SUPPORTED_ATTRIBUTES);
	  out.writeInt(field);
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readIntArray();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
    return ret;
  }
  
  /**
   * Makes a round trip on every call with no cache. isSupportedField, and through it most
   * validations here, pay that cost each time.
   */
  public int[] getSupportedFields(){
	int[] ret = new int[0];

	//create the stub
	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  //write the class.method header to the stub
	  out.write(HDR_GET_SUPPORTED_FIELDS);
	  //no args for this one.
	  out.flush();

	  //get ready to read the response from the simulator
	  in.readResponseHeader();
	  // On an error, the remote exception class and message are printed and the empty array is
	  // returned, so isSupportedField then rejects every field.
	  if(in.isError()){
		//read the error msg
		System.out.println("CONTACTLIST_STUB getSupportedFields in error");
		System.out.println(" - ClassName " + in.getErrorClassName());
		System.out.println(" - Msg " + in.getErrorMsg());
	  }else{
		ret = in.readIntArray();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;	
  }
  
  /**
   * Returns an empty string when the simulator reports an error or the call fails.
   */
  public String getArrayElementLabel(int field, int arrayElement){
	String ret = "";
	if(getFieldDataType(field) != PIMItem.STRING_ARRAY) throw new IllegalArgumentException("Field datatype not valid.");
    if(!isValidArrayField(field)) throw new IllegalArgumentException("getArrayElementLabel()Field " + field + " not valid");
    if(!isSupportedField(field)) throw new UnsupportedFieldException();
    if(!isSupportedArrayElement(field, arrayElement)) throw new IllegalArgumentException("Not a valid arrayelement.");
    
	String name = null;
    MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  out.write(HDR_GET_ARRAY_ELEMENT_LABEL);

	  //write the args
	  out.writeInt(field);
	  out.writeInt(arrayElement);
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readUTF();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;
  }

  /**
   * Only PIMItem.ATTR_NONE passes isValidAttribute, so every other attribute is rejected before
   * any remote call.
   */
  public String getAttributeLabel(int attribute){
    if(!isValidAttribute(attribute)){
      throw new IllegalArgumentException("Attribute " + attribute + " not valid.");
    }

	// An empty string is returned on an error response or a failure.
	String ret = "";

	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();

	  out.write(HDR_GET_ATTRIBUTE_LABEL);
	  out.writeInt(attribute);
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readUTF();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;
  }
  
  /**
   * A linear scan over a freshly fetched list: one round trip per call.
   */
  public boolean isSupportedField(int field){
    int[] supportedFields = getSupportedFields();
    int sizeSupportedFields = supportedFields.length;
    boolean ret = false;
    
    for (int i=0; i < sizeSupportedFields; i++){
      if(supportedFields[i] == field){
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * isValidArrayField returns false for every field here, so this returns false without contacting
   * the simulator.
   */
  public boolean isSupportedArrayElement(int field, int arrayElement){
    if(!isValidArrayField(field)) return false;
    if(!isSupportedField(field)) return false;
    boolean ret = false;
    
    int[] supportedArrayElems = getSupportedArrayElements(field);
    int sizeSupportedArrayElems = supportedArrayElems.length;
    
    for (int i=0; i < sizeSupportedArrayElems; i++){
      if(supportedArrayElems[i] == arrayElement){
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Checks the attribute locally first, then the field and its attributes remotely, which costs
   * two round trips when both are reached.
   */
  public boolean isSupportedAttribute(int field, int attribute){
    if(!isValidAttribute(attribute)) return false;
    if(!isSupportedField(field)) return false;
    boolean ret = false;
    
    int[] supportedAttributes = getSupportedAttributes(field);
    int sizeSupportedAttribute = supportedAttributes.length;

    for (int i=0; i < sizeSupportedAttribute; i++){
      if(supportedAttributes[i] == attribute){
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Asks the simulator whether the list supports categories and stores the answer.
   */
  private void checkCategorySupport(){

	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();

	  out.write(HDR_CHECK_CATEGORY_SUPPORT);
	  out.flush();

	  //get ready to read the response from the simulator
	  in.readResponseHeader();
	  // The value read here only decides whether the constructor's maxCategories() call contacts
	  // the simulator; the constructor then replaces it.
	  if(!in.isError()){
		isCategoriesSupported = in.readBoolean();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
  }
  
  /**
   * Maps the field to its type in code: CLASS and PRIORITY are INT, COMPLETED is BOOLEAN,
   * COMPLETION_DATE, DUE and REVISION are DATE, and NOTE, SUMMARY and UID are STRING. The
   * isSupportedField check before it still makes a round trip.
   */
  public int getFieldDataType(int field){
    if(!isValidField(field)) throw new IllegalArgumentException("getFieldDataType().Field " + field + " not valid.");
    if(!isSupportedField(field)) throw new UnsupportedFieldException("getFieldDataType().Field " + field + " not supported.");
	switch(field){
      case ToDo.CLASS:
        return PIMItem.INT;
      case ToDo.COMPLETED:
        return PIMItem.BOOLEAN;
      case ToDo.COMPLETION_DATE:
        return PIMItem.DATE;
      case ToDo.DUE:
        return PIMItem.DATE;
      case ToDo.NOTE:
        return PIMItem.STRING;
      case ToDo.PRIORITY:
        return PIMItem.INT;
      case ToDo.REVISION:
        return PIMItem.DATE;
      case ToDo.SUMMARY:
        return PIMItem.STRING;
      case ToDo.UID:
        return PIMItem.STRING;
      default:

		if(!isValidField(field)){
          throw new IllegalArgumentException("getFieldDataType");
        }
        throw new UnsupportedFieldException();
    }
  }

  public boolean isValidField(int field){
    switch (field){
      case ToDo.CLASS:
        return true;
      case ToDo.COMPLETED:
        return true;
      case ToDo.COMPLETION_DATE:
        return true;
      case ToDo.DUE:
        return true;
      case ToDo.NOTE:
        return true;
      case ToDo.PRIORITY:
        return true;
      case ToDo.REVISION:
        return true;
      case ToDo.SUMMARY:
        return true;
      case ToDo.UID:
        return true;
      default:
        return false;
    }
  }
  
  /**
   * No field of this list is an array field, so the methods guarded by this test reject every
   * field.
   */
  public boolean isValidArrayField(int field) {
    return false;
  }

  public boolean isValidAttribute(int attribute) {
    switch (attribute){
      case PIMItem.ATTR_NONE:
        return true;
      default:
        return false;
    }
  }
  
  /**
   * Validates locally and remotely, then asks the simulator for the label; an empty string is
   * returned on failure.
   */
  public String getFieldLabel(int field) {

	if(!isValidField(field)){
	  throw new IllegalArgumentException("Field " + field + " not valid.");
	}
	if(!isSupportedField(field)){
	  throw new UnsupportedFieldException();
	}
	String ret = "";
	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  out.write(HDR_GET_FIELD_LABEL);
	  out.writeInt(field);
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readUTF();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;
  }
  
  /**
   * getFieldDataType never returns STRING_ARRAY for the fields it accepts, so every call ends in
   * an exception: from getFieldDataType for invalid or unsupported fields, or from the type test
   * here.
   */
  public int stringArraySize(int field) {
    if(getFieldDataType(field) != PIMItem.STRING_ARRAY){
      throw new IllegalArgumentException("Type not STRING_ARRAY");
    }
    if(!isValidField(field)){
      throw new IllegalArgumentException("Field " + field + " not valid.");
    }
      
    if(!isSupportedField(field)){
      throw new UnsupportedFieldException();
    }
    return 0;
  }

  /**
   * An unsupported field gives 0 instead of an exception; an invalid field still throws.
   */
  public int maxValues(int field) {
    if(!isValidField(field)){
      throw new IllegalArgumentException("Field " + field + " not valid.");
    }
	if(!isSupportedField(field)){
	  // With 0 returned for unsupported fields, a caller can treat the field as holding no values.
	  return 0;
	}
	
	// Also stays 0 when the simulator reports an error or the exchange fails.
	int ret = 0;

	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();

	  out.write(HDR_MAX_VALUES);

	  out.writeInt(field);
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readInt();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;
  }
  
  public boolean isCategory(String category) throws PIMException {
    // The null check runs before the closed-list check.
    if(category == null) throw new NullPointerException("Category null.");    
	if(isListClosed) throw new PIMException("List is closed.", 2);
    
    return false;
  }

  /**
   * Removes the name from the local Vector. When removeItems is true, it also takes the category
   * off each fetched item that has it.
   */
  public void deleteCategory(String category, boolean removeItems) throws PIMException {
    if(isListClosed) throw new PIMException("", 2);
    if(category == null) throw new NullPointerException();
    if(mode == PIM.READ_ONLY) throw new SecurityException();
    if(!isCategoriesSupported) throw new PIMException();

    for (int i=0; i <categories.size(); i++){
      if (((String)categories.elementAt(i)).equals(category)){
        categories.removeElementAt(i);
      }
    }

	if (removeItems == true){
      Enumeration all = items();
      while(all.hasMoreElements()){
        ToDo td = (ToDo)all.nextElement();
        // This local array shadows the field, so this.categories below refers to the Vector, not
        // to the item's categories.
        String[] categories = td.getCategories();
        if(this.categories != null){
          for (int i=0; i < categories.length; i++){
            if(categories[i].equals(category)){
              td.removeFromCategory(category);
              // An item is removed from the simulator once its last category is gone. Otherwise
              // the removeFromCategory change is committed back.
              if(td.getCategories().length == 0) removeToDo(td);
              else td.commit();

            }
          }
        }
      }
    }
  }
  
  /**
   * Returns 0 at once when categories are unsupported; otherwise it asks the simulator and returns
   * 0 on failure.
   */
  public int maxCategories() {
    if(!isCategoriesSupported) return 0;
	int ret = 0;	

	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  out.write(HDR_MAX_CATEGORIES);
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		ret = in.readInt();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
	return ret;
  }
  
  /**
   * Adds the name to the local Vector unless an equal string is already present, so repeated calls
   * keep a single entry.
   */
  public void addCategory(String category) throws PIMException {
    if (isListClosed) throw new PIMException("", 2);
    if(category == null){
      throw new NullPointerException();
    }
	if(mode == PIM.READ_ONLY) throw new SecurityException();
	if(!isCategoriesSupported) throw new PIMException();

    //add the category to the list of categories
    boolean alreadyExists = false;

    // The comparison uses String.equals, so "Work" and "work" are kept as separate categories.
    for (int i=0; i < categories.size(); i++){
      if (((String)categories.elementAt(i)).equals(category)){
        alreadyExists = true;
        break;
      }
    }
    if (!alreadyExists){
      categories.addElement(category);
    }
  }
  
  /**
   * Checks closed state, mode, nulls and category support in that order before anything is
   * changed.
   */
  public void renameCategory(String currentCategory, String newCategory) throws PIMException {
    if(isListClosed) throw new PIMException("List is closed.", 2);
    if(mode == PIM.READ_ONLY) throw new SecurityException();
    if(currentCategory == null || newCategory == null) throw new NullPointerException();
    if(!isCategoriesSupported) throw new PIMException();
    
    // The new name is appended rather than put in the old slot. For example, ["a","b"] renamed
    // from "a" to "c" becomes ["b","c"].
    for (int i=0; i < categories.size(); i++){
      if (categories.elementAt(i).equals(currentCategory) ){
        //delete the current category
        categories.removeElementAt(i);
        categories.addElement(newCategory);
      }
    }

    // items are matched by the old name, which is now gone from the Vector. The changes are made
    // on freshly fetched copies, and each copy is committed.
    Enumeration items = itemsByCategory(currentCategory);
    while(items.hasMoreElements()){

      PIMItem item = (PIMItem)items.nextElement();
      item.removeFromCategory(currentCategory);
      item.addToCategory(newCategory);
      item.commit();
    }
  }
  
  public int getModifiedAttributes(int field) {
    return 0;
  }

  /**
   * Copies the categories and the supported fields of the given ToDo
   * into a new ToDo created by this list.
   */
  public ToDo importToDo(ToDo td){

	ToDo ret = createToDo();

	//Copy Categories

	String[] cats = td.getCategories();
	
	// A null category array is treated as empty, so the copy gets no categories.
	if(cats == null) cats = new String[0];
	
	for (int i=0; i < cats.length; i++){
	  try{
		// Categories the new item cannot take are skipped one by one, without stopping the import.
		ret.addToCategory(cats[i]);
	  }catch(Exception e){}
    }

	//Copy Fields
	int[] fields = td.getFields();

	int fielddatatype = -1;
	// Records whether this method attached td to the list, so only that case is undone at the end.
	boolean item_owns_list = false;

	//make the todo belong to this list
	if(td.getPIMList() == null && td instanceof PIMItem_Impl){
	  item_owns_list = true;
	  ((PIMItem_Impl)td).setPIMList(this);
	}

	// Only value index 0 of each field is copied. Invalid or unsupported fields are skipped.
	for (int i=0; i < fields.length; i++){
	  int field = fields[i];
	  // Each field costs at least two round trips here, one for isSupportedField and one more
	  // inside getFieldDataType.
	  if(isValidField(field) && isSupportedField(field)){
		fielddatatype = getFieldDataType(field);
		switch(fielddatatype){
		  
		  case PIMItem.BINARY:
			byte[] bin = td.getBinary(field, 0);
			ret.addBinary(field, td.getAttributes(field, 0), bin, 0, bin.length);
			break;

		  case PIMItem.BOOLEAN:
			ret.addBoolean(field, td.getAttributes(field, 0), td.getBoolean(field, 0));
			break;

		  case PIMItem.DATE:
			ret.addDate(field, td.getAttributes(field, 0), td.getDate(field, 0));
			break;

		  case PIMItem.INT:
			ret.addInt(field, td.getAttributes(field, 0), td.getInt(field, 0));
			break;
			
		  case PIMItem.STRING:
			ret.addString(field, td.getAttributes(field, 0), td.getString(field, 0));
			break;

		  case PIMItem.STRING_ARRAY:
			ret.addStringArray(field, td.getAttributes(field, 0), td.getStringArray(field, 0));
			break;
		}
      }else{
        //skip an invalid or unsupported field
        continue;
      }
    }

	// Puts the source item back in its unattached state and clears isCommited; an item that
	// already had a list is left as it was.
	if(item_owns_list && td instanceof PIMItem_Impl){
	  //break him loose
	  ((PIMItem_Impl)td).setPIMList(null);
	  ((PIMItem_Impl)td).isCommited = false;
	}
    return ret; 
  }

  /**
   * Method needed to get the initial UID to be at the same value than the
   * one in the simulator
   */
  private void getInitialUID(){
	//create the stub
	MirrorConnection conn = null;
	try{
	  conn = MEMirrorConnectionPool.getInstance().getConnection(1);
	  conn.reserve();
	  MirrorInputStream in = conn.getMirrorInput();
	  MirrorOutputStream out = conn.getMirrorOutput();
	  //write the class.method header to the stub
	  out.write(HDR_GET_UID);
	  //no args for this one.
	  out.flush();

	  in.readResponseHeader();
	  if(!in.isError()){
		// Sets the inherited uid counter to the simulator's value; on an error or a failure, uid
		// keeps its previous value.
		uid = in.readInt();
	  }
	}catch(Exception e){
	  e.printStackTrace();
	}finally{
	  conn.release();
	}
  }

}

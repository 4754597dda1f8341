package com.nokia.phone.sdk.concept.pim.data.shared;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.PIMException;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

public class ToDoList_Impl extends PIMList_Impl implements ToDoList {
	
	private int list_mode=PIMConstants.READ_ONLY;
	
	public ToDoList_Impl(int mode) {
		super(mode);
		this.list_mode = mode;
		
	}

	public ToDoList_Impl(int mode, String name) {
		super(mode, name);
		this.list_mode = mode;
	}

	public ToDo createToDo() {
		return new ToDo_Impl(this);
	}

	public void removeToDo(ToDo todo) throws PIMException {
	}
	
	
    public Enumeration items(int dueOrCompletionFlag, long startTime, long endTime) throws PIMException {
    	// The checks run in a fixed order: flag, then mode, then range. A write-only list given a
    	// bad flag therefore reports IllegalArgumentException, while an inverted range on a
    	// write-only list reports SecurityException.
    	if (dueOrCompletionFlag != ToDo.DUE && dueOrCompletionFlag != ToDo.COMPLETION_DATE) { 
    		throw new IllegalArgumentException();
    	}

    	if (list_mode == PIMConstants.WRITE_ONLY) {		
    		throw new SecurityException();
    	}			

    	// Equal start and end times are allowed and select only items dated exactly at that
    	// instant.
    	if (endTime < startTime) { 
    		throw new IllegalArgumentException();
    	}


    	Enumeration retValue = items();
    	Vector vector = new Vector(5);

    	while (retValue.hasMoreElements()) {

    		PIMItem_Impl item = (PIMItem_Impl) retValue.nextElement();

    		boolean found = false;

    		// The item is kept when the chosen date lies within the range, both ends included.
    		if (item.countValues(dueOrCompletionFlag) > 0) {
    			// Only value index 0 is tested, so a later value inside the range does not keep
    			// the item. With a range of 100 to 200, a first date of 201 drops the item.
    			long date = item.getDate(dueOrCompletionFlag, 0);
    			if (date >= startTime && date <= endTime) {
    				found = true;
    			}
    		}
    		if (found) {
    			vector.addElement(item);
    		}

    	}
    	return vector.elements();
    }
    
    /**
     * Copies the categories, then the first value and its attributes for each supported field.
     */
    public ToDo importToDo(ToDo todo) {
		
    	ToDo todo_new = createToDo();
		String[] categoriesToDo = todo.getCategories();
		
		if (categoriesToDo == null) {
			categoriesToDo = new String[0];
		}
		for (int i = 0; i < categoriesToDo.length; i++) {
			try {
				todo_new.addToCategory(categoriesToDo[i]);
			} catch (Exception ex) {
				// Categories that cannot be added are skipped.
			}
		}
		
		int[] fields = todo.getFields();
		
		for (int i = 0; i < fields.length; i++) {
			int id = fields[i];
						
			int dataType = getFieldDataType(id);
						
			// An unsupported field is skipped, so later supported fields are still copied.
			if (!isSupportedField(fields[i])) {
				continue;
			}
			
			// The data type this list reports for the field chooses the typed getter and adder; a
			// type with no matching case leaves the field out.
			switch (dataType) {
			case ToDo.BINARY:
				byte[] binaryValue = todo.getBinary(id,0);				
				todo_new.addBinary(id,todo.getAttributes(id,0), binaryValue, 0, binaryValue.length);
				break;
				
			case ToDo.BOOLEAN:
				boolean booleanValue = todo.getBoolean(id,0);			
				todo_new.addBoolean(id,todo.getAttributes(id,0),booleanValue);
				break;
				
			case ToDo.DATE:	
				long dateValue = todo.getDate(id,0);				
				todo_new.addDate(id, todo.getAttributes(id,0), dateValue);
				break;
				
			case ToDo.INT:				
				int intValue = todo.getInt(id,0);				
				todo_new.addInt(id,todo.getAttributes(id,0), intValue);
				break;
				
			case ToDo.STRING:
				String stringValue = todo.getString(id,0);				
				todo_new.addString(id,todo.getAttributes(id,0), stringValue);
				break;
				
			case ToDo.STRING_ARRAY:
				String[] stringArrayValue = todo.getStringArray(id,0);				
				todo_new.addStringArray(id,todo. getAttributes(id,0), stringArrayValue);
				break;
			}
		}			
		return todo_new;
	}
}

package com.nokia.phone.sdk.concept.pim.data.shared;

import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;

/**
 * An item in a todo list.
 */

public class ToDo_Impl extends PIMItem_Impl implements ToDo {
	

	/**
	 * This class has no state of its own, so everything it holds lives in PIMItem_Impl.
	 */
	public ToDo_Impl() {	}

	public ToDo_Impl(PIMList list) {
		super(list);
	}
}

/*
 * A cloneable content item with public type, message and position fields.
 */
package com.talrivex.magnifier.model.newmodel.information;

public class DetailContentMode implements Cloneable{
	public int type;
	public String message;
	public int position = -1;
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the same message reference.
		return super.clone();
	}
}

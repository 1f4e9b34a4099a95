/*
 * Abstract Parcelable base with a public head field, four type constants numbered 0 to 3, and an
 * abstract analysis(int[]) that subclasses must implement along with the Parcelable methods.
 */
package com.dratemex.healthcare.model;

import android.os.Parcelable;

public abstract class IBean implements Parcelable{

	public static final int DATA = 0;
	public static final int MESSAGE = 1;
	public static final int ERROR = 2;
	public static final int PRESSURE = 3;
	
	public Head head = null;
	public Head getHead() {
		return head;
	}
	public void setHead(Head head) {
		this.head = head;
	}
	
	public abstract void analysis(int[] bs);
}

/*
 * Exposes one static, process-wide string list; run returns that same shared instance.
 */
package com.dratemex.healthcare.preferences;

import java.util.ArrayList;

public class RunList {
	public static 	ArrayList<String>arrayList = new ArrayList<String>();
	
	public static ArrayList<String> run(){
	
		return arrayList;
	}
}

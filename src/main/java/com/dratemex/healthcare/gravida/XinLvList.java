/*
 * run() returns the one static String list, so every caller shares the same instance.
 */
package com.dratemex.healthcare.gravida;

import java.util.ArrayList;

public class XinLvList {
	static ArrayList<String> arrayList = new ArrayList<String>();
	
	public static ArrayList<String> run(){
		return arrayList;
	}

}

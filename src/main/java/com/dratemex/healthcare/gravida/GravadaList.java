/*
 * A process-wide static Integer list, reachable directly and through run, which returns that same
 * object.
 */
package com.dratemex.healthcare.gravida;

import java.util.ArrayList;

public class GravadaList {
	public static ArrayList<Integer> arrayList = new ArrayList<Integer>();

	public static ArrayList<Integer> run() {
		return arrayList;
	}
}

/*
 * Holds one static Checks list per process; run returns that same instance on every call, so
 * writers and readers share it.
 */
package com.dratemex.healthcare.gravida;

import com.dratemex.healthcare.model.Checks;

import java.util.ArrayList;

public class CheckNeiList {
	private static ArrayList<Checks> datasArrayList = new ArrayList<Checks>();

	public static ArrayList<Checks> run() {
		return datasArrayList;
	}
}

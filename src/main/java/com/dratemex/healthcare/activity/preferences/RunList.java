/*
 * Holds one static list of Cash entries, shared app-wide; run() returns that same list, not a
 * copy.
 */
package com.dratemex.healthcare.activity.preferences;

import com.dratemex.healthcare.activity.step.Cash;

import java.util.ArrayList;

public class RunList {
	public static ArrayList<Cash> arrayList = new ArrayList<Cash>();

	public static ArrayList<Cash> run()
	{
		return arrayList;
	}
}

/*
 * Exposes one static, shared list of Step entries; run() returns that same list.
 */
package com.dratemex.healthcare.activity.step;

import java.util.ArrayList;

public class StepList extends Step {
	public static ArrayList<Step> arrayList = new ArrayList<Step>();

	public static ArrayList<Step> run()
	{
		return arrayList;
	}
}

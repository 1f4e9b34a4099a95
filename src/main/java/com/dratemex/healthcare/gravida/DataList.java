/*
 * Keeps a process-wide static Datas list; run always returns that same instance, which
 * CheckActivity reads for its start date.
 */
package com.dratemex.healthcare.gravida;

import com.dratemex.healthcare.model.Datas;

import java.util.ArrayList;

public class DataList extends Datas {
	private static ArrayList<Datas> datasArrayList = new ArrayList<Datas>();

	public static ArrayList<Datas> run() {
		return datasArrayList;
	}
}

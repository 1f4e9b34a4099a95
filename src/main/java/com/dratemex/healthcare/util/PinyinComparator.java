/*
 * Orders SortModel items by their sort letters, treating null as "#".
 */
package com.dratemex.healthcare.util;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#"（及没有首字母的）排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		} else if (l1.equals("#")) {
			return 1;
		} else if (l2.equals("#")) {
			return -1;
		}
		// Uses plain char order, so lowercase letters sort after every uppercase letter.
		return l1.compareTo(l2);
	}
}

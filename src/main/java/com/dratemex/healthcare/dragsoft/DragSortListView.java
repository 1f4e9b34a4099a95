/*
 * Adds nothing to ListView beyond the two constructors; XML inflation uses the one taking
 * attributes.
 */
package com.dratemex.healthcare.dragsoft;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可拖动排序的列表（分组编辑页使用）。分组顺序不提交服务器，这里只作列表显示，
 * 行内的点击（改名、删除）由适配器处理。
 */
public class DragSortListView extends ListView {

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

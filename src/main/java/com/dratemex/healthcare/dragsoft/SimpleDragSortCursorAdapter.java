/*
 * Passes every argument unchanged to SimpleCursorAdapter, which pairs from and to by position and
 * uses flags to set how it watches the cursor.
 */
package com.dratemex.healthcare.dragsoft;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * DragSortListView 用的游标适配器：把游标的列（from）绑定到行布局的控件（to）。
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}

/*
 * Backs an A–Z sorted hospital ListView built from SortModel items and shows a letter header above
 * the first row of each letter group. For every row shown, the header decision calls
 * getPositionForSection, a linear scan of the list. A photo callback may arrive after rows are
 * recycled, so it finds its target by searching the ListView for the URL tag rather than holding a
 * view reference. updateListView swaps in a new list and redraws.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.AsyncImageLoader;
import com.dratemex.healthcare.util.SortModel;

import java.util.List;

/**
 * A-Z 排序的医院列表：每组第一行显示首字母，行内显示图标、名称和附加信息（距离）
 */
public class SortAdapter extends BaseAdapter {
	/**
	 * Held by reference; after changing it, callers must call notifyDataSetChanged or
	 * updateListView.
	 */
	private List<SortModel> list = null;
	private Context mContext;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;

	public SortAdapter(Context mContext, List<SortModel> list, ListView listView) {
		this.mContext = mContext;
		this.list = list;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
	}

	public List<SortModel> getList() {
		return list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sort_listview, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvSubinfo = (TextView) view.findViewById(R.id.subinfo);
			viewHolder.image_head = (ImageView) view.findViewById(R.id.image_head);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 该组第一行显示字母
		String letter = mContent.getSortLetters() == null ? "#" : mContent.getSortLetters();
		// Example: keys A, A, B give headers on rows 0 and 2, because row 1's letter first appears
		// at row 0. A null key counts as "#", as in getPositionForSection, so such rows form one
		// group.
		if (position == getPositionForSection(letter.charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());
		viewHolder.tvSubinfo.setText(TextUtils.isEmpty(mContent.getSubinfo()) ? "" : mContent.getSubinfo());

		// The placeholder comes first so a recycled row never keeps another hospital's image.
		viewHolder.image_head.setImageResource(R.drawable.hospital_default);
		if (!TextUtils.isEmpty(mContent.getImageurl())) {
			// The callback searches for this tag; clearing it in the else branch stops an old URL
			// from matching a row that now has no image.
			viewHolder.image_head.setTag(mContent.getImageurl());
			Drawable cacheDrawable = asyncImageLoader.loadDrawable(mContent.getImageurl(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Searches the list's current child views; if no row still carries this URL,
					// the loaded image is dropped.
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// An image the loader already holds is shown immediately.
			if (cacheDrawable != null) {
				viewHolder.image_head.setImageDrawable(cacheDrawable);
			}
		} else {
			viewHolder.image_head.setTag(null);
		}
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvSubinfo;
		ImageView image_head;
	}

	/**
	 * 获取某个首字母第一次出现的位置，没有时返回 -1
	 */
	public int getPositionForSection(int section) {
		// Scans from 0 and returns the first match, so each call costs time in proportion to the
		// list length.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters() == null ? "#" : list.get(i).getSortLetters();
			// Upper-cases before comparing, so a key starting with "a" matches section 'A'.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}

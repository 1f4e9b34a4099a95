/*
 * Feeds a ListView with hospital rows, each showing a name and a picture requested through
 * AsyncImageLoader. The list is held by reference and replaced through updateListView, which also
 * redraws, or setListHospital, which does not. Row views are recycled through a ViewHolder kept in
 * the view tag, and each picture view is tagged with its image URL so that a finished load can
 * find its row inside the sortListView given to the constructor.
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
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.AsyncImageLoader;
import com.dratemex.healthcare.util.SortModel;

import java.util.List;

public class HospitalAdaper extends BaseAdapter {

	private Context mContext;
	// 填充数据的list
	private List<SortModel> listHospital = null;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by tag when an image finishes loading, so it must be the view that holds the rows
	 * or loaded pictures are never placed.
	 */
	private View sortListView;

	/**
	 * 构造方法
	 * 
	 * @param mContext
	 * @param listHospital
	 */
	public HospitalAdaper(Context mContext, List<SortModel> listHospital, View sortListView) {
		this.mContext = mContext;
		this.listHospital = listHospital;
		this.sortListView = sortListView;
		asyncImageLoader = new AsyncImageLoader();
	}

	public List<SortModel> getListHospital() {
		return listHospital;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the view;
	 * updateListView does both.
	 */
	public void setListHospital(List<SortModel> listHospital) {
		this.listHospital = listHospital;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.listHospital = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.listHospital.size();
	}

	public Object getItem(int position) {
		return listHospital.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolderhospital viewHolderhospital;
		SortModel sortModel = listHospital.get(position);
		if (view == null) {
			viewHolderhospital = new ViewHolderhospital();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_hospital_listview, null);
			viewHolderhospital.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolderhospital.image_head = (ImageView) view.findViewById(R.id.image_head);
			view.setTag(viewHolderhospital);
		} else {
			viewHolderhospital = (ViewHolderhospital) view.getTag();
		}
		String imagePath;
		// A null or empty image URL falls back to a fixed default address, so every row requests
		// some picture.
		if(!TextUtils.isEmpty(listHospital.get(position).getImageurl())){
			imagePath = listHospital.get(position).getImageurl();
		}else{
			imagePath="http://img1.imgtn.bdimg.com/it/u=3346265760,3887463367&fm=21&gp=0.jpg";
		}
		// The tag must be set before loadDrawable, since the callback finds its target view by
		// this URL; a recycled view rebound to another URL no longer matches and is left alone.
		viewHolderhospital.image_head.setTag(imagePath);
		// 异步加载图像
		Drawable cacheDrawable = asyncImageLoader.loadDrawable(imagePath, new AsyncImageLoader.ImageCallback() {	
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) sortListView.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}

		});

		// A drawable returned by loadDrawable right away is shown without waiting for the
		// callback.
		if (cacheDrawable != null) {
			viewHolderhospital.image_head.setImageDrawable(cacheDrawable);
		} else {
			// Until the load ends, a reused row shows the default picture, not the earlier hospital's.
			viewHolderhospital.image_head.setImageResource(R.drawable.hospital_default);
		}
		// 用作医院名字的展示
		viewHolderhospital.tvTitle.setText(this.listHospital.get(position).getName());
		return view;
	}

	class ViewHolderhospital {
		TextView tvTitle;
		ImageView image_head;
	}

}

/*
 * Binds Healthmodel hospitals to grid cells of a RecyclerView, reusing MyRecyclerAdapter's static
 * helpers for the photo and for the click target. Each cell shows a name and grade and starts with
 * the default hospital image until the downloaded photo arrives. The list is kept by reference, so
 * a caller that changes it must call the adapter's notify methods.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.util.AsyncImageLoader;

import java.util.List;

/**
 * 定点医院（两列网格）：医院图片、名称和等级，点击打开该医院首页
 */
public class DingHospitalAdapter extends RecyclerView.Adapter<DingHospitalAdapter.ViewHolder> {
	private Context context;
	private List<Healthmodel> list;
	/**
	 * One loader per adapter instance, used for every cell's photo.
	 */
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public DingHospitalAdapter(Context context, List<Healthmodel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dinghospital, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Captured as final so the click opens the hospital bound now, and a later rebind gives
		// the reused holder a new listener.
		final Healthmodel healthmodel = list.get(position);
		holder.tv_name.setText(healthmodel.getHospitalName());
		holder.tv_grade.setText(healthmodel.getHospital_grade());
		// The helper tags the view with the URL, so a download that finishes after the cell was
		// rebound is dropped.
		MyRecyclerAdapter.showImage(asyncImageLoader, holder.iv_photo, healthmodel.getPhotourl());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRecyclerAdapter.openHospitalHomePage(context, healthmodel.getHospitalCode());
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_photo;
		TextView tv_name;
		TextView tv_grade;

		ViewHolder(View view) {
			super(view);
			iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		}
	}
}

/*
 * Binds a list of doctor records to list rows, each showing name, hospital, department level and
 * doctor level, plus an avatar loaded in the background. Rows are recycled through a holder kept
 * in the view's tag, so each bind rewrites every field. The image view's own tag carries the url
 * it currently expects, which lets late downloads for a reused row be dropped.
 */
package com.dratemex.healthcare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.util.AsyncBitmapLoader;

import java.util.ArrayList;

public class ExpandAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference, so count and items follow later changes made to it.
	 */
	private ArrayList<Healthmodel> healthmodels;
	private String picUrl;
	public ExpandAdapter(Context context,
                         ArrayList<Healthmodel> healthmodels) {
		this.context = context;
		this.healthmodels = healthmodels;
	}

	@Override
	public int getCount() {
		return this.healthmodels.size();
	}

	@Override
	public Object getItem(int groupPosition) {
		return this.healthmodels.get(groupPosition);
	}

	@Override
	public long getItemId(int groupPosition) {
		// The id is simply the position, so it does not stay with a record if the list is
		// reordered.
		return groupPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.health_item, null);
			holder = new ViewHolder();
			holder.item_hospitalName = (TextView) convertView.findViewById(R.id.item_hospitalName);
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			holder.item_detail = (TextView) convertView.findViewById(R.id.item_detail);
			holder.item_DEPTLEVEL = (TextView) convertView.findViewById(R.id.item_DEPTLEVEL);
			holder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.item_name.setText(healthmodels.get(position).getDoc_name());
		holder.item_hospitalName.setText(healthmodels.get(position).getHospitalName());
		holder.item_DEPTLEVEL.setText(healthmodels.get(position).getDEPTLEVEL());
		// An empty doctor level also makes the label background transparent; a level puts the
		// badge back on a reused row.
		if (healthmodels.get(position).getDoc_level().equals("")){
			holder.item_detail.setText(healthmodels.get(position).getDoc_level());
			holder.item_detail.setBackgroundResource(R.color.trans);
		}else {
			holder.item_detail.setText(healthmodels.get(position).getDoc_level());
			holder.item_detail.setBackgroundResource(R.drawable.rank_bg_start);
		}
		picUrl = healthmodels.get(position).getPhotourl();
		// A reused row drops the earlier doctor's avatar, and is tagged with its own url.
		holder.img_head.setImageResource(R.drawable.doctor_head);
		holder.img_head.setTag(picUrl);
		// A null or empty url leaves the default head image set just above.
		if (picUrl != null && !picUrl.equals("")) {
			// Copied to a final local because the picUrl field is overwritten by the next bind
			// before the download may finish.
			final String url = picUrl;
			AsyncBitmapLoader asyncBitmapLoader = new AsyncBitmapLoader();
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(holder.img_head,
					picUrl, new AsyncBitmapLoader.ImageCallBack() {
						@Override
						public void imageLoad(ImageView imageView,
											  Bitmap bitmap) {
							// Example: a row bound to url A and then reused for url B has tag B,
							// so A's bitmap arriving later is ignored.
							if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
						}
					});
			// A non-null return is shown at once; otherwise the callback sets the image, unless
			// the row has been bound to another url meanwhile.
			if (bitmap != null) {
				holder.img_head.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}
	/**
	 * Caches the five child views so findViewById runs only when a row is first inflated, not on
	 * each rebind.
	 */
	private class ViewHolder  {
		TextView item_name;
		TextView item_hospitalName;
		TextView item_detail;
		TextView item_DEPTLEVEL;
		ImageView img_head;
	}
}

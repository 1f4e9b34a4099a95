/*
 * Supplies square image cells, one per DoctorMrImage, each loaded by xUtils BitmapUtils from
 * GlobalVar.imageUrl followed by the image path. Cells are plain ImageViews created in code and
 * reused through convertView.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.DoctorMrImage;
import com.dratemex.healthcare.util.GlobalVar;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 病历行里的图片缩略图（GlobalVar.imageUrl + imgPath）
 */
public class DiseaseGalleryAdapter extends BaseAdapter {
	private Context context;
	private List<DoctorMrImage> list;
	private BitmapUtils bitmapUtils;

	public DiseaseGalleryAdapter(Context context, List<DoctorMrImage> list) {
		this.context = context;
		this.list = list;
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// 72 dp converted to pixels; for example, at density 2.0 the cell is 144 by 144
			// pixels.
			int size = (int) (72 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The placeholder is set first so a recycled cell does not keep the previous image while
		// the new one loads.
		imageView.setImageResource(R.drawable.icon);
		bitmapUtils.display(imageView, GlobalVar.imageUrl + list.get(position).getImgPath());
		return imageView;
	}
}

/*
 * Binds Healthmodel hospitals to horizontal RecyclerView items and hosts two package-level helpers
 * that DingHospitalAdapter also calls. showImage handles the placeholder, the tag and asynchronous
 * loading of a photo. openHospitalHomePage builds the hospital page URL and opens it in
 * GeneralActivity.
 */
package com.dratemex.healthcare.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.util.AsyncImageLoader;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.List;

/**
 * 首页横向医院列表：医院图片和名称，点击打开该医院首页
 */
public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
	private Context context;
	private List<Healthmodel> list;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public MyRecyclerAdapter(Context context, List<Healthmodel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_recycler_hospital, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final Healthmodel healthmodel = list.get(position);
		holder.tv_name.setText(healthmodel.getHospitalName());
		showImage(asyncImageLoader, holder.iv_photo, healthmodel.getPhotourl());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHospitalHomePage(context, healthmodel.getHospitalCode());
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * 显示医院图片：先放默认图，异步加载完成后若该行仍显示这张图则替换
	 */
	static void showImage(AsyncImageLoader loader, final ImageView imageView, String url) {
		// The placeholder and tag are set before the empty check, so a recycled view with no URL
		// also loses its old photo and tag.
		imageView.setImageResource(R.drawable.hospital_default);
		imageView.setTag(url);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Drawable cacheDrawable = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The view may be rebound before the download ends; comparing its tag with the
				// loaded URL drops such late results. Example: a view bound to A and then to B has
				// tag B, so A's callback is ignored.
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		// A non-null return is an image the loader already holds, shown at once; on null, the
		// callback fills the view later.
		if (cacheDrawable != null) {
			imageView.setImageDrawable(cacheDrawable);
		}
	}

	/**
	 * 打开医院首页
	 */
	static void openHospitalHomePage(Context context, String hospitalCode) {
		// Empty parts become empty strings; for example, with no logged-in user the URL ends in
		// "&userId=", and a null code gives "hospitalCode=&userId=...".
		String url = GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode="
				+ (TextUtils.isEmpty(hospitalCode) ? "" : hospitalCode) + "&userId="
				+ (GlobalVar.users != null && !TextUtils.isEmpty(GlobalVar.users.getUser_id()) ? GlobalVar.users.getUser_id() : "");
		Intent intent = new Intent(context, GeneralActivity.class);
		intent.putExtra("URL", url);
		context.startActivity(intent);
	}

	static class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_photo;
		TextView tv_name;

		MyViewHolder(View view) {
			super(view);
			iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
		}
	}
}

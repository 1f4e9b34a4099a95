/*
 * Full-screen viewer for one web image: xUtils injects the image view, BitmapUtils loads the
 * "image" extra address into it, and a tap on the image closes the screen.
 */
package com.dratemex.healthcare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dratemex.healthcare.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 显示网络图片(extra: image 图片地址), 点击图片关闭
 */
@ContentView(R.layout.activity_show_web_image)
public class ShowWebImageActivity extends BaseActivity {
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before iv_image is used; until then the field is null.
		ViewUtils.inject(this);
		new BitmapUtils(this).display(iv_image, getIntent().getStringExtra("image"));
	}

	@OnClick(R.id.iv_image)
	private void close(View v) {
		finish();
	}
}

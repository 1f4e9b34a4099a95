/*
 * Payment web page on the shared web container. onCreate copies the lowercase "url" extra into
 * "URL" before the parent is created, and finish opens otherJumpUrl in GeneralActivity, with
 * hideTitle set, whenever that extra is present.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dratemex.healthcare.R;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 缴费网页(extra: url 加载地址, otherJumpUrl 离开后跳转的地址), 同挂号网页容器
 */
@ContentView(R.layout.activity_yygh)
public class PaymentAllActivity extends YYGHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Copied before super.onCreate so the parent sees the address under "URL" when it is
		// created.
		getIntent().putExtra("URL", getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		String otherJumpUrl = getIntent().getStringExtra("otherJumpUrl");
		if (!TextUtils.isEmpty(otherJumpUrl)) {
			Intent intent = new Intent(this, GeneralActivity.class);
			intent.putExtra("URL", otherJumpUrl);
			intent.putExtra("hideTitle", "");
			startActivity(intent);
		}
		// The jump page is started first, then this page closes.
		super.finish();
	}
}

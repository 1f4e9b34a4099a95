package com.dratemex.healthcare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通用网页界面(extra: URL 网址, hideTitle 标题)
 */
@ContentView(R.layout.activity_general)
public class GeneralActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	private WebView wv;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.ib_back)
	private ImageButton ib_back;

	private String hideTitle;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = GlobalVar.isPrintLog;
		ViewUtils.inject(this);
		String url = getIntent().getStringExtra("URL");
		hideTitle = getIntent().getStringExtra("hideTitle");
		LogUtils.i(url);
		if (!TextUtils.isEmpty(hideTitle)) {
			tv_title.setText(hideTitle);
		}
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (TextUtils.isEmpty(hideTitle)) {
					tv_title.setText(title);
				}
			}
		});
		wv.loadUrl(url);
		registerReceiver(receiver, new IntentFilter("shut.dwon.all.registartion"));
	}

	@OnClick(R.id.ib_back)
	private void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

/*
 * Shows a detail web page for a paid item. xUtils injects the WebView and the title view, the
 * "title" extra becomes the header and the "url" extra loads with JavaScript on. The back button
 * closes the screen.
 */
package com.dratemex.healthcare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 已支付条目的详情网页(extra: url 网址, title 标题)
 */
@ContentView(R.layout.activity_general)
public class SimpleWebviewActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	private WebView wv;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Info logging, including the URL below, follows GlobalVar.isPrintLog.
		LogUtils.allowI = GlobalVar.isPrintLog;
		ViewUtils.inject(this);
		String url = getIntent().getStringExtra("url");
		LogUtils.i(url);
		tv_title.setText(getIntent().getStringExtra("title"));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each link in the same view and returning true keeps navigation inside
				// this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		wv.loadUrl(url);
	}

	@OnClick(R.id.ib_back)
	private void back(View v) {
		finish();
	}
}

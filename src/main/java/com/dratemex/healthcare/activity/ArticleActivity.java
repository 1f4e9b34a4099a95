/*
 * Shows an article page in a WebView, loading the URL extra with JavaScript on, and puts the title
 * extra in the header. The share button sends the title as the subject and the content extra plus
 * the URL as plain text through the system chooser.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dratemex.healthcare.R;

/**
 * 医生文章: 显示文章页面 (extra URL), 标题 (extra title), 可分享 (标题、摘要 content 和地址)
 */
public class ArticleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		final String url = getIntent().getStringExtra("URL");
		final String title = getIntent().getStringExtra("title");
		final String content = getIntent().getStringExtra("content");
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, title);
				// Content and address are joined with a newline; a missing content extra is
				// concatenated as the text "null".
				share.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
				startActivity(Intent.createChooser(share, "分享文章"));
			}
		});
		WebView webView = (WebView) findViewById(R.id.wv_article);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}

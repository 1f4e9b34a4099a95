/*
 * Shows a payment page received as an HTML string in a WebView and connects that page back to the
 * app. onCreate reads the html, mainId and isMedicine extras, then init enables JavaScript,
 * exposes a bridge object under the name hu and loads the HTML. Every later navigation goes
 * through load, which keeps pages from the app's server and alipay.com inside the view and hands
 * other URLs to an outside app. When the page calls hu.xiang(), the payment detail screen and this
 * screen close and the payment history opens; hu.abort() only closes this screen.
 */
package com.dratemex.healthcare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

@ContentView(R.layout.activity_annexwebview)
public class PayWebViewActivity extends BaseActivity {

	@ViewInject(R.id.wv)
	private WebView wv;

	private HttpUtils http = new HttpUtils(5000);
	private String html;
	private String mainId;
	private boolean isMedicine;
	private Context context;
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.allowI = GlobalVar.isPrintLog;
		ViewUtils.inject(this);
		context = this;
		html = getIntent().getStringExtra("html");
		mainId = getIntent().getStringExtra("mainId");
		// A missing extra defaults to false; PaymentDetailActivity.goAlipay puts only html and
		// mainId, so on that path the flag stays false.
		isMedicine = getIntent().getBooleanExtra("isMedicine", false);
		init();

	}

	@SuppressLint("JavascriptInterface")
	private void init() {

		wv.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach MyJavaScriptInterface as the global object hu, which needs JavaScript
		// enabled on the line above.
		wv.addJavascriptInterface(new MyJavaScriptInterface(), "hu");
		wv.requestFocusFromTouch();

		wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
			// 参数
			// url
			// 为重定向后的地址。如果不接管，则返回
			// false。
				load(PayWebViewActivity.this, view, url);
				// Returning true stops the WebView from loading the URL by itself, so load alone
				// decides whether the URL opens here or in another app.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {// 在网页开始加载的时候回调
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {// 当网页停止加载的时候回调这个函数，
				super.onPageFinished(view, url);

			}
		});
	}

	// js交互类
	class MyJavaScriptInterface {

		@JavascriptInterface
		public void xiang() {
			Log.i("js", "success");

			// Result code 1022 goes to the screen that started this one for a result;
			// PaymentDetailActivity starts it with request code 1024.
			setResult(1022);
			if (isMedicine) {
				GlobalVar.isPaySuccess = true;
			}
			// Uses the static intance set in PaymentDetailActivity.onCreate, so the already paid
			// bill screen is removed from the back stack before the history opens.
			PaymentDetailActivity.intance.finish();

			Intent intent = new Intent();
			intent.setClass(context, PaymentHistoryActivity.class);
			startActivity(intent);

			finish();

		}

		/**
		 * jsInterface调用
		 */
		@JavascriptInterface
		public void abort() {
			Log.i("js", "success");
			finish();
		}

	}

	/**
	 * 重写ondown方法，此时的webView可以回退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no page history, or for any other key, the base class handles the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			Log.i("KEYCODE_BACK", wv.getOriginalUrl());
			// The gateway page finishes the screen, but the check below still runs, so goBack may
			// also be called before the finish takes effect.
			if (wv.getOriginalUrl().startsWith(
					"http://wappaygw.alipay.com/service/rest.htm?")) {
				finish();
			}
			// On the cashier page and the asynchronous result page, Back is consumed (true is
			// returned) without navigating anywhere.
			if (!wv.getOriginalUrl().startsWith(
					"https://mclient.alipay.com/h5/cashierPay.htm?")
					&& !wv.getOriginalUrl()
							.startsWith(
									"https://wapcashier.alipay.com/cashier/asyn_payment_result.htm?")) {
				wv.goBack();
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 只在支付宝和本应用服务器的页面里加载(页面可调用支付结果的桥 hu、payresponse), 其他网址交给浏览器
	 */
	static void load(Activity activity, WebView view, String url) {
		String host = Uri.parse(url).getHost();
		if (url.startsWith(GlobalVar.server) || host != null && (host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
			view.loadUrl(url);
		} else {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Shows an HTML payment form, passed as a string in the intent, inside a JavaScript-enabled
 * WebView and controls how the user leaves it. Link clicks go through CustomWebViewClient, which
 * either closes the screen or hands the URL to PayWebViewActivity.load. When the asynchronous
 * result page loads, a dialog warns the user. BACK presses are filtered by the WebView's original
 * URL. When page script calls the payresponse bridge, the activity returns the amount to its
 * caller, closes itself and the recharge detail screen, and opens a record page in
 * GeneralActivity.
 */
package com.dratemex.healthcare.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

/**
 * 支付详情
 */
public class Pay2WebViewActivity extends BaseActivity {

	public static final int PAY_REQUESTCODE = 1;
	/**
	 * Result code set by PayResponse.getPayResponse together with the echoed amount, so callers
	 * can tell a completed payment from a plain back-out.
	 */
	public static final int PAY_RESPONSECODE = 2;
	public static final String PAY_AMOUNT_BACK_KEY = "payhtmlkeyback";
	public static final String PAY_AMOUNT_COME_KEY = "payhtmlkeycome";
	/**
	 * Intent extra holding raw HTML markup, not a URL; onCreate renders it as page data.
	 */
	public static final String PAY_HTML_KEY = "payhtmlkey";
	private WebView webView;
	private Context context;
	
	/**
	 * Only its intance field is used, and that is finished on every link click and on the payment
	 * response.
	 */
	RechargeDetailActivity rda = new RechargeDetailActivity();
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_annexwebview);
		context = this;
		
		// Despite the variable name, this value is markup; it is passed to loadDataWithBaseURL as
		// content rather than navigated to.
		String url = getIntent().getStringExtra(PAY_HTML_KEY);
		
		webView = (WebView) findViewById(R.id.wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new CustomChromeClient());
		
		// Page script reaches PayResponse as window.payresponse; only methods annotated with
		// JavascriptInterface are callable from it.
		webView.addJavascriptInterface(new PayResponse(), "payresponse");
		
		// With a null base URL the markup has no origin of its own. It is decoded as UTF-8
		// text/html.
		webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
		
	}

	// 监听BACK按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean onKeyDownB = false;
		// The original URL is the one first requested for the current history entry, before
		// redirects. It is null until a page has loaded, and then default key handling applies.
		String urlStr = webView.getOriginalUrl();
		if (urlStr == null) {
			return super.onKeyDown(keyCode, event);
		}
		Log.v("OriginalUrl", urlStr);
		// On any listed login page, any key press closes the activity, but the method does not
		// return here, so the BACK checks below still run.
		if(urlStr.startsWith("https://wappaygw.alipay.com/cashier/wapcashier_confirm_login.htm")
				|| urlStr.startsWith("http://wappaygw.alipay.com/cashier/wapcashier_confirm_login.htm")
				|| urlStr.startsWith("https://wappaygw.alipay.com/cashier/wapcashier_pure_login.htm")
				|| urlStr.startsWith("http://wappaygw.alipay.com/cashier/wapcashier_pure_login.htm")
				|| urlStr.startsWith("https://wappaygw.alipay.com/cashier/wapcashier_login.htm")
				|| urlStr.startsWith("http://wappaygw.alipay.com/cashier/wapcashier_login.htm")){
			this.finish();
		}
		
		// On the result or trade pages, onKeyDownB stays false and the superclass handler is not
		// called, so the key is reported as unhandled and the activity stays open.
		if(urlStr.startsWith("http://wapcashier.alipay.com/cashier/asyn_payment_result.htm")
				|| urlStr.startsWith("https://wapcashier.alipay.com/cashier/asyn_payment_result.htm")
				|| urlStr.startsWith("http://wapcashier.alipay.com/cashier/trade_payment.htm")
				|| urlStr.startsWith("https://wapcashier.alipay.com/cashier/trade_payment.htm")){
			
		}else{
			
			if(keyCode == KeyEvent.KEYCODE_BACK){
				
				// BACK steps back through WebView history only while history exists and the
				// current URL contains the payment host. Otherwise the default BACK handling
				// finishes the activity.
				if (webView.canGoBack() && urlStr.indexOf("alipay.com") != -1) {
			         
			        webView.goBack();
			        onKeyDownB = true;
			        
			    } else {
			        onKeyDownB = super.onKeyDown(keyCode, event);
		        }
				
			}else{
				onKeyDownB = super.onKeyDown(keyCode, event);
			}
			
		}

		return onKeyDownB;
	}

	// 自定义Chrome
	public class CustomChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	
	private class CustomWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every click is consumed by returning true, so the WebView never navigates by itself.
			// The abort page closes this screen, and any other URL is loaded through
			// PayWebViewActivity.load with this same WebView.
			if(url.startsWith(GlobalVar.httpUrl + "trade/abort.html")){
				Pay2WebViewActivity.this.finish();
			}else{
				PayWebViewActivity.load(Pay2WebViewActivity.this, view, url);
			}
			// 用户点击链接之后关闭充值详情页面
			  rda.intance.finish();
		     return true;
			
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// The trailing '?' limits the warning to result URLs that carry a query string. The
			// dialog ignores back presses and outside taps, so only its button dismisses it.
			if(url.startsWith("http://wapcashier.alipay.com/cashier/asyn_payment_result.htm?")
					|| url.startsWith("https://wapcashier.alipay.com/cashier/asyn_payment_result.htm?")){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Pay2WebViewActivity.this);
	            builder.setTitle("注意");
	            builder.setMessage("为保证您的支付生效, 请点击右上角\"完成\"按钮.");
	            builder.setPositiveButton("确定", null);
	            AlertDialog dialog = builder.create();
	            dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
	            dialog.show();
				
			}
			
		}
	}

   // 回调html方法
	public class PayResponse {

		@JavascriptInterface
		public void getPayResponse() {
			
			    // Runs on a WebView background thread when page script calls it. The recharge
			    // detail screen is closed first, then the amount received under
			    // PAY_AMOUNT_COME_KEY is returned under PAY_AMOUNT_BACK_KEY.
			    rda.intance.finish();
				Intent intent = new Intent();
				intent.putExtra(PAY_AMOUNT_BACK_KEY, getIntent().getStringExtra(PAY_AMOUNT_COME_KEY));
				// setResult comes before finish so the result is delivered to the activity that
				// started this one.
				Pay2WebViewActivity.this.setResult(PAY_RESPONSECODE, intent);
				
				Pay2WebViewActivity.this.finish();
                String userId = GlobalVar.users.getUser_id();
                // The record page URL is built from the server base and the current session's user
                // id.
                String url = GlobalVar.httpUrl + "/patientOutPrepayRecord/jumpToPatOutRecord.html?userId="+ userId +"&type=1";
			    Intent lintent = new Intent();
			    lintent.setClass(context, GeneralActivity.class);
			    lintent.putExtra("URL", url);
			    startActivity(lintent);
		}
	}

}

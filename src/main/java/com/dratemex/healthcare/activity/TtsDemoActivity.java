/*
 * Reads a notice aloud with the system TextToSpeech and then opens its page. The content extra is
 * shown and spoken in Chinese. When speech finishes or fails, when the engine fails to start, or
 * when the detail button is pressed, openUrl opens the URL extra in GeneralActivity and closes
 * this screen. The opened flag makes that happen only once, and onDestroy shuts the engine down.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.View;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.Locale;

/**
 * 系统通知朗读: 朗读通知内容 (extra content), 读完后打开通知页面 (extra URL)
 */
public class TtsDemoActivity extends BaseActivity {
	private TextToSpeech tts;
	private String url;
	/**
	 * Guards openUrl so the button and the speech callbacks cannot open the page twice.
	 */
	private boolean opened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tts_demo);
		final String content = getIntent().getStringExtra("content");
		url = getIntent().getStringExtra("URL");
		((TextView) findViewById(R.id.tv_title)).setText("系统通知");
		((TextView) findViewById(R.id.tv_tts_content)).setText(content);
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_tts_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl();
			}
		});
		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.SUCCESS) {
					// If the engine cannot start, the page opens at once instead of waiting for
					// speech.
					openUrl();
					return;
				}
				tts.setLanguage(Locale.CHINESE);
				// Progress callbacks arrive off the UI thread, so each posts openUrl to the UI
				// thread where opened is read and written.
				tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
					@Override
					public void onStart(String utteranceId) {
					}

					@Override
					public void onDone(String utteranceId) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openUrl();
							}
						});
					}

					@Override
					public void onError(String utteranceId) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								openUrl();
							}
						});
					}
				});
				// The utterance id "notice" is what makes onDone and onError fire for this
				// utterance; QUEUE_FLUSH drops anything queued before.
				tts.speak(content, TextToSpeech.QUEUE_FLUSH, null, "notice");
			}
		});
	}

	/** 打开通知页面 (相对地址接在 httpUrl 后), 只打开一次 */
	private void openUrl() {
		// isFinishing also stops a late speech callback from opening the page after the user has
		// left.
		if (opened || isFinishing()) {
			return;
		}
		opened = true;
		if (url != null && !"".equals(url)) {
			Intent intent = new Intent(this, GeneralActivity.class);
			// A URL containing "http" is used as is; any other is treated as relative, e.g.
			// "notice/1.html" becomes httpUrl + "notice/1.html".
			intent.putExtra("URL", url.contains("http") ? url : GlobalVar.httpUrl + url);
			startActivity(intent);
		}
		// The screen closes even when there is no URL to open.
		finish();
	}

	@Override
	protected void onDestroy() {
		if (tts != null) {
			// Releases the speech engine created in onCreate.
			tts.shutdown();
		}
		super.onDestroy();
	}
}

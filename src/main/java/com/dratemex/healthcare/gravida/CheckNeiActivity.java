/*
 * Shows the tips for one prenatal visit. onCreate reads the first Checks entry from the shared
 * CheckNeiList list, which CheckActivity fills before starting this screen, and sets the title
 * from its label. It then asks the server for that visit's content by week number, and the reply
 * is parsed with Gson and shown as HTML in tv_thing.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.BlPPwCheckTime;
import com.dratemex.healthcare.model.Checks;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 类描述：第几次产检小贴士
 */

public class CheckNeiActivity extends Activity implements View.OnClickListener {
	Context context;
	private TextView tv_title;
	private TextView tv_thing;
	private ImageView im_back;
	ArrayList<Checks> arrayList = CheckNeiList.run();
	/**
	 * Label and week number of the chosen visit, copied from the shared list in onCreate; weeks
	 * becomes the query parameter.
	 */
	String cishu;
	String weeks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checknei);
		context = this;
		init();
		// The list is empty when the process was restarted; the screen then closes. Only the first
		// entry is read.
		if (arrayList.isEmpty()) {
			finish();
			return;
		}
		cishu=arrayList.get(0).getSmallTieshi();
		weeks=String.valueOf(arrayList.get(0).getWeeks());
		xianshi();
	}
	public void init() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		// A click on tv_title reaches onClick, but only im_back has a case there, so other ids
		// fall to default and do nothing.
		tv_title.setOnClickListener(this);
		tv_thing=(TextView) findViewById(R.id.tv_thing);
		im_back=(ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Sets the title, so label "三" gives "第三次产检小贴士", then starts the request; the tips text
	 * arrives later in the callback.
	 */
	public void xianshi() {
		tv_title.setText("第"+cishu+"次产检小贴士");
		post();
	}

	public void post() {
		String paramJson = "";
		// weeks is appended to the URL as is, for example "?weeks=28", and the body is an empty
		// string.
		Utils.post(context, GlobalVar.httpUrl + "BlPPwCheckTime/getPwchecktimeByWeeks.html?weeks="+weeks, paramJson, new AsyncTaskInterface.OnHttpCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
								  boolean isUploading) {
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				// Only a successful, non-empty reply updates tv_thing; on failure or cancellation
				// it stays unchanged.
				if (success) {
					if (!TextUtils.isEmpty(result)) {
						Gson gson = new Gson();
						Type type = new TypeToken<BlPPwCheckTime>() {
						}.getType();
						BlPPwCheckTime blPPwCheckTime = gson.fromJson(result, type);
						tv_thing.setText(Html.fromHtml(blPPwCheckTime.getContentIntroduction()));
					}
				}
			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}
}

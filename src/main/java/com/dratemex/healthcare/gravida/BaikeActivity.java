/*
 * Shows pregnancy knowledge for one gestational week and day. onCreate takes the starting week and
 * day from the first entry of the shared BaikeList. The + and − buttons then move the shown date
 * by one day and step week and day to match. After each step, post() fetches the matching article
 * and renders its title and HTML. The fields week, day, dateAndTime and newDate are shared by the
 * click handler, the step methods and post(), so the order of those steps matters. The shared list
 * must hold at least one entry before this screen opens, or get(0) throws.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.BlPPwKnowledge;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BaikeActivity extends Activity implements View.OnClickListener {
	private TextView tv_title, TV_date;
	private ImageView im_back, tv_add, tv_cut;
	private WebView wb_knowledgecontent;
	private Context context;
	/**
	 * This is the same list instance that BaikeList.run() returns; only its entry at index 0 is
	 * read here.
	 */
	ArrayList<BlPPwKnowledge> blPPwKnowledgeArrayList = BaikeList.run();// 共享的孕期知识列表
	public boolean flag = true;
	private String currentDate, newDate;// currentDate为系统当前日期，newDate为点击+或-号之后的日期
	private int week, day;// 当前显示的孕周和天数
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);// 当前显示的日期
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");// 格式化日期格式
	Date curDate = new Date(System.currentTimeMillis());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baike);
		context = this;
		init();
		// Week and day arrive as strings and are parsed, so a non-numeric value throws
		// NumberFormatException here.
		day = Integer.parseInt(blPPwKnowledgeArrayList.get(0).getDays());
		week = Integer.parseInt(blPPwKnowledgeArrayList.get(0).getWeeks());
		if (day == 0) {
			flag = false;
		}
		// The first label shows today's date; dateAndTime also starts at now, so the first + or −
		// lands one day from today.
		currentDate = formatter.format(curDate);
		updataData();
		post();
	}

	public void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		wb_knowledgecontent = (WebView) findViewById(R.id.wb_knowledgecontent);
		wb_knowledgecontent.setOnClickListener(this);
		TV_date = (TextView) findViewById(R.id.TV_date);
		TV_date.setOnClickListener(this);
		tv_add = (ImageView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		tv_cut = (ImageView) findViewById(R.id.tv_cut);
		tv_cut.setOnClickListener(this);
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cut:
			// Week 3 day 0 is the lowest position allowed; stepping back from it shows a toast and
			// changes nothing.
			if (week == 3 && day == 0) {
				Toast.makeText(context, "孕三周之前不提供孕期知识", Toast.LENGTH_LONG)
						.show();
			} else {
				flag = true;
				// The date is moved and formatted into newDate before the week and day step,
				// because the step methods write newDate into the label.
				dateAndTime = extendDate(dateAndTime, -1);
				newDate = formatter.format(dateAndTime.getTime());
				updatecutWeekAndDays();
				post();
			}
			break;
		case R.id.tv_add:
			flag = true;
			dateAndTime = extendDate(dateAndTime, 1);
			newDate = formatter.format(dateAndTime.getTime());
			updateWeekAndDays();
			post();
			break;
		case R.id.im_back:
			finish();
			break;
		}
	}

	/**
	 * 显示当前孕周
	 */

	public void updataData() {
		// Day 0 shows only the week, e.g. "孕12周"; any other day appends it, e.g. "孕12周+3天".
		if (day == 0) {
			TV_date.setText(currentDate + "\n孕" + String.valueOf(week) + "周");
		} else {
			TV_date.setText(currentDate + "\n孕" + String.valueOf(week) + "周"
					+ "+" + String.valueOf(day) + "天");
		}
	}

	/**
	 * Advances one day, wrapping day 6 into the next week: week 12 day 6 becomes week 13 day 0;
	 * day 0 becomes 1; day 3 becomes 4.
	 */
	public void updateWeekAndDays() {

		if (day == 6) {
			day = 0;
			week = week + 1;
			TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周");
		} else {
			if (day == 0) {
				day = 1;
				flag = false;
				TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周"
						+ "+" + String.valueOf(day) + "天");
			} else {
				day++;
				TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周"
						+ "+" + String.valueOf(day) + "天");
			}
		}
	}

	/**
	 * Goes back one day, wrapping day 0 into the previous week: week 13 day 0 becomes week 12 day
	 * 6; day 1 becomes 0; day 4 becomes 3. The guard repeats the lower bound checked in onClick.
	 */
	public void updatecutWeekAndDays() {

		if (week == 3 && day == 0) {
			Toast.makeText(context, "孕三周之前不提供孕期知识", Toast.LENGTH_LONG).show();
		} else {
			flag = false;
			if (day == 1) {
				day = 0;
				TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周");
			} else {
				if (day == 0) {
					day = 6;
					week = week - 1;
					TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周"
							+ "+" + String.valueOf(day) + "天");
				} else {
					day--;
					TV_date.setText(newDate + "\n孕" + String.valueOf(week) + "周"
							+ "+" + String.valueOf(day) + "天");
				}
			}
		}
	}

	/**
	 * 将日期前后移动指定天数
	 */
	public static Calendar extendDate(Calendar src, int extendedDate) {
		final Calendar out = Calendar.getInstance();
		// Adds whole 24-hour periods in milliseconds to a new Calendar, so the Calendar passed in
		// is not modified.
		out.setTimeInMillis(src.getTimeInMillis() + (86400000 * extendedDate));
		return out;
	}

	/**
	 * 按孕周和天数请求孕期知识
	 */
	public void post() {
		// The request body is this object as JSON, carrying the current day and week with pw_type
		// "1".
		BlPPwKnowledge blPPwKnowledge = new BlPPwKnowledge();
		blPPwKnowledge.setDays(String.valueOf(day));
		blPPwKnowledge.setWeeks(String.valueOf(week));
		blPPwKnowledge.setPw_type("1");
		Gson gson = new Gson();
		String params = gson.toJson(blPPwKnowledge);
		Utils.post(context, GlobalVar.httpUrl
				+ "BlPPwKnowledge/getBlPPwKnowledgeByweeksDay.html", params,
				new AsyncTaskInterface.OnHttpCallBack() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(String result, Boolean issucess,
							String errorMsg) {
						// An unsuccessful flag or an empty result leaves the previous title and
						// article on screen.
						if (issucess && !TextUtils.isEmpty(result)) {
							Gson gson = new Gson();
							BlPPwKnowledge blPPwKnowledge = gson.fromJson(
									result, new TypeToken<BlPPwKnowledge>() {
									}.getType());
							tv_title.setText(blPPwKnowledge.getTitle());
							// The article content is passed as both the base URL and the HTML
							// data, and errorMsg as the history URL.
							wb_knowledgecontent.loadDataWithBaseURL(
									blPPwKnowledge.getKnowledgecontent(),
									blPPwKnowledge.getKnowledgecontent(), "text/html",
									"utf-8", errorMsg);
							wb_knowledgecontent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						}
					}

					// Failures and cancellations are ignored, so the view keeps its previous
					// content.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onCancelled() {
					}
				});
	}
}

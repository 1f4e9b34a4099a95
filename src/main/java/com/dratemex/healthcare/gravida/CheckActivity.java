/*
 * Computes and shows the dates of thirteen prenatal check visits, and opens a tips screen for the
 * visit the user picks. onCreate gets a start date from the first shared DataList entry or from a
 * date string in the launching Intent, and stores it in year, month and days. riqi then writes
 * that date into chazhiAndTime, and time adds fixed day offsets (84 to 280, that is 12 to 40
 * weeks) to fill checkDays1–13 for the text views. A click on a visit row puts one Checks item,
 * holding its ordinal label and week number, into the shared CheckNeiList list, which
 * CheckNeiActivity reads when it starts.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.BlPPwCheckTime;
import com.dratemex.healthcare.model.Checks;
import com.dratemex.healthcare.model.Datas;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 类描述：产检计划
 */

public class CheckActivity extends Activity implements View.OnClickListener {
	/**
	 * tv_timeN shows the formatted date of visit N; it pairs with ln_chanjianN and checkDaysN.
	 */
	private TextView tv_time1;
	private TextView tv_time2;
	private TextView tv_time3;
	private TextView tv_time4;
	private TextView tv_time5;
	private TextView tv_time6;
	private TextView tv_time7;
	private TextView tv_time8;
	private TextView tv_time9;
	private TextView tv_time10;
	private TextView tv_time11;
	private TextView tv_time12;
	private TextView tv_time13;
	private LinearLayout ln_chanjian1;
	private LinearLayout ln_chanjian2;
	private LinearLayout ln_chanjian3;
	private LinearLayout ln_chanjian4;
	private LinearLayout ln_chanjian5;
	private LinearLayout ln_chanjian6;
	private LinearLayout ln_chanjian7;
	private LinearLayout ln_chanjian8;
	private LinearLayout ln_chanjian9;
	private LinearLayout ln_chanjian10;
	private LinearLayout ln_chanjian11;
	private LinearLayout ln_chanjian12;
	private LinearLayout ln_chanjian13;
	/**
	 * The static list that DataList.run() returns, shared across screens; onCreate reads only its
	 * first element, and only when the list is not empty.
	 */
	ArrayList<Datas> datasArrayList = DataList.run();
	Context context;
	/**
	 * Date string taken from the Intent by fromLast; it must start with a four-digit year, then
	 * one separator character, then month and day, as in "2016年3月5日".
	 */
	private String moci;
	private ImageView im_back;
	/**
	 * Base date for every visit date; riqi sets only year, month and day, so the time of day stays
	 * the one at creation.
	 */
	Calendar chazhiAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Output always has a two-digit month and day, e.g. 2016年03月05日, and uses the default locale.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			/**
			 * month holds a zero-based Calendar month; days can fall to zero or below in update,
			 * and Calendar's lenient mode rolls that back into the previous month.
			 */
			private int year; // 年
		    private int month; // 月
		    private int days; // 日
		    private String checkDays1;
		    private String checkDays2;
		    private String checkDays3;
		    private String checkDays4;
		    private String checkDays5;
		    private String checkDays6;
		    private String checkDays7;
		    private String checkDays8;
		    private String checkDays9;
		    private String checkDays10;
		    private String checkDays11;
		    private String checkDays12;
		    private String checkDays13;
		    /**
		     * One Checks instance serves every click, so after any click the list holds only this
		     * object with the latest label and weeks.
		     */
		    Checks checks=new Checks();
		    ArrayList<Checks> arrayList=CheckNeiList.run();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chanjian);
		context = this;
		init();
		im_back = (ImageView) findViewById(R.id.im_back);
		im_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty shared DataList means the start date comes from the Intent string; otherwise it
		// is derived from the first stored entry.
		if(datasArrayList.size()==0){
			fromLast();
		}else{
			update();
		}
		riqi();
		time();
		tv_time1.setText(checkDays1);
		tv_time2.setText(checkDays2);
		tv_time3.setText(checkDays3);
		tv_time4.setText(checkDays4);
		tv_time5.setText(checkDays5);
		tv_time6.setText(checkDays6);
		tv_time7.setText(checkDays7);
		tv_time8.setText(checkDays8);
		tv_time9.setText(checkDays9);
		tv_time10.setText(checkDays10);
		tv_time11.setText(checkDays11);
		tv_time12.setText(checkDays12);
		tv_time13.setText(checkDays13);
	}
	public void init() {
		tv_time1 = (TextView) findViewById(R.id.tv_time1);
		tv_time2 = (TextView) findViewById(R.id.tv_time2);
		tv_time3 = (TextView) findViewById(R.id.tv_time3);
		tv_time4 = (TextView) findViewById(R.id.tv_time4);
		tv_time5 = (TextView) findViewById(R.id.tv_time5);
		tv_time6 = (TextView) findViewById(R.id.tv_time6);
		tv_time7 = (TextView) findViewById(R.id.tv_time7);
		tv_time8 = (TextView) findViewById(R.id.tv_time8);
		tv_time9 = (TextView) findViewById(R.id.tv_time9);
		tv_time10 = (TextView) findViewById(R.id.tv_time10);
		tv_time11 = (TextView) findViewById(R.id.tv_time11);
		tv_time12 = (TextView) findViewById(R.id.tv_time12);
		tv_time13 = (TextView) findViewById(R.id.tv_time13);
		ln_chanjian1 = (LinearLayout) findViewById(R.id.ln_chanjian1);
		ln_chanjian1.setOnClickListener(this);
		ln_chanjian2 = (LinearLayout) findViewById(R.id.ln_chanjian2);
		ln_chanjian2.setOnClickListener(this);
		ln_chanjian3 = (LinearLayout) findViewById(R.id.ln_chanjian3);
		ln_chanjian3.setOnClickListener(this);
		ln_chanjian4 = (LinearLayout) findViewById(R.id.ln_chanjian4);
		ln_chanjian4.setOnClickListener(this);
		ln_chanjian5 = (LinearLayout) findViewById(R.id.ln_chanjian5);
		ln_chanjian5.setOnClickListener(this);
		ln_chanjian6 = (LinearLayout) findViewById(R.id.ln_chanjian6);
		ln_chanjian6.setOnClickListener(this);
		ln_chanjian7 = (LinearLayout) findViewById(R.id.ln_chanjian7);
		ln_chanjian7.setOnClickListener(this);
		ln_chanjian8 = (LinearLayout) findViewById(R.id.ln_chanjian8);
		ln_chanjian8.setOnClickListener(this);
		ln_chanjian9 = (LinearLayout) findViewById(R.id.ln_chanjian9);
		ln_chanjian9.setOnClickListener(this);
		ln_chanjian10 = (LinearLayout) findViewById(R.id.ln_chanjian10);
		ln_chanjian10.setOnClickListener(this);
		ln_chanjian11 = (LinearLayout) findViewById(R.id.ln_chanjian11);
		ln_chanjian11.setOnClickListener(this);
		ln_chanjian12 = (LinearLayout) findViewById(R.id.ln_chanjian12);
		ln_chanjian12.setOnClickListener(this);
		ln_chanjian13 = (LinearLayout) findViewById(R.id.ln_chanjian13);
		ln_chanjian13.setOnClickListener(this);
	}

	/**
	 * Each row click clears the shared list, sets the label (一 to 十三) and the week (12, 16, 20,
	 * 24, 28, 30, 32, 34, 36, 37, 38, 39, 40) on checks, adds it, and starts CheckNeiActivity,
	 * which reads element 0. Clearing first keeps the current choice at element 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_chanjian1:
			//将周数传到下一界面
			arrayList.clear();
			checks.setSmallTieshi("一");
			checks.setWeeks(12);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian2:
			arrayList.clear();
			checks.setSmallTieshi("二");
			checks.setWeeks(16);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian3:
			arrayList.clear();
			checks.setSmallTieshi("三");
			checks.setWeeks(20);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian4:
			arrayList.clear();
			checks.setSmallTieshi("四");
			checks.setWeeks(24);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian5:
			arrayList.clear();
			checks.setSmallTieshi("五");
			checks.setWeeks(28);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian6:
			arrayList.clear();
			checks.setSmallTieshi("六");
			checks.setWeeks(30);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian7:
			arrayList.clear();
			checks.setSmallTieshi("七");
			checks.setWeeks(32);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian8:
			arrayList.clear();
			checks.setSmallTieshi("八");
			checks.setWeeks(34);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian9:
			arrayList.clear();
			checks.setSmallTieshi("九");
			checks.setWeeks(36);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian10:
			arrayList.clear();
			checks.setSmallTieshi("十");
			checks.setWeeks(37);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian11:
			arrayList.clear();
			checks.setSmallTieshi("十一");
			checks.setWeeks(38);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian12:
			arrayList.clear();
			checks.setSmallTieshi("十二");
			checks.setWeeks(39);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		case R.id.ln_chanjian13:
			arrayList.clear();
			checks.setSmallTieshi("十三");
			checks.setWeeks(40);
			arrayList.add(checks);
			startActivity(new Intent(context,CheckNeiActivity.class));
			break;
		}
	}
	/**
	 * For getMonth() above 8, subtracts 9 from the month and keeps the year; otherwise adds 3 to
	 * the month and steps the year back by one; days always loses 7. Example: month 10, day 20,
	 * year 2016 gives month 1, day 13, year 2016; month 4 gives month 7 of 2015. The result goes
	 * into the zero-based Calendar.MONTH.
	 */
	public void update() {
		if(datasArrayList.get(0).getMonth()>8){
		month=datasArrayList.get(0).getMonth()-9;
		year=datasArrayList.get(0).getYear();
		days=datasArrayList.get(0).getDays()-7;
		}else{
		month=datasArrayList.get(0).getMonth()+3;
		year=datasArrayList.get(0).getYear()-1;
		days=datasArrayList.get(0).getDays()-7;
		}
	}
	/**
	 * Writes only these three fields. Lenient Calendar normalises a day of 0 or less; for example,
	 * day 0 becomes the last day of the month before.
	 */
	public void riqi() {
		// 根据产检建议传来进行设置
        chazhiAndTime.set(Calendar.YEAR,year);
        chazhiAndTime.set(Calendar.MONTH,month);
        chazhiAndTime.set(Calendar.DAY_OF_MONTH,days);
	}
	/**
	 * The "moci" extra wins when it is non-empty; otherwise the "last" extra is used.
	 */
	public void fromLast() {
		Intent intent = getIntent();
		if(!TextUtils.isEmpty(intent.getStringExtra("moci"))){
			moci=intent.getStringExtra("moci");
		}else{
			moci=intent.getStringExtra("last");
		}
		// Integer.parseInt throws NumberFormatException if the first four characters are not
		// digits.
		year=Integer.parseInt(moci.substring(0, 4));
		// Handles one- or two-digit month and day. "2016年3月5日" gives month 3 (Calendar month 2) and day 5.
		// "2016年03月15日" gives month 3 and day 15. Mixed forms such as "2016年3月15日" take the day
		// from positions 7–8.
		if(moci.substring(5, 7).contains("月")){
			month=Integer.parseInt(moci.substring(5, 6))-1;
			// With a one-digit month the day starts at index 7, and a 日 within indexes 7–8 marks a
			// one-digit day.
			if(moci.substring(7, 9).contains("日")){
			days=Integer.parseInt(moci.substring(7, 8));
			}else{
				days=Integer.parseInt(moci.substring(7, 9));
			}
		}else{
			month=Integer.parseInt(moci.substring(5, 7))-1;
			// With a two-digit month the day starts at index 8; "2016年03月5日" has "5日" there, which
			// gives day 5.
			if(moci.substring(8, 10).contains("日")){
			days=Integer.parseInt(moci.substring(8, 9));
			}else{
				days=Integer.parseInt(moci.substring(8, 10));
			}
		}
	}
	/**
	 * Each offset is 7 times the week that onClick sends for the same visit: 84 = 12×7 for visit
	 * 1, up to 280 = 40×7 for visit 13. extendDate returns a new Calendar, so chazhiAndTime stays
	 * unchanged.
	 */
	public void time() {
		// 将天数转化为时间差
        checkDays1=formatter.format(extendDate(chazhiAndTime, 84).getTime());
        checkDays2=formatter.format(extendDate(chazhiAndTime, 112).getTime());
        checkDays3=formatter.format(extendDate(chazhiAndTime, 140).getTime());
        checkDays4=formatter.format(extendDate(chazhiAndTime, 168).getTime());
        checkDays5=formatter.format(extendDate(chazhiAndTime, 196).getTime());
        checkDays6=formatter.format(extendDate(chazhiAndTime, 210).getTime());
        checkDays7=formatter.format(extendDate(chazhiAndTime, 224).getTime());
        checkDays8=formatter.format(extendDate(chazhiAndTime, 238).getTime());
        checkDays9=formatter.format(extendDate(chazhiAndTime, 252).getTime());
        checkDays10=formatter.format(extendDate(chazhiAndTime, 259).getTime());
        checkDays11=formatter.format(extendDate(chazhiAndTime, 266).getTime());
        checkDays12=formatter.format(extendDate(chazhiAndTime, 273).getTime());
        checkDays13=formatter.format(extendDate(chazhiAndTime, 280).getTime());
	}
	/**
	 * 多少天后到时间<br>
	 * 
	 * 例如 十天后什么时间
	 * 
	 * @param begCalendar
	 *            当前时间的Calendar
	 * @param extendedDate
	 *            要点增加的天数
	 * @return 增加天数后的Calendar
	 */
	public static Calendar extendDate(Calendar begCalendar,
			long extendedDate) {
		// Adds whole 24-hour blocks of milliseconds: 10 days adds 10 × 86,400,000 = 864,000,000
		// ms. Because extendedDate is a long, the product is computed as a long. The result uses
		// the default time zone.
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(begCalendar.getTimeInMillis()
				+ extendedDate * (60 * 60 * 24 * 1000));
		return endCalendar;
	}

	/**
	 * Posts an empty parameter string to the getAllPwchecktime endpoint. On a successful,
	 * non-empty reply it shows the raw reply in a long Toast and parses it with Gson into a
	 * BlPPwCheckTime; the other callbacks do nothing.
	 */
	public void post() {
		Utils.post(context, GlobalVar.httpUrl + "BlPPwCheckTime/getAllPwchecktime.html", "", new AsyncTaskInterface.OnHttpCallBack() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current,
								  boolean isUploading) {
			}

			@Override
			public void onSuccess(String result, Boolean success, String msg) {
				if (success) {
					if (!TextUtils.isEmpty(result)) {
						Toast.makeText(context, result, Toast.LENGTH_LONG).show();
						Gson gson = new Gson();
						Type type = new TypeToken<BlPPwCheckTime>() {
						}.getType();
						BlPPwCheckTime blPPwCheckTime = gson.fromJson(result, type);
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

/*
 * Holds a user's stored profile and birth date, read from the private "user_info" preferences, and
 * converts that date into pregnancy week and day counts. The constructor loads the id, name and
 * date string, and parses the date into calendar when it fits yyyy-MM-dd. Day counts run from 280
 * days before the start date to the end date and are clamped to 1..315. The static getTime
 * overloads split that count into weeks and days, and getTimeStr formats them. setDate followed by
 * save() persists a new date, and clear() wipes both the fields and the file.
 */
package com.dratemex.healthcare.gravida;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Pregnant {

	public static final String dateFormat = "yyyy-MM-dd";

	// save name
	public static final String birthDay = "birth_day";
	public static final String userName = "user_name";
	public static final String userInfo = "user_info";
	public static final String userID = "userId";
	public static final String parthword = "parthword";
	public String code;
	public String enquire;
	public String advice;
	public String score;
	public String tLong;
	public String name;
	public String uid;
	public String pwd;

	private SharedPreferences mPreferences;

	private Calendar calendar = Calendar.getInstance();
	// 简单日期格式化
	public SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
			Locale.getDefault());
	// 计算生育日期
	public String birth;

	private Context context;

	public Pregnant(Context context) {
		super();
		this.context = context;
		Date date = null;
		// -------------------读取用户信息
		mPreferences = context.getSharedPreferences(userInfo, Context.MODE_PRIVATE);
		this.uid = mPreferences.getString(userID, "");
		this.pwd = mPreferences.getString(parthword, "");
		this.name = mPreferences.getString(userName, "");
		this.birth = mPreferences.getString(birthDay, "");
		// With no stored date, calendar keeps the current time.
		if (this.birth != null && this.birth.length() > 0) {
			try {
				date = sdf.parse(birth);
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	public static int[] getTime(long startMillis, long endMillis) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(startMillis);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(endMillis);
		return getTime(start, end);
	}

	public static int[] getTime(Calendar start, Calendar end) {
		int days = BabyApplication.pregnant.getTimeInt(start, end);
		// Splits a day count into weeks and remaining days, e.g. 93 gives {13, 2}.
		return new int[] { days / 7, days % 7 };
	}

	public void clear() {
		birth = null;
		name = null;
		uid = null;
		pwd = null;
		// After clearing, calculations measure from now.
		calendar.setTimeInMillis(System.currentTimeMillis());
		// This clears the whole user_info file, not only the keys written by save().
		mPreferences.edit().clear().commit();
	}

	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * 得到怀孕天数
	 */
	public int getTimeInt() {
		Calendar c = Calendar.getInstance();
		return getTimeInt(calendar, c);
	}

	public int getTimeInt(Calendar date) {
		return getTimeInt(calendar, date);
	}

	public int getTimeInt(Calendar start, Calendar end) {
		// Counting starts 280 days before start, so an end equal to start gives 280 days, shown as
		// 40周0天.
		long startTime = start.getTimeInMillis() - 280 * 24 * 3600 * 1000l;
		// 两个时间相差的天数
		long time1 = end.getTimeInMillis() - startTime;
		int days = (int) (time1 / (24 * 3600l * 1000));
		// Counts of zero or less become 1, and counts above 315 are capped at 315.
		return days > 0 ? (days < 315 ? days : 315) : 1;
	}

	/**
	 * 获取怀孕时间文本
	 */
	public String getTimeStr() {
		Calendar c = Calendar.getInstance();
		return getTimeStr(calendar, c);
	}

	/**
	 * 获取怀孕时间文本
	 */
	public String getTimeStr(Calendar enddate) {
		return getTimeStr(calendar, enddate);
	}

	/***
	 * 
	 * 获取怀孕的时间
	 */
	public String getTimeStr(Calendar startdate, Calendar enddate) {
		int[] time = getTime(startdate, enddate);
		return time[0] + "周"
				+ time[1] + "天";
	}

	/**
	 * 保存用户信息
	 */
	public void save() {
		// ---------保存信息
		SharedPreferences.Editor edir = mPreferences.edit();
		edir.putString(Pregnant.birthDay, birth);
		edir.putString(Pregnant.userName, name);
		edir.putString(Pregnant.userID, uid);
		// The password is removed from storage rather than written, even though pwd was loaded.
		edir.remove(Pregnant.parthword);
		edir.commit();
	}

	/**
	 * 设置生育日期
	 */
	public void setDate(int year, int month, int day) {
		// Month is 0-based as in Calendar, and the time of day keeps its previous value.
		calendar.set(year, month, day);
		birth = sdf.format(calendar.getTime());
	}

}

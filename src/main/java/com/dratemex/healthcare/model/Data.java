/*
 * Blood pressure result read from an int frame, plus a url that callers set separately.
 */
package com.dratemex.healthcare.model;

import android.os.Parcel;

/**
 * 血压测量结果帧：FD FD FC 收缩压 舒张压 脉搏；
 * 另带 Jscript.saveDate/gatDate 使用的 url。
 */
public class Data extends IBean {
	private int sys;
	private int dia;
	private int pul;
	private String url;

	@Override
	public void analysis(int[] bs) {
		// Reads entries 3 to 5, after the three header values, so the array needs at least six
		// entries.
		sys = bs[3];
		dia = bs[4];
		pul = bs[5];
	}

	public int getSys() {
		return sys;
	}

	public int getDia() {
		return dia;
	}

	public int getPul() {
		return pul;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order sys, dia, pul, url, and any reader must read them back in the same
		// order.
		dest.writeInt(sys);
		dest.writeInt(dia);
		dest.writeInt(pul);
		dest.writeString(url);
	}
}

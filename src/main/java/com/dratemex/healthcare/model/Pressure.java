/*
 * Decodes a live pressure frame. analysis stores the fourth and fifth values, and both getters
 * combine them in the same way.
 */
package com.dratemex.healthcare.model;

import android.os.Parcel;

/**
 * 测量中的实时压力帧：FD FD FB 高字节 低字节，压力 = 高字节*256+低字节（mmHg）。
 */
public class Pressure extends IBean {
	private int pressureH;
	private int pressureL;

	@Override
	public void analysis(int[] bs) {
		pressureH = bs[3];
		pressureL = bs[4];
	}

	public int getPressure() {
		// For example, high 1 and low 44 give 1*256+44 = 300.
		return pressureH * 256 + pressureL;
	}

	public int getPressureHL() {
		return getPressure();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pressureH);
		dest.writeInt(pressureL);
	}
}

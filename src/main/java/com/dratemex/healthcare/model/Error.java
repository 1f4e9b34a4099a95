/*
 * Blood pressure error frame whose only value is the code at index 3 of the int array.
 */
package com.dratemex.healthcare.model;

import android.os.Parcel;

/**
 * 血压计错误帧：FD FD FD 错误码（1/2/3/5/12 测量不正确，11 电量低，14 血压计异常）。
 */
public class Error extends IBean {
	private int error;

	@Override
	public void analysis(int[] bs) {
		error = bs[3];
	}

	public int getError() {
		return error;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(error);
	}
}

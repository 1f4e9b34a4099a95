/*
 * Holds a status message code, filled either from a device message frame, where analysis takes
 * only the fourth value, or directly through the two-argument constructor. writeToParcel writes
 * the code first and the text second.
 */
package com.dratemex.healthcare.model;

import android.os.Parcel;

/**
 * 状态消息：来自血压计的消息帧（FD FD 06 消息码），或界面自己产生的连接状态（无帧头，
 * 消息码是 R.array.connect_state 的下标）。
 */
public class Msg extends IBean {
	private int msg_code;
	private String msg;

	public Msg() {
	}

	public Msg(int msg_code, String msg) {
		this.msg_code = msg_code;
		this.msg = msg;
	}

	@Override
	public void analysis(int[] bs) {
		msg_code = bs[3];
	}

	public int getMsg_code() {
		return msg_code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msg_code);
		dest.writeString(msg);
	}
}

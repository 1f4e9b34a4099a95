package com.dratemex.healthcare.model;

/**
 * 血压计数据帧的帧头：FD FD 之后的第三个字节是帧类型
 * （251 实时压力，252 测量结果，253 错误，6 消息）。
 */
public class Head {
	private int type;

	public void analysis(int[] values) {
		type = values[2];
	}

	public int getType() {
		return type;
	}
}

package com.dratemex.healthcare.util;

/**
 * 蓝牙数据帧的字节转换
 */
public class CodeFormat {

	/**
	 * 取 buf 的前 n 个字节，按无符号数（0..255）返回。
	 */
	public static int[] bytesToHexStringTwo(byte[] buf, int n) {
		int[] values = new int[n];
		for (int i = 0; i < n; i++) {
			values[i] = buf[i] & 0xFF;
		}
		return values;
	}
}

/*
 * Holds the point type that the curve views store in their lists and draw.
 */
package com.dratemex.healthcare.gravida;

/**
 * 胎心曲线的数据点
 */
public class Listener {

	/**
	 * 一个胎心率点；selfBeat 为 true 表示此处有胎动
	 */
	public static class TimeData {
		/**
		 * A value of zero or below breaks the drawn curve at this point.
		 */
		public int heartRate;
		public boolean selfBeat;

		public TimeData(int heartRate) {
			this.heartRate = heartRate;
		}
	}
}

/*
 * Holds one static helper that divides two doubles with decimal rounding.
 */
package com.dratemex.healthcare.util;

import java.math.BigDecimal;

/**
 * 字符串和数值的工具方法
 */
public class StringUtil {

	/**
	 * 精确除法，结果保留 scale 位小数（四舍五入）；除数为 0 时返回 0
	 */
	public static double division(double v1, double v2, int scale) {
		// A zero divisor, including -0.0, returns 0 instead of letting BigDecimal.divide throw
		// ArithmeticException.
		if (v2 == 0) {
			return 0;
		}
		// Double.toString keeps the printed decimal, so 1/8 at scale 2 is 0.125 rounded half up to
		// 0.13.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}

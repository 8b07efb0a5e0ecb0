/*
 * Float helpers that pass each operand through Float.toString into BigDecimal, so the math starts
 * from the shortest decimal that names the float rather than its binary expansion. The result is
 * then converted back to float, which can round again. div and round round HALF_UP at the given
 * scale, with a negative scale treated as 0.
 */
package com.android.views;

import java.math.BigDecimal;

public class Arithmetic {
	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */

	public static float add(float v1, float v2) {
		// NaN or infinite inputs give strings such as "NaN", which the BigDecimal constructor
		// rejects with NumberFormatException.
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		// Example: 87.5f and 0.1f become 87.5 and 0.1, summing to exactly 87.6 before being
		// narrowed back to the nearest float.
		return b1.add(b2).floatValue();
	}

	/**
	 * 提供精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */

	public static float sub(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.subtract(b2).floatValue();
	}

	/**
	 * 提供精确的乘法运算。
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @return 两个参数的积
	 */

	public static float mul(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.multiply(b2).floatValue();
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */

	public static float div(float v1, float v2, int scale) {
		if (scale < 0) {
			scale = 0;
		}
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));

		// A zero divisor throws ArithmeticException. Example: div(1, 3, 2) gives 0.33, and div(2,
		// 3, 2) rounds up to 0.67.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 提供精确的小数位四舍五入处理。
	 * 
	 * @param v
	 *            需要四舍五入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 四舍五入后的结果
	 */

	public static float round(float v, int scale) {
		if (scale < 0) {
			scale = 0;
		}
		BigDecimal b = new BigDecimal(Float.toString(v));
		BigDecimal one = new BigDecimal("1");
		// Dividing by one at the requested scale performs the rounding: round(2.345f, 2) starts
		// from "2.345" and rounds HALF_UP to 2.35.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}

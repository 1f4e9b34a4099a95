/*
 * Playback curve view whose spacing, step and last measured width are static. Every instance in
 * the process shares one setting, and the last setter call wins.
 */
package com.dratemex.healthcare.gravida;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 回放胎心曲线（录制后查看）：点间距和抽样比例由回放页面设定（静态，页面内唯一）
 */
public class MonitorTocoEcgViews extends EcgCurveView {
	public static int screenWidth;
	private static double wide = 1;
	private static int shujubili = 1;

	public MonitorTocoEcgViews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setWide(double pxPerPoint) {
		// No redraw is requested here, so the new spacing takes effect on the next invalidation.
		wide = pxPerPoint;
	}

	/** 1、2、4：每隔几个点画一个 */
	public static void setShujubili(int bili) {
		shujubili = bili;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenWidth = w;
	}

	@Override
	protected double pointWidth() {
		return wide;
	}

	@Override
	protected int step() {
		return shujubili;
	}
}

/*
 * Curve view whose point spacing and sampling step are per-instance fields that callers set. They
 * default to one pixel per point and every point drawn.
 */
package com.dratemex.healthcare.gravida;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 历史胎心曲线（从本地或服务器加载的记录）：点间距和抽样比例按控件设定
 */
public class HistoryView extends EcgCurveView {
	/**
	 * Shared by all instances. It holds the width of whichever HistoryView was sized last, and is
	 * 0 before any layout.
	 */
	public static int screenWidth;
	private double wide = 1;
	private int shujubili = 1;

	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWide(double pxPerPoint) {
		wide = pxPerPoint;
		postInvalidate();
	}

	/** 1、2、4：每隔几个点画一个 */
	public void setShujubili(int bili) {
		// No redraw is requested, so the new step shows at the next invalidation.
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

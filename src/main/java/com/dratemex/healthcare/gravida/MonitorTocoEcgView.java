/*
 * Live curve view that fits 360 points across its width and scrolls on each new point so the
 * newest one sits at the play line.
 */
package com.dratemex.healthcare.gravida;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 实时胎心曲线：每 500 毫秒一个点，一屏约 3 分钟，新点到达时曲线自动左移，最新的点在播放线处
 */
public class MonitorTocoEcgView extends EcgCurveView {

	public MonitorTocoEcgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected double pointWidth() {
		// Gives 120 points per third of the width, for example 3 pixels per point on a 1080-pixel
		// view.
		return getWidth() / 3.0 / 120;
	}

	@Override
	protected float lineX() {
		return getWidth() * 2 / 3f;
	}

	@Override
	public void addBeat(Listener.TimeData data) {
		super.addBeat(data);
		// Example: 11 points at 3 px give a scroll of 30, which puts point 10 at content x 750,
		// screen x 720, the play line.
		scrollEnd((int) (Math.max(0, dataList.size() - 1) * pointWidth()));
	}

	@Override
	public void clear() {
		super.clear();
		scrollEnd(0);
	}
}

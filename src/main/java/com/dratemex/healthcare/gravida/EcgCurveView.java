/*
 * Draws a scrolling fetal-heart-rate strip with a fixed grid and normal band, a polyline through
 * the points in dataList, movement markers and a vertical play line. Subclasses choose the pixel
 * spacing per point, the sampling step and the play-line position, and onDraw combines these with
 * the view's scroll offset. The UI thread reads dataList in onDraw, while addBeat, addSelfBeat and
 * clear may be called from other threads. All four lock the list object, and the three mutators
 * then use postInvalidate so that drawing happens on the UI thread.
 */
package com.dratemex.healthcare.gravida;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 胎心曲线控件的公共部分：网格（50-210 次/分，110-160 为正常范围）、曲线和胎动标记。
 * 第 i 个点画在 x = 播放线位置 + i * 点间距 处，控件横向滚动时播放线不动，滚到 x 即把第 x/点间距 个点移到播放线下。
 */
abstract class EcgCurveView extends View {
	/**
	 * rateY clamps rates outside [MIN_RATE, MAX_RATE], so such rates are drawn on the bottom or
	 * top edge.
	 */
	static final int MIN_RATE = 50;
	static final int MAX_RATE = 210;
	protected LinkedList<Listener.TimeData> dataList = new LinkedList<Listener.TimeData>();
	private final Paint gridPaint = new Paint();
	private final Paint bandPaint = new Paint();
	private final Paint curvePaint = new Paint();
	private final Paint markPaint = new Paint();
	private final Paint linePaint = new Paint();
	private final Paint textPaint = new Paint();

	EcgCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gridPaint.setColor(Color.parseColor("#C8E6C9"));
		bandPaint.setColor(Color.parseColor("#1A43A047"));
		curvePaint.setColor(Color.parseColor("#D81B60"));
		curvePaint.setStrokeWidth(3);
		curvePaint.setAntiAlias(true);
		markPaint.setColor(Color.parseColor("#1565C0"));
		markPaint.setAntiAlias(true);
		linePaint.setColor(Color.parseColor("#FB8C00"));
		linePaint.setStrokeWidth(3);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
	}

	/** 两点间的横向距离（像素） */
	protected abstract double pointWidth();

	/** 每隔几个点画一个（缩放时用） */
	protected int step() {
		return 1;
	}

	/** 播放线（当前点）在屏幕上的横坐标 */
	protected float lineX() {
		return getWidth() / 3f;
	}

	/**
	 * A null argument is ignored, so dataList is never null. The given list is kept as is, so
	 * later changes the caller makes to it appear on the next redraw.
	 */
	public void setDataList(LinkedList<Listener.TimeData> dataList) {
		if (dataList != null) {
			this.dataList = dataList;
		}
	}

	/**
	 * Appends under the list lock, and postInvalidate lets this be called from a non-UI thread.
	 */
	public void addBeat(Listener.TimeData data) {
		synchronized (dataList) {
			dataList.add(data);
		}
		postInvalidate();
	}

	/** 在最后一个点上标记胎动 */
	public void addSelfBeat() {
		// Flags the most recent point. On an empty list only the redraw is requested.
		synchronized (dataList) {
			if (!dataList.isEmpty()) {
				dataList.getLast().selfBeat = true;
			}
		}
		postInvalidate();
	}

	public void clear() {
		synchronized (dataList) {
			dataList.clear();
		}
		postInvalidate();
	}

	/**
	 * Maps a rate linearly onto the view height, with 50 at the bottom and 210 at the top. Example
	 * with height 320: rate 130 gives 320 - 80 * 320 / 160 = 160, the middle. Rate 30 is clamped
	 * to 50 and gives 320.
	 */
	protected float rateY(int rate) {
		int r = Math.max(MIN_RATE, Math.min(MAX_RATE, rate));
		return getHeight() - (r - MIN_RATE) * (float) getHeight() / (MAX_RATE - MIN_RATE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The band, grid and labels are drawn from scrollX across one view width, so they stay
		// still on screen while the curve scrolls.
		float left = getScrollX();
		float width = getWidth();
		canvas.drawRect(left, rateY(160), left + width, rateY(110), bandPaint);
		// Draws lines at 60, 80, ..., 200, eight in all, each labelled with its rate.
		for (int rate = MIN_RATE + 10; rate < MAX_RATE; rate += 20) {
			float y = rateY(rate);
			canvas.drawLine(left, y, left + width, y, gridPaint);
			canvas.drawText(String.valueOf(rate), left + 2, y - 2, textPaint);
		}
		double wide = pointWidth();
		int step = Math.max(1, step());
		float originX = lineX();
		synchronized (dataList) {
			float lastX = 0, lastY = 0;
			int i = 0;
			boolean first = true;
			for (Listener.TimeData data : dataList) {
				// x is in content coordinates, so with a scroll of s pixels point i appears on
				// screen at originX + i * wide - s.
				float x = (float) (originX + i * wide);
				// Markers are drawn for every point, including those skipped by the sampling step.
				if (data.selfBeat) {
					canvas.drawCircle(x, getHeight() - 12, 8, markPaint);
				}
				// Only every step-th point joins the curve. With step 2, points 0, 2, 4 and so on
				// are connected and the rest are skipped.
				if (i % step == 0) {
					float y = rateY(data.heartRate);
					// A rate of zero or below breaks the curve: no line is drawn to it, and
					// because first becomes true, no line is drawn from it to the next sampled
					// point.
					if (!first && data.heartRate > 0) {
						canvas.drawLine(lastX, lastY, x, y, curvePaint);
					}
					lastX = x;
					lastY = y;
					first = data.heartRate <= 0;
				}
				i++;
			}
		}
		// The play line is offset by scrollX so it stays at lineX on screen.
		canvas.drawLine(left + originX, 0, left + originX, getHeight(), linePaint);
	}

	/** 横向平滑滚动（此处直接滚动） */
	public void smoothScrollBy(int dx, int dy) {
		scrollBy(dx, dy);
	}

	/** 把播放线移到横坐标 x 处的点上（可在子线程调用） */
	public void scrollEnd(final int x) {
		post(new Runnable() {
			@Override
			public void run() {
				// scrollTo sets an absolute offset, so x is the content position to bring under
				// the play line, not a delta.
				scrollTo(x, 0);
			}
		});
	}
}

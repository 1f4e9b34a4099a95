/*
 * A builder for an endless pulse. with stores the view, after sets the duration, and start plays
 * scaleX and scaleY together from 1 to 1.2 and back. Each start makes a new AnimatorSet that is
 * not kept anywhere.
 */
package com.dratemex.healthcare.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 心跳动画：控件按节拍放大、缩回，一直重复。
 * 用法：HeartBeatAnimationUtil.with(view).after(400).start();
 */
public class HeartBeatAnimationUtil {
	private View view;
	private long duration = 500;

	private HeartBeatAnimationUtil(View view) {
		this.view = view;
	}

	public static HeartBeatAnimationUtil with(View view) {
		return new HeartBeatAnimationUtil(view);
	}

	/** 每一跳用时（毫秒） */
	public HeartBeatAnimationUtil after(long ms) {
		this.duration = ms;
		return this;
	}

	public void start() {
		ObjectAnimator x = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f);
		ObjectAnimator y = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f);
		x.setRepeatCount(ValueAnimator.INFINITE);
		y.setRepeatCount(ValueAnimator.INFINITE);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(x, y);
		// The set's duration applies to both animators, so one beat lasts that many milliseconds,
		// 500 by default.
		set.setDuration(duration);
		set.start();
	}
}

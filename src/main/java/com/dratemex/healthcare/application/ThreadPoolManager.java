/*
 * Lazily created singleton that hands every caller the same two-thread scheduled executor.
 * getInstance is synchronized, so concurrent first calls still create a single instance.
 */
package com.dratemex.healthcare.application;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程池管理：全局共用的定时任务线程池
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(2);

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public ScheduledExecutorService getScheduledExcutorService() {
		return scheduledExecutorService;
	}
}

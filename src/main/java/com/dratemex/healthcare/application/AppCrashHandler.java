/*
 * Singleton crash handler: it writes each uncaught exception's stack trace to a timestamped file
 * under files/crash, then forwards the exception to the handler saved by init. init must run
 * before any crash, because uncaughtException reads mContext. This class never installs itself as
 * the default handler; that call is made outside it.
 */
package com.dratemex.healthcare.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常处理: 把未捕获的异常写入日志文件 (files/crash/), 再交给系统默认处理
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
	private static AppCrashHandler instance = new AppCrashHandler();
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppCrashHandler() {
	}

	public static AppCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Captures the handler that is default at this moment; every crash is forwarded to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Second resolution gives names of the form crash-yyyyMMdd_HHmmss.log.
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("AppCrashHandler", "写入崩溃日志失败", e);
		}
		// Runs after the write attempt whether or not it succeeded, since write errors are only
		// logged above.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

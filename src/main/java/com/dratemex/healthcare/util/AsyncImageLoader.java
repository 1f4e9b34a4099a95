/*
 * Loads Drawables from URLs with a per-instance soft-reference cache. loadDrawable either returns
 * a live cached drawable, or returns null and starts a thread. That thread downloads the image,
 * then caches it and calls the callback in one main-thread post.
 */
package com.dratemex.healthcare.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已缓存的直接返回，否则在后台线程下载，完成后在主线程回调
 */
public class AsyncImageLoader {
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader() {
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// The cache is written only inside the main-thread post. Calls made before a download
		// completes miss the cache, and each of them starts another download.
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, whether network or decode, is swallowed and gives null, which ends the
			// thread without a callback.
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}

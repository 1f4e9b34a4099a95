/*
 * Loads network images for ImageViews, using a static soft-reference cache keyed by URL that every
 * loader instance shares. loadBitmap either returns a cached bitmap at once, or returns null and
 * starts a thread that downloads, decodes and caches the image. That thread then posts the
 * callback on the main thread.
 */
package com.dratemex.healthcare.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片, 内存缓存 (软引用)
 */
public class AsyncBitmapLoader {
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 已缓存时直接返回图片, 否则返回 null, 下载完成后在主线程回调
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		// The cache is static and written from download threads, so both reads and writes lock on
		// it.
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(imageURL).openConnection();
					connection.setConnectTimeout(10000);
					InputStream in = connection.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that fails to decode gives null. In that case nothing is cached and
					// the callback is never called, the same as for any exception caught below.
					if (bitmap == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return null;
	}

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}

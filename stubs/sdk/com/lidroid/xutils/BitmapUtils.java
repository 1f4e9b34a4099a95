/*
 * Stand-in for xUtils 2's BitmapUtils, written for this project: display loads the image from its URL (or
 * file path) on a background thread and sets it on the ImageView on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
    }

    public void display(final ImageView container, final String uri) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                if (bitmap != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            container.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap load(String uri) {
        try {
            if (uri.startsWith("http")) {
                InputStream in = new URL(uri).openStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            return BitmapFactory.decodeFile(uri);
        } catch (Exception e) {
            return null;
        }
    }
}

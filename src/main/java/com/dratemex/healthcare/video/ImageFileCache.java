/*
 * Stores and reads cover bitmaps as PNG files on external storage. Each file is named by the hex
 * hashCode of its image URL.
 */
package com.dratemex.healthcare.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频封面图片的文件缓存（外部存储 dratemex/videocache，按图片地址命名）
 */
public class ImageFileCache {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "dratemex/videocache");

    /** 缓存中的图片，没有时为null */
    public Bitmap getImage(String url) {
        File file = file(url);
        // A missing file returns null. decodeFile can also return null for a file it cannot
        // decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void saveBitmap(Bitmap bitmap, String url) {
        // A null bitmap, or a folder that neither exists nor can be created, skips saving without
        // any report.
        if (bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(file(url));
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File file(String url) {
        // URLs with equal hashCode share one file. For example, a hashCode of -1 gives
        // ffffffff.png.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }
}

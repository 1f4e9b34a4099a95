/*
 * Stands in for the phone's camera behind the QR scanner (com.dratemex.zxing.activity.CaptureActivity): instead of a
 * preview it hands the scanner one picture, either the one set with setFrame (tests) or the image file named by the
 * system property camera.image (the app runner). No picture means the camera sees nothing.
 */
package com.dratemex.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CameraManager {

    private static Bitmap frame;

    /** The picture the camera will show from now on (null: nothing in front of the camera). */
    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    /** The picture in front of the camera, or null. */
    public static Bitmap takePicture() {
        if (frame != null) {
            return frame;
        }
        String path = System.getProperty("camera.image");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}

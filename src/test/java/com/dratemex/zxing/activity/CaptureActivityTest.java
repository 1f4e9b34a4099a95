package com.dratemex.zxing.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.QRUtil;
import com.dratemex.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @After
    public void clearCamera() {
        CameraManager.setFrame(null);
    }

    /** A8: a QR code made by QRUtil (with the logo) in front of the camera comes back as extra "result". */
    @Test
    public void decodesTheQrCodeAndReturnsItsText() throws Exception {
        String text = "http://127.0.0.1/imessage/doctor?id=blys42&名=张三";
        Bitmap logo = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.icon);
        CameraManager.setFrame(QRUtil.createQRCode(text, logo, 400));

        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(text, shadow.getResultIntent().getExtras().getString("result"));
    }

    /** No code in the picture: the scanner stays open, says so, and returns nothing. */
    @Test
    public void aPictureWithoutACodeKeepsScanning() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        CameraManager.setFrame(blank);

        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.capture_not_found),
                ((TextView) activity.findViewById(R.id.tv_scan_hint)).getText().toString());
        activity.findViewById(R.id.ib_back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

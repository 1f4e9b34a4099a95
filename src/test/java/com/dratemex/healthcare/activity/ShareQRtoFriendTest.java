/*
 * One Robolectric test opens ShareQRtoFriend for user 1001 and decodes the bitmap in the QR image
 * view with CaptureActivity.decode. It then presses the share and back buttons. The decoded text
 * must carry the invite code built from the user id together with an acrCode parameter. The shared
 * text, by contrast, is the invite address ending at the invite code.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dratemex.healthcare.R;
import com.dratemex.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareQRtoFriendTest {

    /** C11: the QR code holds the invite address (with acrCode); sharing sends the plain one. */
    @Test
    public void showsTheInviteQrAndShares() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareQRtoFriend.class).putExtra("userId", "1001");
        ShareQRtoFriend activity = Robolectric.buildActivity(ShareQRtoFriend.class, intent).setup().get();

        ImageView qr = (ImageView) activity.findViewById(R.id.qrcode_img);
        // The cast requires the view to hold a BitmapDrawable; any other drawable fails the test
        // with ClassCastException.
        String scanned = CaptureActivity.decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The scanned text is passed as the assertion message, so a failure prints what was
        // decoded.
        assertTrue(scanned, scanned.contains("inviteCode=BL_1001") && scanned.contains("acrCode=null"));

        activity.findViewById(R.id.tv_share).performClick();
        // Sharing goes through a chooser; the text sits in the send intent wrapped under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/jumpInviteFriend.html?inviteCode=BL_1001"));

        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

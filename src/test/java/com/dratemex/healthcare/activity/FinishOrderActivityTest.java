/*
 * Walks FinishOrderActivity from an unrated attempt to a finished service. confirm presses the
 * finish button, accepts the latest alert dialog and idles the main looper, and the test calls it
 * once without and once with a rating. The intent carries the doctor, patient, hospital and
 * service ids. The hospital code reappears in the online-doctors URL that opens at the end.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RatingBar;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinishOrderActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Presses finish, then the positive button of the dialog that the press shows. Idling the main
     * looper runs what the click posted before the caller checks toasts.
     */
    private static void confirm(FinishOrderActivity activity) {
        activity.findViewById(R.id.bt_finishorder_finish).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** D9: a rating is required; then the service ends and the online doctors page opens. */
    @Test
    public void rateThenFinish() {
        // Only user_id is set on the logged-in user.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishOrderActivity.class)
                .putExtra("docName", "王医生").putExtra("doctorId", "DOC1").putExtra("patientId", "P1001")
                .putExtra("hospitalCode", "H001").putExtra("patientServiceId", "S1");
        final FinishOrderActivity activity = Robolectric.buildActivity(FinishOrderActivity.class, intent).setup().get();
        confirm(activity);
        assertEquals("请先为本次服务评分", ShadowToast.getTextOfLatestToast());
        // Without a rating, confirming only shows the warning toast and the screen stays open.
        assertFalse(activity.isFinishing());

        ((RatingBar) activity.findViewById(R.id.rb_finishorder_pingjia)).setRating(4);
        confirm(activity);
        // Finishing waits on the server's answer, so it is polled for.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 10000));
        assertEquals("您已成功结束本次服务", ShadowToast.getTextOfLatestToast());
        // The hospitalCode extra H001 becomes the hospitalCode parameter of the page that opens
        // next.
        assertEquals(GlobalVar.httpUrl + "onlineDoctor/getOnlineDoctors.html?hospitalCode=H001",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }
}

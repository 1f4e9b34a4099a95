/*
 * Robolectric tests for the recharge entry screen, which finds a patient by card number and name
 * before moving on. The card and name come from SharedPreferencesUtils, a scan result can replace
 * the card, and the alipay button sends the pair to the server. A mismatch is reported by toast
 * once the server replies. An empty name is rejected at once with the recharge_error string. A
 * matching pair starts RechargeDetailActivity with the Patient found.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.Patient;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.zxing.activity.CaptureActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** D7: the stored card is prefilled, a scan replaces it, and only a card matching the name goes on to the detail. */
    @Test
    public void findsThePatientByCardAndName() {
        // This must be stored before the activity is built, because the fields are filled when the
        // screen opens.
        SharedPreferencesUtils.setPatientInfo(RuntimeEnvironment.getApplication(), "C10001", "张三");
        final RechargeActivity activity = Robolectric.setupActivity(RechargeActivity.class);
        EditText card = (EditText) activity.findViewById(R.id.et_recharge_cardnum);
        EditText name = (EditText) activity.findViewById(R.id.et_recharge_username);
        assertEquals("C10001", card.getText().toString());
        assertEquals("张三", name.getText().toString());

        activity.findViewById(R.id.ra_scanCard).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands back the scan screen's result as if it returned RESULT_OK with the card in the
        // "result" extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "C99999"));
        assertEquals("C99999", card.getText().toString());

        activity.findViewById(R.id.bt_recharge_alipay).performClick();
        // The card C99999 does not belong to that name, and that is only known after the server
        // answers, so the toast is polled.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "就诊卡号与姓名不符".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));

        name.setText("");
        activity.findViewById(R.id.bt_recharge_alipay).performClick();
        // No wait is needed here because an empty name is refused before any request, so the toast
        // is already set.
        assertEquals(activity.getString(R.string.recharge_error), ShadowToast.getTextOfLatestToast());

        card.setText("C10001");
        name.setText("张三");
        activity.findViewById(R.id.bt_recharge_alipay).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000));
        assertEquals(RechargeDetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The Patient object from the server reply travels as a serializable extra, and its
        // outpatient id is OP1001.
        assertEquals("OP1001", ((Patient) next[0].getSerializableExtra("patient")).getHisOutPatId());
    }
}

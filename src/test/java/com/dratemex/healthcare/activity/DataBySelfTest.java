/*
 * Opens DataBySelf for user 1001 and follows its first two rows into BloodPic and Step, each built
 * from the intent DataBySelf started. Each screen must then list the reading the server holds for
 * that type. rows builds every row of a list and reads its tv_record_value until one equals the
 * expected text. It polls because the readings load after setup.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataBySelfTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Returns what Host.await reports for the condition. The condition is false while the adapter
     * is still null, and true once any row's tv_record_value equals text exactly.
     */
    private static boolean rows(final ListView list, final String text) {
        return Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (list.getAdapter() == null) {
                    return false;
                }
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (((TextView) row.findViewById(R.id.tv_record_value)).getText().toString().equals(text)) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
    }

    /** As the bridge's jumpPatientMessageZiCeList() opens it: a pressure row opens BloodPic, a steps row Step. */
    @Test
    public void rowsOpenTheReadingsOfTheirType() {
        // Only user_id is set; the other Users fields stay at Gson's defaults.
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
        final DataBySelf screen = Robolectric.buildActivity(DataBySelf.class,
                new Intent(RuntimeEnvironment.getApplication(), DataBySelf.class)).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_dataBySelf);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two rows must have loaded, because positions 0 and 1 are clicked below.
                return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
            }
        }, 10000));

        // A null view is enough here because only the position is used; position 0 must lead to
        // BloodPic.
        list.performItemClick(null, 0, 0);
        Intent pressure = shadowOf(screen).getNextStartedActivity();
        assertEquals(BloodPic.class.getName(), pressure.getComponent().getClassName());
        // Built from the very intent DataBySelf started, so whatever extras it put there must be
        // enough for BloodPic to load its readings.
        BloodPic readings = Robolectric.buildActivity(BloodPic.class, pressure).setup().get();
        assertTrue(rows((ListView) readings.findViewById(R.id.lv_records), "138/86 mmHg  心率 72"));

        // Position 1 must lead to Step, which is checked the same way with its own reading text.
        list.performItemClick(null, 1, 1);
        Intent steps = shadowOf(screen).getNextStartedActivity();
        assertEquals(Step.class.getName(), steps.getComponent().getClassName());
        Step stepScreen = Robolectric.buildActivity(Step.class, steps).setup().get();
        assertTrue(rows((ListView) stepScreen.findViewById(R.id.lv_records), "8630步"));
    }
}

/*
 * Exercises the screen that shows one unpaid bill before payment. Each test builds the activity
 * from an intent that carries a one-item bill list and a page URL. A drug bill then lists
 * drugstores from the server and hands the chosen one to the pay-method screen. A lab bill instead
 * loads its page in a WebView and pays through a button. The bill helper and the two JSON fixtures
 * are reused by PayMethodActivityTest.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.DrugFirmInfo;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotPayShowActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /**
     * Parses one bill with Gson and wraps it in an ArrayList, the Serializable list type that the
     * patientPays_checked extra is passed as.
     */
    static ArrayList<PatientPay> bill(String json) {
        ArrayList<PatientPay> pays = new ArrayList<PatientPay>();
        pays.add(new Gson().fromJson(json, PatientPay.class));
        return pays;
    }

    /**
     * A drug bill priced 36.5 and a lab bill priced .5. PayMethodActivityTest expects the latter
     * to read 0.5元, so the fixtures also exercise price formatting.
     */
    static final String DRUG = "{\"id\":\"D1001\",\"type\":\"drug\",\"title\":\"处方单\",\"price\":\"36.5\",\"userPatientId\":\"UP1001\",\"patientId\":\"P1001\"}";
    static final String LIS = "{\"id\":\"L2001\",\"type\":\"lis\",\"title\":\"检验单\",\"content\":\"血常规\",\"price\":\".5\",\"patientId\":\"P1001\"}";

    /** D2: a drug bill lists its drugstores; picking one opens the pay method, whose success closes this screen too. */
    @Test
    public void drugBillListsStoresAndPassesSuccessOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotPayShowActivity.class)
                .putExtra("patientPays_checked", bill(DRUG)).putExtra("url", GlobalVar.httpUrl + "drugPlatForm/getDrugById.html");
        NotPayShowActivity activity = Robolectric.buildActivity(NotPayShowActivity.class, intent).setup().get();
        // A drug bill is paid by choosing a store, so the pay button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.bt_pay).getVisibility());
        // Reads the private field lv_srugStores by reflection and waits until the server's stores
        // fill it.
        ListView stores = PayActivityTest.filled(activity, "lv_srugStores");
        assertTrue(Host.visibleTexts(stores.getChildAt(0)).contains("36.50元"));

        // Choosing row 1's store starts the pay-method screen for result with request code 2048,
        // passing that store as drugFirmInfo.
        stores.getChildAt(1).findViewById(R.id.ll_drugStore).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayMethodActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(2048, next.requestCode);
        assertEquals("仁心药店", ((DrugFirmInfo) next.intent.getSerializableExtra("drugFirmInfo")).getDrugFirmName());

        // Result code 2046 is what PayMethodActivity sets after a successful payment. Feeding it
        // back must finish this screen and pass the same code up to its caller.
        shadowOf(activity).receiveResult(next.intent, 2046, null);
        assertTrue(activity.isFinishing());
        assertEquals(2046, shadowOf(activity).getResultCode());
    }

    /** A lab bill shows its page and a pay button that opens the pay method. */
    @Test
    public void labBillPayButtonOpensPayMethod() {
        // The hospitalCode parameter is left empty, and the WebView must load exactly this string.
        String url = GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=L2001&hospitalCode=";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotPayShowActivity.class)
                .putExtra("patientPays_checked", bill(LIS)).putExtra("url", url);
        NotPayShowActivity activity = Robolectric.buildActivity(NotPayShowActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // A lab bill has no drugstores, so the store list is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.lv_srugStores).getVisibility());

        activity.findViewById(R.id.bt_pay).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayMethodActivity.class.getName(), next.intent.getComponent().getClassName());
        // The pay method receives the same bill list, recognised by the id L2001.
        assertEquals("L2001", ((ArrayList<PatientPay>) next.intent.getSerializableExtra("patientPays_checked")).get(0).getId());
    }
}

/*
 * Covers the pay-method screen, which takes the checked bills and, for drug bills, the chosen
 * drugstore. It lists each bill's drugs from the server and offers online payment or cash on
 * delivery. open() builds the screen from a bill JSON and an optional store JSON, and fetch()
 * reads the server's answer directly to check what a payment left behind. The tests poll until the
 * drug adapters are set before reading rows. The last two tests drive the screen with several
 * bills, and the drug adapter on its own, to check row contents and reuse.
 */
package com.dratemex.healthcare.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.adapter.PaymethodDrugAdapter;
import com.dratemex.healthcare.model.HisDrug;
import com.dratemex.healthcare.model.DrugFirmInfo;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayMethodActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** What the server answers at the path under httpUrl. */
    static String fetch(String path) throws Exception {
        // The URL is built from httpUrl at call time, so it follows any address that answering()
        // has swapped in.
        InputStream in = new URL(GlobalVar.httpUrl + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded as
        // UTF-8 only once all are read, so a multi-byte character split between two reads stays
        // intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static PayMethodActivity open(String bill, String firm) {
        // A null firm puts a null drugFirmInfo extra, as for a lab bill, which has no drugstore.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class)
                .putExtra("patientPays_checked", NotPayShowActivityTest.bill(bill))
                .putExtra("drugFirmInfo", firm == null ? null : new Gson().fromJson(firm, DrugFirmInfo.class));
        return Robolectric.buildActivity(PayMethodActivity.class, intent).setup().get();
    }

    static String text(PayMethodActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** D3: cash on delivery needs phone and address; the order is taken, the bill reads back 货到付款 and stays unpaid. */
    @Test
    public void cashOnDeliveryWithAddress() throws Exception {
        // Bill D1002 belongs to patient P1002, and store F01 has a total of 8.00 and an address on
        // file.
        final PayMethodActivity activity = open("{\"id\":\"D1002\",\"type\":\"drug\",\"title\":\"处方单\",\"patientId\":\"P1002\"}",
                "{\"drugFirmId\":\"F01\",\"drugFirmName\":\"康民大药房\",\"totalPrice\":\"8.00\",\"address\":\"中山路18号\"}");
        final ListView drugs = (ListView) activity.findViewById(R.id.lv_payMethod);
        // A non-null adapter on lv_payMethod means the bill's drugs have loaded.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drugs.getAdapter() != null;
            }
        }, 10000));
        assertEquals("8.00元", text(activity, R.id.tv_item_paymethod_price));
        // This store offers delivery, so the delivery section is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_paymethod_ishide).getVisibility());
        // After cb_issendbyself is clicked, paying on delivery with the phone and address empty
        // must only warn.
        activity.findViewById(R.id.cb_issendbyself).performClick();
        activity.findViewById(R.id.bt_paymethod_afterpay).performClick();
        assertEquals("收货信息不完整", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_paymethod_phone)).setText("13800000002");
        ((EditText) activity.findViewById(R.id.et_paymethod_address)).setText("人民路1号");
        activity.findViewById(R.id.bt_paymethod_afterpay).performClick();
        // The order goes to the server. The screen then finishes with result code 2046, the code
        // NotPayShowActivity passes on.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 10000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2046, shadowOf(activity).getResultCode());
        // The server must still list D1002 as unpaid for user 1002, now marked for cash on
        // delivery.
        String unpaid = fetch("patientPay/findDrugUnpayById.html?userId=1002");
        assertTrue(unpaid.contains("D1002") && unpaid.contains("货到付款"));
    }

    /** A drugstore with a drug out of stock blocks both payments and offers no delivery. */
    @Test
    public void noStockBlocksPayment() {
        // Store F02 lacks a drug of bill D1001, yet its total of 12.00 is still shown.
        final PayMethodActivity activity = open(NotPayShowActivityTest.DRUG,
                "{\"drugFirmId\":\"F02\",\"drugFirmName\":\"仁心药店\",\"totalPrice\":\"12.00\"}");
        final ListView drugs = (ListView) activity.findViewById(R.id.lv_payMethod);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return drugs.getAdapter() != null;
            }
        }, 10000));
        // populateItems builds the rows so the first drug's out-of-stock text can be read.
        shadowOf(drugs).populateItems();
        assertTrue(Host.visibleTexts(drugs.getChildAt(0)).contains("无库存"));
        assertEquals("12.00元", text(activity, R.id.tv_item_paymethod_price));
        // No delivery section is offered for this store.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_paymethod_ishide).getVisibility());

        activity.findViewById(R.id.bt_paymethod_alipay).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("无库存"));
        // Lets pending work settle, so a payment screen started late would still be caught by the
        // null check.
        Host.settle(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** D3/D4: a lab bill goes to the Alipay cashier page, which refuses; the bill stays unpaid and nothing reports success. */
    @Test
    public void alipayIsRefusedAndBillStaysUnpaid() throws Exception {
        // A lab bill has no store. Its price .5 must read as 0.5元, and its content comes from the
        // bill itself.
        final PayMethodActivity activity = open(NotPayShowActivityTest.LIS, null);
        assertEquals("0.5元", text(activity, R.id.tv_item_paymethod_price));
        assertEquals("血常规", text(activity, R.id.tv_item_paymethod_content));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_paymethod_ishide).getVisibility());

        activity.findViewById(R.id.bt_paymethod_alipay).performClick();
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Online payment first asks the server, so the cashier start is polled. Each poll consumes
        // one started intent, so the found one is kept in next[0].
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivityForResult();
                return next[0] != null;
            }
        }, 10000));
        // Request code 1024 marks the cashier start.
        assertEquals(1024, next[0].requestCode);
        PayWebViewActivity cashier = Robolectric.buildActivity(PayWebViewActivity.class, next[0].intent).setup().get();
        android.webkit.WebView wv = (android.webkit.WebView) cashier.findViewById(R.id.wv);
        // The cashier page is loaded from data that reports the payment service as unavailable.
        assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("支付服务不可用"));
        String alipayPage = "https://mclient.alipay.com/h5/cashierPay.htm?id=1";
        // A cashier-page URL must load inside the WebView.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, alipayPage);
        assertEquals(alipayPage, shadowOf(wv).getLastLoadedUrl());
        // Any other URL must leave the WebView on the cashier page and go to a started activity
        // that has that URL as its data.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/");
        assertEquals("http://other.example/", shadowOf(cashier).getNextStartedActivity().getDataString());
        assertEquals(alipayPage, shadowOf(wv).getLastLoadedUrl());
        ((PayWebViewActivity.MyJavaScriptInterface) shadowOf(wv).getJavascriptInterface("hu")).abort();
        assertTrue(cashier.isFinishing());
        assertFalse(activity.isFinishing());
        // The server still lists L2001 among user 1001's unpaid bills.
        assertTrue(fetch("patientPay/findDrugUnpayById.html?userId=1001").contains("L2001"));
    }

    /** Each checked bill has its own row: drug orders their own drugs and sum, a lab bill its title, content and price. */
    @Test
    public void eachBillHasItsOwnRow() {
        // Two drug bills and a lab bill, in that order; their rows appear in ll_paymethod_listview
        // in the same order.
        ArrayList<PatientPay> bills = NotPayShowActivityTest.bill(NotPayShowActivityTest.DRUG);
        bills.addAll(NotPayShowActivityTest.bill("{\"id\":\"D1002\",\"type\":\"drug\",\"title\":\"处方单\",\"patientId\":\"P1002\"}"));
        bills.addAll(NotPayShowActivityTest.bill(NotPayShowActivityTest.LIS));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayMethodActivity.class).putExtra("patientPays_checked", bills)
                .putExtra("drugFirmInfo", new Gson().fromJson("{\"drugFirmId\":\"F01\",\"drugFirmName\":\"康民大药房\",\"totalPrice\":\"36.50\"}", DrugFirmInfo.class));
        PayMethodActivity activity = Robolectric.buildActivity(PayMethodActivity.class, intent).setup().get();
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ll_paymethod_listview);
        // Only the two drug rows load from the server, so only their adapters are waited for.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) rows.getChildAt(0).findViewById(R.id.lv_payMethod)).getAdapter() != null
                        && ((ListView) rows.getChildAt(1).findViewById(R.id.lv_payMethod)).getAdapter() != null;
            }
        }, 10000));
        // The store total is 36.50, yet the second drug row must show 8.00, so each drug row shows
        // its own bill's sum and not the store total.
        assertEquals("36.50元", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_paymethod_price)).getText().toString());
        assertEquals("8.00元", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_item_paymethod_price)).getText().toString());
        // The lab row shows its own block with title and price instead of a drug list.
        View lab = rows.getChildAt(2);
        assertEquals(View.VISIBLE, lab.findViewById(R.id.ll_payMethod).getVisibility());
        assertEquals("检验单", ((TextView) lab.findViewById(R.id.tv_item_paymethod_title)).getText().toString());
        assertEquals("0.5元", ((TextView) lab.findViewById(R.id.tv_item_paymethod_price)).getText().toString());
    }

    /** A reused drug row shows only its own drug: dark again after a missing drug, blank for a drug without a name. */
    @Test
    public void aReusedDrugRowShowsOnlyItsOwnDrug() {
        // The first drug is out of stock with an empty price. The second is in stock at 12.00, and
        // the third has an empty name and no other fields.
        List<HisDrug> drugs = new Gson().fromJson("[{\"drugName\":\"阿莫西林胶囊\",\"totalPrice\":\"\",\"noDrugTip\":\"无库存\"},"
                + "{\"drugName\":\"布洛芬缓释胶囊\",\"totalPrice\":\"12.00\",\"noDrugTip\":\"\"},{\"drugName\":\"\"}]",
                new TypeToken<List<HisDrug>>() {}.getType());
        PaymethodDrugAdapter adapter = new PaymethodDrugAdapter(RuntimeEnvironment.getApplication(), drugs);
        // Row 0 is inflated and then reused for rows 1 and 2, as a ListView would recycle it; no
        // parent is passed.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        TextView name = (TextView) row.findViewById(R.id.tv_paymethodDrugName);
        // After the out-of-stock drug, row 1 must have both texts back in the black_dark colour.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.black_dark), name.getCurrentTextColor());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.black_dark),
                ((TextView) row.findViewById(R.id.tv_paymethodDrugPrice)).getCurrentTextColor());

        adapter.getView(2, row, null);
        // A drug with an empty name and no price must clear the texts left by the previous drug.
        assertEquals("", name.getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_paymethodDrugPrice)).getText().toString());
    }
}

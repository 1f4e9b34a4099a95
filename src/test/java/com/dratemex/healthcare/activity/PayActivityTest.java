/*
 * Exercises the bill list screen, which shows unpaid and paid bills on two pages of a ViewPager,
 * and provides helpers that other activity tests reuse. filled() reaches a screen's private
 * ListView by reflection and waits for rows. answering() and stop() temporarily swap
 * GlobalVar.httpUrl to a local HTTP server that returns one fixed answer and records what was
 * sent. A @Before sets user 1001 so every test starts as the same user.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void login() {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\"}", Users.class);
    }

    /** The list in the screen's field, once the server's rows are in it. */
    public static ListView filled(Object screen, String field) throws Exception {
        // The field is looked up on the runtime class only, so it must be declared on that exact
        // class. getDeclaredField throws NoSuchFieldException for a name found only on a
        // superclass.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
        f.setAccessible(true);
        final ListView list = (ListView) f.get(screen);
        // The wait needs both an adapter and at least one row, so an empty list times out and
        // fails the assertion.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        }, 10000));
        // Robolectric does not lay out a ListView by itself, so populateItems builds the child
        // views that getChildAt reads.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Puts a server in the place of the app's (httpUrl) that answers every call with answer and keeps the last body
     * sent in sent[0]; stop(server) puts the app's server back.
     */
    public static HttpServer answering(final String answer, final String[] sent) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the new base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The whole body is read byte by byte. Each call overwrites sent[0], so only the
                // last body is kept.
                for (int b; (b = exchange.getRequestBody().read()) != -1; ) {
                    body.write(b);
                }
                sent[0] = body.toString("UTF-8");
                byte[] bytes = answer.getBytes("UTF-8");
                // The declared length is the UTF-8 byte count rather than the character count, so
                // answers with Chinese text are sent complete.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        // Every app request built from httpUrl now reaches this server until stop() runs. Callers
        // put stop in a finally block so a failed test does not leave the address swapped.
        GlobalVar.httpUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
        // httpUrl is rebuilt from GlobalVar.server plus imessage/ instead of restored from a saved
        // copy.
        GlobalVar.httpUrl = GlobalVar.server + "imessage/";
    }

    /** D1: the unpaid and the paid bills in two pages; a lab bill opens its page, a paid one the detail page. */
    @Test
    public void listsBillsAndOpensThem() throws Exception {
        // type=paid makes the screen open on page 1, the paid bills.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("type", "paid");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vPager);
        assertEquals(1, pager.getCurrentItem());

        ListView unpaid = filled(activity, "listView1");
        // Unpaid row 1 is lab bill L2001. The assertion message prints all of the row's texts, so
        // a failure shows what the row held.
        List<String> texts = Host.visibleTexts(unpaid.getChildAt(1));
        assertTrue(texts.toString(), texts.contains("检验单") && texts.contains("价格：0.5元") && texts.contains("12-15 10:05"));
        // A lab bill is started for result, and its URL carries the hospital code from GlobalVar.
        unpaid.getChildAt(1).findViewById(R.id.ll_item_medicalAndPay).performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NotPayShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=L2001&hospitalCode=" + GlobalVar.hospitalCode,
                started.getStringExtra("url"));
        assertEquals("L2001", ((List<PatientPay>) started.getSerializableExtra("patientPays_checked")).get(0).getId());

        // A drug bill instead opens a general page listing drugstores for D1001 with a plain
        // start. It also stores the bill in GlobalVar.patientPays.
        unpaid.getChildAt(0).findViewById(R.id.ll_item_medicalAndPay).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("URL").contains("drugPlatForm/getAllAvaliableDrugFirmInfo.html?patientDrugId=D1001"));
        assertEquals("D1001", GlobalVar.patientPays.get(0).getId());

        // Paid row 0 is lab bill L2000 and opens a titled web page, which the test builds to check
        // the title and the loaded URL.
        ListView paid = filled(activity, "listView2");
        paid.getChildAt(0).findViewById(R.id.ll_item_medicalAndPay).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("检验单", started.getStringExtra("title"));
        SimpleWebviewActivity detail = Robolectric.buildActivity(SimpleWebviewActivity.class, started).setup().get();
        assertEquals("检验单", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=L2000&hospitalCode=" + GlobalVar.hospitalCode,
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A list the server answers as JSON null shows as empty. */
    @Test
    public void aNullListShowsEmpty() throws Exception {
        // Every request gets a success answer whose result is null; the sent body is not checked.
        HttpServer server = answering("{\"success\":true,\"result\":null,\"msg\":\"\"}", new String[1]);
        try {
            PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
            // empty1 and empty2 are the screen's private empty-list views for the unpaid and paid
            // pages.
            final java.lang.reflect.Field unpaid = PayActivity.class.getDeclaredField("empty1");
            final java.lang.reflect.Field paid = PayActivity.class.getDeclaredField("empty2");
            unpaid.setAccessible(true);
            paid.setAccessible(true);
            final TextView[] empty = {(TextView) unpaid.get(activity), (TextView) paid.get(activity)};
            // Both pages must show their empty view instead of failing on the null list.
            assertTrue(Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return empty[0].getVisibility() == android.view.View.VISIBLE && empty[1].getVisibility() == android.view.View.VISIBLE;
                }
            }, 10000));
        } finally {
            // stop runs even when the wait fails, so httpUrl is put back for the next test.
            stop(server);
        }
    }
}

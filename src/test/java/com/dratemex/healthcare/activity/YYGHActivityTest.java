/*
 * Robolectric tests for YYGHActivity, a WebView screen opened with a URL extra. open builds the
 * screen and waits until GeneralActivityTest.pageLoaded reports the page loaded.
 * GeneralActivityTest.lastUrl then shows what the WebView loaded last, which lets the tests see
 * the reload page and JavaScript calls. The tests cover the fallback to a bundled reload page when
 * a server cannot be reached, the retry through the error bridge, the back and search buttons, a
 * failed photo upload, and two broadcasts.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Jscript;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Scanner;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YYGHActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    private static YYGHActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YYGHActivity.class).putExtra("URL", url);
        YYGHActivity activity = Robolectric.buildActivity(YYGHActivity.class, intent).setup().get();
        // Fails the test unless the page reports loaded within 10000, so callers always receive a
        // settled page.
        assertTrue(Host.await(GeneralActivityTest.pageLoaded(activity), 10000));
        return activity;
    }

    @Test
    public void anUnreachablePageShowsTheReloadPage() {
        YYGHActivity reachable = open(GlobalVar.httpUrl + "navigatorController/jumpToBookPage.html");
        // A page that loads gets a Jscript bridge named pnumber; the unreachable page ends on the
        // reload asset without that bridge.
        assertTrue(shadowOf((WebView) reachable.findViewById(R.id.webView)).getJavascriptInterface("pnumber") instanceof Jscript);
        // Nothing is expected to listen on loopback port 1, so this load fails.
        YYGHActivity broken = open("http://127.0.0.1:1/book.html");
        assertEquals("file:///android_asset/reload.html", GeneralActivityTest.lastUrl(broken));
        assertNull(shadowOf((WebView) broken.findViewById(R.id.webView)).getJavascriptInterface("pnumber"));
    }

    /** The reload page's button asks the registered error bridge to check the server again and load the page. */
    @Test
    public void theReloadPageRetries() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("reload.html");
        // The \A delimiter makes Scanner return the whole stream as one token, so page holds the
        // entire asset.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // The button's onclick calls refresh on the interface registered as error, the same method
        // the test invokes below.
        assertTrue(page.contains("重新加载") && page.contains("onclick=\"window.error.refresh()\""));

        // Binding port 0 lets the system pick a free port. Closing the socket leaves that port
        // unused, so the first load fails, and the same port is then reopened by a real server.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        String url = "http://127.0.0.1:" + port + "/book.html";
        final YYGHActivity activity = open(url);
        assertEquals("file:///android_asset/reload.html", GeneralActivityTest.lastUrl(activity));
        // Every path answers 200 with a response length of -1, meaning no body, once the server
        // starts.
        HttpServer back = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        back.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        back.start();
        try {
            Object error = shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("error");
            // refresh is called by reflection on the object the WebView shadow holds. The WebView
            // must then load the original URL again within 10000.
            error.getClass().getMethod("refresh").invoke(error);
            assertTrue(Host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return url.equals(GeneralActivityTest.lastUrl(activity));
                }
            }, 10000));
        } finally {
            // Stopping in finally frees the port even when the wait fails.
            back.stop(0);
        }
    }

    /** Back from the payment page opens the current hospital's home page for the current user. */
    @Test
    public void backFromThePaymentPageOpensTheCurrentHospital() {
        // The expected home URL is built from these three values: hospitalCode, userId and
        // userCode, in that order.
        GlobalVar.hospitalCode = "0539_0001";
        GlobalVar.users = new com.google.gson.Gson().fromJson("{\"user_id\":\"1002\"}", com.dratemex.healthcare.model.Users.class);
        SharedPreferencesUtils.setUserCode(RuntimeEnvironment.getApplication(), "lisi");
        YYGHActivity activity = open(GlobalVar.httpUrl + "outInvoices/goTopaymentOffees.html");
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(GlobalVar.httpUrl + "jumpToHomePageController/jumpToHospitalHomePage.html?hospitalCode=0539_0001&userId=1002&userCode=lisi",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
    }

    /** A photo that cannot be uploaded is not handed to the page; the user is told. */
    @Test
    public void aFailedUploadIsNotGivenToThePage() {
        final YYGHActivity activity = open(GlobalVar.httpUrl + "consult/goToPicTextConsultPage.html");
        GlobalVar.fileName_paizhao = "20261217_101010.jpg";
        // Calls onActivityResult directly with request code 0, RESULT_OK and a null intent, for
        // the photo named in GlobalVar.fileName_paizhao.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either outcome ends the wait, a toast or a setConsultImge JavaScript call, so
                // the final assertion tells which one happened instead of timing out.
                return ShadowToast.getLatestToast() != null || GeneralActivityTest.lastUrl(activity).startsWith("javascript:setConsultImge");
            }
        }, 10000));
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSearchPageSearchesByWord() {
        YYGHActivity activity = open(GlobalVar.httpUrl + "consult/goToSearchDoctorPage.html");
        EditText word = (EditText) activity.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, word.getVisibility());
        activity.findViewById(R.id.tv_search).performClick();
        // An empty search word is refused with a toast and starts nothing.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        word.setText("心内科");
        activity.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The word is percent-encoded as UTF-8 in the searchWord parameter.
        assertEquals(GlobalVar.httpUrl + "hospitalChoose/searchWord.html?searchWord=%E5%BF%83%E5%86%85%E7%A7%91",
                search.getStringExtra("URL"));
    }

    @Test
    public void broadcastsShowHomeAndLogOutElsewhere() {
        YYGHActivity activity = open(GlobalVar.httpUrl + "navigatorController/jumpToBookPage.html");
        activity.sendBroadcast(new Intent("shut.down.registration"));
        // The shut-down broadcast must make the home button visible; its effect is awaited rather
        // than checked at once.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.gohome).getVisibility() == View.VISIBLE;
            }
        }, 5000));
        // A user is set again so the conflict broadcast has one to clear. Afterwards
        // GlobalVar.users is null, and a dialog reports the login on another device.
        GlobalVar.users = new com.google.gson.Gson().fromJson("{\"user_id\":\"1001\"}", com.dratemex.healthcare.model.Users.class);
        activity.sendBroadcast(new Intent("net.conflic.registration"));
        Host.settle(100);
        assertNull(GlobalVar.users);
        assertEquals("您的账号已在其他设备登录,请重新登录!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Jscript;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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
        final YYGHActivity activity = Robolectric.buildActivity(YYGHActivity.class, intent).setup().get();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GeneralActivityTest.lastUrl(activity) != null;
            }
        }, 10000));
        return activity;
    }

    @Test
    public void anUnreachablePageShowsTheReloadPage() {
        YYGHActivity reachable = open(GlobalVar.httpUrl + "navigatorController/jumpToBookPage.html");
        assertTrue(shadowOf((WebView) reachable.findViewById(R.id.webView)).getJavascriptInterface("pnumber") instanceof Jscript);
        YYGHActivity broken = open("http://127.0.0.1:1/book.html");
        assertEquals("file:///android_asset/reload.html", GeneralActivityTest.lastUrl(broken));
        assertNull(shadowOf((WebView) broken.findViewById(R.id.webView)).getJavascriptInterface("pnumber"));
    }

    @Test
    public void theSearchPageSearchesByWord() {
        YYGHActivity activity = open(GlobalVar.httpUrl + "consult/goToSearchDoctorPage.html");
        EditText word = (EditText) activity.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, word.getVisibility());
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        word.setText("心内科");
        activity.findViewById(R.id.tv_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalVar.httpUrl + "hospitalChoose/searchWord.html?searchWord=%E5%BF%83%E5%86%85%E7%A7%91",
                search.getStringExtra("URL"));
    }

    @Test
    public void broadcastsShowHomeAndLogOutElsewhere() {
        YYGHActivity activity = open(GlobalVar.httpUrl + "navigatorController/jumpToBookPage.html");
        activity.sendBroadcast(new Intent("shut.down.registration"));
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.gohome).getVisibility() == View.VISIBLE;
            }
        }, 5000));
        GlobalVar.users = new com.google.gson.Gson().fromJson("{\"user_id\":\"1001\"}", com.dratemex.healthcare.model.Users.class);
        activity.sendBroadcast(new Intent("net.conflic.registration"));
        Host.settle(100);
        assertNull(GlobalVar.users);
        assertEquals("您的账号已在其他设备登录,请重新登录!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}

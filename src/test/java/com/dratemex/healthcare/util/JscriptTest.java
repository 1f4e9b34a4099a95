/*
 * Drives the web bridge Jscript the way a page would, from a GeneralActivity built by Robolectric,
 * with a local server started once for the class by Host. Each test checks what a call leaves
 * behind: the next started activity's intent, the latest toast or dialog, and static fields on
 * GlobalVar. openPage gives every test a fresh page and bridge, but GlobalVar is static and shared
 * by all tests, so several tests put back what they change. Calls that go over the network answer
 * later, so their checks run as Host.await conditions rather than straight after the call.
 */
package com.dratemex.healthcare.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.dratemex.healthcare.activity.ApointmentActivity;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.HospitalActivity;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.activity.MainActivityTest;
import com.dratemex.healthcare.activity.PayActivity;
import com.dratemex.healthcare.activity.PaymentAllActivity;
import com.dratemex.healthcare.activity.ShowWebImageActivity;
import com.dratemex.healthcare.activity.YYGHActivity;
import com.dratemex.healthcare.manager.NoticeManager;
import com.dratemex.healthcare.video.VideoPlaySelectActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import host.Host;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bridge, called as a page calls it, from a web screen. */
@RunWith(RobolectricTestRunner.class)
public class JscriptTest {
    /**
     * The web screen under test, rebuilt before each test so that finishing it in one test does
     * not carry into the next.
     */
    private Activity page;
    private Jscript bridge;

    /**
     * Static and run before any test, so the bridge calls that go over HTTP have the server
     * running.
     */
    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void openPage() {
        // The page loads index.html under GlobalVar.httpUrl with an empty hideTitle extra; setup()
        // runs it through create, start and resume before the bridge is built on it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra("URL", GlobalVar.httpUrl + "index.html").putExtra("hideTitle", "");
        page = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        bridge = new Jscript(page, page);
    }

    /**
     * Pops the next start recorded by the shadow application, so each call consumes one start; it
     * returns null when nothing was started.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Fails with the expected screen's name when nothing was started, instead of a
     * NullPointerException at getComponent.
     */
    private void assertOpens(Class<?> screen) {
        Intent intent = next();
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loginOpensMainActivityForTheUserAtOnce() {
        // With users null the login counts as new; the start of MainActivity can arrive after
        // setUserInfo returns, so it is polled for.
        GlobalVar.users = null;
        bridge.setUserInfo("1001", "zhangsan", "张三", "13800000001", "370101199001010011", "1", "1");
        // A one-element array because the anonymous Callable may only capture final locals; it
        // carries the found intent out for the checks below.
        final Intent[] started = new Intent[1];
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = next();
                return started[0] != null;
            }
        }, 10000));
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        // The first argument of setUserInfo ends up as GlobalVar.token, and getUserName returns
        // the third.
        assertEquals("1001", GlobalVar.token);
        assertEquals("张三", bridge.getUserName());
        assertTrue(page.isFinishing());
        // built at once, as Android does, before the server has answered for the user
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started[0]).setup().get();
        MainActivityTest.assertTabsLoaded(main);

        // An empty first argument is refused with a toast rather than starting another login.
        bridge.setUserInfo("", "zhangsan", "张三", "", "", "", "1");
        assertEquals("无效的userID", ShadowToast.getTextOfLatestToast());
    }

    /** A login whose IM token is refused, or cannot be fetched, closes its loading dialog with a message. */
    @Test
    public void failedLoginClosesItsLoadingDialog() {
        // httpUrl is swapped in each round, so the original is kept and restored in finally, even
        // if an assertion fails, and later tests still reach the real server.
        String server = GlobalVar.httpUrl;
        try {
            // Two rounds: the real server, which refuses this login, then loopback port 1, where
            // no connection can be made.
            for (String url : new String[]{server, "http://127.0.0.1:1/imessage/"}) {
                GlobalVar.httpUrl = url;
                // The toast is reset each round so the second round cannot pass on the first
                // round's message.
                ShadowToast.reset();
                bridge.setUserInfo("9999", "nobody", "无名", "", "", "1", "0");
                // Captured right after the call, while the loading dialog is still the latest one.
                final Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());
                assertTrue(Host.await(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The toast and the closed dialog must both hold at once, so a message
                        // shown while the dialog stays open still fails.
                        return "获取登录信息失败".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing();
                    }
                }, 10000));
            }
        } finally {
            GlobalVar.httpUrl = server;
        }
    }

    @Test
    public void logoutClearsTheUser() {
        // A stored user id and a GlobalVar user are both set, so the checks below show that logout
        // clears the user object, leaves getUserId empty and sets isrelogin to 0.
        SharedPreferencesUtils.setUserId(page, "1001");
        GlobalVar.users = new com.google.gson.Gson().fromJson("{\"user_id\":\"1001\"}", com.dratemex.healthcare.model.Users.class);
        bridge.logout();
        assertNull(GlobalVar.users);
        assertEquals("", bridge.getUserId());
        assertEquals(0, GlobalVar.isrelogin);
        assertTrue(page.isFinishing());
    }

    @Test
    public void choosingAHospitalSetsItAndClosesThePage() {
        // With an empty city the call stops at a toast and sets nothing; the second call, with a
        // city, sets all three hospital fields and flags isModifyHospital.
        bridge.jumpHomePage("0539_0003", "临沂市人民医院", "");
        assertEquals("城市名称是空值", ShadowToast.getTextOfLatestToast());
        bridge.jumpHomePage("0539_0003", "临沂市人民医院", "临沂");
        assertEquals("0539_0003", GlobalVar.hospitalCode);
        assertEquals("临沂市人民医院", GlobalVar.hospitalName);
        assertEquals("临沂", GlobalVar.city_current);
        assertTrue(GlobalVar.isModifyHospital);
        assertTrue(page.isFinishing());
        // isModifyHospital is static, so it is put back to false for the tests that follow.
        GlobalVar.isModifyHospital = false;
    }

    @Test
    public void pageHelpersKeepWhatThePageSets() {
        // getCity and getLongitudeAndLatitude return these static GlobalVar values unchanged.
        GlobalVar.city_location = "临沂";
        GlobalVar.longitude_latitude = "118.35,35.05";
        assertEquals("临沂", bridge.getCity());
        assertEquals("118.35,35.05", bridge.getLongitudeAndLatitude());
        // setPatientInfo appends rather than replaces: id and name are joined by '!', and pairs by
        // ',' in call order, so two calls give id!name,id!name.
        bridge.setPatientInfo("0001", "王五");
        assertEquals("0001!王五", bridge.getPatientInfo());
        bridge.setPatientInfo("001", "赵六");
        assertEquals("0001!王五,001!赵六", bridge.getPatientInfo());
        // 15 is what a fresh bridge reports before any set.
        assertEquals(15, bridge.getpatientNavigationIndex());
        bridge.setpatientNavigationIndex(3);
        assertEquals(3, bridge.getpatientNavigationIndex());
        // Reports the running SDK level, here the one Robolectric is configured with.
        assertEquals(android.os.Build.VERSION.SDK_INT, bridge.uploadSdkVerSion());
        // the date a page chooses is read by the next page, after the choosing page is closed
        bridge.saveDate(GlobalVar.httpUrl + "check.html?date=2026-12-17");
        assertTrue(page.isFinishing());
        // A second, new bridge reads the saved value, so saveDate keeps it beyond the Jscript
        // instance that saved it.
        assertEquals(GlobalVar.httpUrl + "check.html?date=2026-12-17", new Jscript(page, page).gatDate());
    }

    @Test
    public void checkVersionOffersTheNewerVersionAndDownloadsIt() {
        // The app reports version code 1, and the server's reply to checkVersion must offer the
        // newer version whose note is checked below.
        assertEquals(1, bridge.getVersionCode());
        bridge.checkVersion();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }, 10000));
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.1 版本：修复已知问题", shadowOf(offer).getMessage());
        // Confirming the offer starts a view intent; peek waits for it without consuming it, so
        // next() below can still check that its MIME type is an Android package.
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return intent != null && Intent.ACTION_VIEW.equals(intent.getAction());
            }
        }, 10000));
        assertEquals("application/vnd.android.package-archive", next().getType());
    }

    @Test
    public void jumpsOpenTheirScreens() {
        // call dials at once: ACTION_CALL with a tel: URI of the number as given.
        bridge.call("10086");
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
        bridge.showImage(GlobalVar.imageUrl + "a.png");
        assertOpens(ShowWebImageActivity.class);
        // Each jump must start exactly one activity, consumed in order by assertOpens, so a jump
        // that started two would shift every check after it.
        bridge.jumpApointmentActivity(GlobalVar.httpUrl + "remote.html");
        assertOpens(ApointmentActivity.class);
        bridge.jumpYYGHActivity(GlobalVar.httpUrl + "navigatorController/jumpToBookPage.html");
        assertOpens(YYGHActivity.class);
        bridge.jumpPayActivity("1");
        assertOpens(PayActivity.class);
        bridge.jumpHospitalActivity();
        assertOpens(HospitalActivity.class);
        bridge.jumpVideoPlaySelectActivity();
        assertOpens(VideoPlaySelectActivity.class);
        // jumpNewActivity passes its second argument on as the hideTitle extra.
        bridge.jumpNewActivity(GlobalVar.httpUrl + "x.html", "报告查询");
        assertEquals("报告查询", next().getStringExtra("hideTitle"));
        // The second URL goes along as otherJumpUrl on the PaymentAllActivity start.
        bridge.jumpLoadUrlJumpUrlActivity(GlobalVar.httpUrl + "pay.html", GlobalVar.httpUrl + "done.html");
        Intent pay = next();
        assertEquals(PaymentAllActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(GlobalVar.httpUrl + "done.html", pay.getStringExtra("otherJumpUrl"));
        bridge.jumpToAppointment();
        GlobalVar.users = null;
    }

    @Test
    public void unreadNoticesAreCountedByTypeAndSender() {
        // A user must be present for the counts; further down, with users null, both bridge counts
        // drop to 0.
        GlobalVar.users = new com.google.gson.Gson().fromJson("{\"user_id\":\"1001\"}", com.dratemex.healthcare.model.Users.class);
        RongIMClient client = RongIM.getInstance().getRongIMClient();
        // Three system messages from one sender, two of info type 21 and one of type 24, each
        // built by Gson with the type inside the extra JSON string.
        for (String type : new String[]{"21", "21", "24"}) {
            TextMessage notice = new com.google.gson.Gson().fromJson("{\"content\":\"通知\",\"extra\":\"{\\\"INFO_TYPE\\\":\\\"" + type + "\\\"}\"}", TextMessage.class);
            // receiveMessage feeds each message to the client as if it had arrived, so it counts
            // as unread.
            client.receiveMessage(Message.obtain("system1", Conversation.ConversationType.SYSTEM, notice));
        }
        assertEquals(2, bridge.getUnReadNoticeCountByType(21));
        assertEquals(1, bridge.getUnReadNoticeCountByTypeAndFrom(24, "system1"));
        assertEquals(0, bridge.getUnReadNoticeCountByTypeAndFrom(24, "system2"));
        // Clearing unread status on that conversation brings the type 21 count to 0, read here
        // straight from NoticeManager for user 1001.
        client.clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "system1", null);
        assertEquals(0, NoticeManager.getInstance(page, "1001").getUnReadNoticeCountByType(21));
        GlobalVar.users = null;
        assertEquals(0, bridge.getUnReadNoticeCountByType(21));
        assertEquals(0, bridge.getUnReadNoticeCountByTypeAndFrom(24, "system1"));
    }

    @Test
    public void appPaymentsAnswerUnpaid() {
        // The Alipay app order ends in the failure toast.
        bridge.aliAppPay(GlobalVar.httpUrl + "aliAppPay/createOrder.html?orderNo=1");
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        // The WeChat order ends in the toast saying WeChat is missing or too old, and still leaves
        // weCallBack set to the success page under GlobalVar.server.
        bridge.jumpToWeChatPay(GlobalVar.httpUrl + "weChatAppPay/createOrder.html?orderNo=2");
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您没有安装微信或者微信版本太低".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
        assertEquals(GlobalVar.server + "imessage/weChatAppPay/toPaySuccess.html", GlobalVar.weCallBack);
    }
}

/*
 * Tests MainActivity, the launcher screen with the 首页, 医生 and 账单 tabs, under Robolectric with the
 * server started once per class. The @Before method installs user 1001 in static GlobalVar fields
 * and resets isrelogin and isModifyHospital. The tests check startup from the manifest, tab
 * switching, what a recreation keeps when the process died or lived on, and the logout that
 * follows when the IM connection reports a login from another client. assertTabsLoaded is public
 * and static, so other test classes can call the same check of a loaded main screen.
 */
package com.dratemex.healthcare.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.application.BaiLingApplication;
import com.dratemex.healthcare.fragment.DiscoverFragmentTest;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import host.Host;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    @Before
    public void login() {
        GlobalVar.users = new Gson().fromJson("{\"user_id\":\"1001\",\"user_phone\":\"13800000001\",\"projectCodeType\":\"1\"}", Users.class);
        GlobalVar.isrelogin = 1;
        GlobalVar.isModifyHospital = false;
    }

    /** A1: the manifest's application starts (location filled), its launcher is MainActivity with the three tabs. */
    @Test
    public void startsFromTheManifestIntoTheTabs() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaiLingApplication);
        // Clearing the city first shows that it is starting the location client that fills 济南市 and
        // the coordinates asserted below.
        GlobalVar.city_location = "";
        ((BaiLingApplication) app).mLocationClient.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is resolved from the manifest, so this checks that MainActivity is the
        // launcher entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        List<String> texts = Host.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("首页", "医生", "账单")));
        assertEquals("济南市", GlobalVar.city_location);
        assertEquals("117.000923,36.675807", GlobalVar.longitude_latitude);
        assertFalse(activity.findViewById(R.id.imb_addFriend).isShown());

        activity.findViewById(R.id.tab_contact).performClick();
        // Idling the main looper runs the work the tab switch posted, after which the add-friend
        // button of the contact tab is shown.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.imb_addFriend).isShown());

        // a page chose another hospital: back on the home tab, the flag consumed
        GlobalVar.isModifyHospital = true;
        // Pausing and resuming runs onResume with the flag set, which must bring back the discover
        // tab, hide the add-friend button and reset the flag.
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.tab_discover).isSelected());
        assertFalse(activity.findViewById(R.id.imb_addFriend).isShown());
        assertFalse(GlobalVar.isModifyHospital);
    }

    /** MainActivity stays open with its three tabs, and the home tab's followed hospitals of 1001 fill. */
    public static void assertTabsLoaded(MainActivity activity) {
        assertFalse(activity.isFinishing());
        assertTrue(Host.visibleTexts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("首页", "医生", "账单")));
        assertTrue(DiscoverFragmentTest.shown(activity.getWindow().getDecorView(), R.id.id_recyclerview2, R.id.zanwuHospitals2, 2, false));
    }

    /** A1: after process death only the user id is stored; MainActivity comes back with its tabs for that user. */
    @Test
    public void recreatedWithTheStoredUserId() {
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        // Stopping without a destroy matches a killed process; the user id then lives only in
        // shared preferences and GlobalVar.users is dropped, so the recreated activity must
        // restore the user from the stored id.
        before.pause().saveInstanceState(saved).stop(); // the process is killed: no onDestroy
        SharedPreferencesUtils.setUserId(before.get(), "1001");
        GlobalVar.users = null;

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertTabsLoaded(activity);
        // Three fragments means the tab fragments restored from the bundle were not added a second
        // time.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }

    /** A2: recreated while the process lives, a screen keeps the hospital chosen and the logout made since it was saved. */
    @Test
    public void recreatedInALiveProcessKeepsTheCurrentGlobals() {
        SharedPreferencesUtils.setUserId(RuntimeEnvironment.getApplication(), "1001");
        Utils.setHospitalCode(RuntimeEnvironment.getApplication(), "0539_0001", "临沂市人民医院", null);
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        before.pause().saveInstanceState(saved).stop();

        // The hospital changes after the state was saved; the recreated activity must keep the
        // newer 0539_0005 and not the 0539_0001 held at save time.
        Utils.setHospitalCode(before.get(), "0539_0005", "兰山区人民医院", null);
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertEquals("0539_0005", GlobalVar.hospitalCode);
        assertEquals("兰山区人民医院", GlobalVar.hospitalName);

        GlobalVar.users = null; // logged out, as Jscript.logout does
        SharedPreferencesUtils.setUserId(before.get(), "");
        // With the user cleared and the stored id empty, recreating must not bring back the user
        // present when the bundle was saved.
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertNull(GlobalVar.users);
        // Clears the stored hospital so later tests start without one.
        Utils.setHospitalCode(before.get(), "", "", null);
    }

    /** A3: the IM reports a login elsewhere: the user is cleared and the app goes to the login page. */
    @Test
    public void kickedOffByAnotherClientLogsOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored id is set first so the test can see the logout empty it.
        SharedPreferencesUtils.setUserId(activity, "1001");

        // Delivering this status reaches MainActivity's connection handling, which must clear the
        // user and stored id, set isrelogin to 3, finish the screen and open the phone login page.
        RongIM.getInstance().getRongIMClient().changeConnectionStatus(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);

        assertNull(GlobalVar.users);
        assertEquals(3, GlobalVar.isrelogin);
        assertEquals("", SharedPreferencesUtils.getUserId(activity));
        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("URL").startsWith(GlobalVar.httpUrl + "users/jumpToLoginByPhone.html"));
    }
}

/*
 * Checks the location text on the map screen against two static globals. Each call of location()
 * builds a fresh activity, so the text follows whatever GlobalVar.city_location and
 * GlobalVar.longitude_latitude hold at that moment.
 */
package com.dratemex.healthcare.baiduMap;

import android.content.Intent;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaiDuMapActivityTest {

    /**
     * Runs the screen through its full setup with a userId extra of 1001, then returns the
     * tv_location text as a plain String.
     */
    private static String location() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiDuMapActivity.class).putExtra("userId", "1001");
        BaiDuMapActivity activity = Robolectric.buildActivity(BaiDuMapActivity.class, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.tv_location)).getText().toString();
    }

    /** The map screen shows where the app has located the user, or that there is no location yet. */
    @Test
    public void showsTheUsersLocation() {
        GlobalVar.city_location = "临沂市";
        GlobalVar.longitude_latitude = "118.35,35.06";
        assertEquals("当前位置：临沂市\n经度：118.35\n纬度：35.06", location());
        // An empty coordinate string gives the no-location text even though the city is still set.
        GlobalVar.longitude_latitude = "";
        assertEquals("暂无定位信息", location());
        // Clears the city, because the static global would otherwise carry into later tests in the
        // same JVM.
        GlobalVar.city_location = "";
    }
}

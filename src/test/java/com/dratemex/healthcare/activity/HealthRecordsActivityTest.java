package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordsActivityTest {

    /** The citizen record page gets the id card as is, and name, sex and age URL-encoded twice. */
    @Test
    public void loadsTheCitizenRecordPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthRecordsActivity.class)
                .putExtra("id_card", "110101197005120011").putExtra("name", "张三")
                .putExtra("age", "56").putExtra("sex", "男");
        HealthRecordsActivity screen = Robolectric.buildActivity(HealthRecordsActivity.class, intent).setup().get();

        assertEquals(GlobalVar.HealthUrl + "mms/mobilePortal/getCitizen.action?certCode=110101197005120011"
                        + "&certType=01&patname=%25E5%25BC%25A0%25E4%25B8%2589&sex=%25E7%2594%25B7&age=56",
                shadowOf((WebView) screen.findViewById(R.id.wb_health)).getLastLoadedUrl());
    }
}

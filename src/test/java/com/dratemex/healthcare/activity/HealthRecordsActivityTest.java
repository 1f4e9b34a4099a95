/*
 * Checks the citizen health-record web screen: open launches HealthRecordsActivity with an id
 * card, name, age and sex; one test reads the first URL its WebView loaded, and the other sends
 * the back key to a WebView whose history is set through its shadow.
 */
package com.dratemex.healthcare.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordsActivityTest {

    private static HealthRecordsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthRecordsActivity.class)
                .putExtra("id_card", "110101197005120011").putExtra("name", "张三")
                .putExtra("age", "56").putExtra("sex", "男");
        return Robolectric.buildActivity(HealthRecordsActivity.class, intent).setup().get();
    }

    /** The citizen record page gets the id card as is, and name, sex and age URL-encoded twice. */
    @Test
    public void loadsTheCitizenRecordPage() {
        HealthRecordsActivity screen = open();

        // Each encoding pass percent-encodes the UTF-8 bytes: 男 becomes %E7%94%B7, and encoding
        // that again turns each % into %25, giving %25E7%2594%25B7; the digits of age come through
        // unchanged.
        assertEquals(GlobalVar.HealthUrl + "mms/mobilePortal/getCitizen.action?certCode=110101197005120011"
                        + "&certType=01&patname=%25E5%25BC%25A0%25E4%25B8%2589&sex=%25E7%2594%25B7&age=56",
                shadowOf((WebView) screen.findViewById(R.id.wb_health)).getLastLoadedUrl());
    }

    /** The back key on a later page steps back in the web history and keeps the screen open. */
    @Test
    public void theBackKeyStepsBackInTheWebHistory() {
        HealthRecordsActivity screen = open();
        WebView web = (WebView) screen.findViewById(R.id.wb_health);
        web.loadUrl(GlobalVar.HealthUrl + "mms/mobilePortal/showRecord.action");
        // canGoBack is forced true through the shadow so the back key finds a page to step back
        // to.
        shadowOf(web).setCanGoBack(true);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Exactly one goBack, with the activity not finishing, shows that the key went to the
        // WebView instead of closing the screen.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
    }
}

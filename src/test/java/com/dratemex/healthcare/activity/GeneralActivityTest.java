/*
 * Runs GeneralActivity's WebView screen against the shared server. open builds it with the URL and
 * hideTitle extras and waits through pageLoaded until the last URL loaded is a page and not a
 * javascript: call. The tests then call onActivityResult with request codes 0, 30 and 41. Each
 * result is handed to the page by loading a javascript: URL, so lastUrl is where it is checked.
 * open, pageLoaded and lastUrl are package-visible static helpers.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** Opens the web screen as its callers do and waits until the page is loaded with the bridge. */
    static GeneralActivity open(String url) {
        // hideTitle is passed empty, as the screen's callers do.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralActivity.class)
                .putExtra("URL", url).putExtra("hideTitle", "");
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class, intent).setup().get();
        assertTrue(Host.await(pageLoaded(activity), 10000));
        return activity;
    }

    /** The page or the reload page is loaded: onResume's reloadList call comes first and doesn't count. */
    static Callable<Boolean> pageLoaded(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // javascript: URLs are calls into an already loaded page, so they don't count as a
                // load; null means nothing has been loaded yet.
                return lastUrl(activity) != null && !lastUrl(activity).startsWith("javascript:");
            }
        };
    }

    static String lastUrl(Activity activity) {
        // Robolectric's WebView shadow records the last URL given to it; every check in this class
        // reads that value.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePageWithTheBridgeAndBackCloses() {
        String url = GlobalVar.httpUrl + "SystemInfo/jumpXitongInfoList.html?userId=1001";
        GeneralActivity activity = open(url);
        assertEquals(url, lastUrl(activity));
        // The bridge must be registered under the name pnumber as a Jscript instance.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("pnumber") instanceof Jscript);
        activity.findViewById(R.id.ib_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTakenPictureIsUploadedAndThePageToldItsName() throws Exception {
        final GeneralActivity activity = open(GlobalVar.httpUrl + "consult/goToPicTextConsultPage.html");
        byte[] picture = "picture bytes".getBytes("UTF-8");
        // The picture is written where the test expects the activity to read it: dratemex/image
        // under external storage, named by GlobalVar.fileName_paizhao.
        File dir = new File(Environment.getExternalStorageDirectory(), "dratemex/image");
        dir.mkdirs();
        GlobalVar.fileName_paizhao = "20261217_010101.jpg";
        FileOutputStream out = new FileOutputStream(new File(dir, GlobalVar.fileName_paizhao));
        out.write(picture);
        out.close();

        // Request code 0 with RESULT_OK and no data is the return from taking a photo. The upload
        // completes later, hence the poll below.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastUrl(activity).startsWith("javascript:setConsultImge(");
            }
        }, 10000));
        // Reduces the javascript call to its quoted argument: setConsultImge('a_b.jpg') becomes
        // a_b.jpg.
        String name = lastUrl(activity).replaceAll(".*\\('(.*)'\\)", "$1");
        // The stored name must end with an underscore followed by the local file name; whatever
        // comes before that is not checked.
        assertTrue(name.endsWith("_" + GlobalVar.fileName_paizhao));
        // Fetching the name under GlobalVar.imageUrl and comparing bytes shows that the uploaded
        // content arrived unchanged.
        InputStream in = new URL(GlobalVar.imageUrl + name).openStream();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            stored.write(b);
        }
        assertArrayEquals(picture, stored.toByteArray());
    }

    @Test
    public void theScanAndBloodPressureResultsReachThePage() {
        GeneralActivity activity = open(GlobalVar.httpUrl + "consult/goToSearchDoctorPage.html");
        // Code 30 passes the result extra to setDocQRCode; the single quote in it must come out as
        // \' so the javascript string literal stays intact.
        activity.onActivityResult(30, Activity.RESULT_OK, new Intent().putExtra("result", "doctor'1"));
        assertEquals("javascript:setDocQRCode('doctor\\'1')", lastUrl(activity));
        // Code 41 passes sys, dia and pul in that order as three quoted arguments.
        activity.onActivityResult(41, Activity.RESULT_OK,
                new Intent().putExtra("sys", "120").putExtra("dia", "80").putExtra("pul", "70"));
        assertEquals("javascript:writeBloodPressure('120','80','70')", lastUrl(activity));
    }

    @Test
    public void theCloseAllBroadcastClosesIt() {
        GeneralActivity activity = open(GlobalVar.httpUrl);
        // The activity must finish on this action; the settle of 100 gives the broadcast time to
        // be delivered before the check.
        activity.sendBroadcast(new Intent("shut.dwon.all.registartion"));
        Host.settle(100);
        assertTrue(activity.isFinishing());
    }
}

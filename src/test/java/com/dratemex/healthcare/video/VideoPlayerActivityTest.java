/*
 * Robolectric tests of the player screen, given the same videoplaybean extra that the selection
 * screen sends. play builds that intent for one title and returns the VideoView, whose source the
 * shadow exposes. One test streams a video not yet on the device, lets it download and then checks
 * the download list screen. The other plays a file that is already local and checks that no
 * download record appears.
 */
package com.dratemex.healthcare.video;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.dratemex.healthcare.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    /** As VideoPlaySelectActivity opens it. */
    private static VideoView play(String netUrl, String localUri) {
        VideoPlaySelectBean bean = new VideoPlaySelectBean();
        bean.setTitle("高血压患者的日常护理");
        bean.setNetUrl(netUrl);
        bean.setLocalUri(localUri);
        bean.setEpisodes(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoplaybean", bean);
        // The title asserted next confirms that the activity read the bean from the extra before
        // the view is returned.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("高血压患者的日常护理", ((TextView) activity.findViewById(R.id.txt1)).getText().toString());
        return (VideoView) activity.findViewById(R.id.video_view);
    }

    /** H3: a video not yet local streams from its URL and downloads to completion; the download list shows it. */
    @Test
    public void streamsAndDownloadsAVideoThatTheDownloadListThenShows() throws Exception {
        // With an empty local URI the VideoView is given the net URL as its URI.
        VideoView video = play(Videos.GAOXUEYA, "");
        assertEquals(Videos.GAOXUEYA, shadowOf(video).getVideoURIString());
        // Waits up to 10 s for the download record of that same URL to reach status 5.
        assertTrue(Videos.awaitStatus(Videos.GAOXUEYA, 5));
        File file = new File(FileDownloader.getDownloadFile(Videos.GAOXUEYA).getFilePath());
        // The downloaded bytes must equal the seed video kept in the test resources, so the whole
        // file arrived unaltered.
        assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/videos/gaoxueya.mp4").toURI()).toPath()),
                Files.readAllBytes(file.toPath()));

        // A fresh VideoLocalActivity reads the existing record; its list fills asynchronously, so
        // one laid-out row is awaited.
        VideoLocalActivity local = Robolectric.buildActivity(VideoLocalActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) local.findViewById(R.id.recycleview_local);
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        }, 5000));
        View row = list.getChildAt(0);
        assertEquals("gaoxueya.mp4", ((TextView) row.findViewById(R.id.txt_videoloadingfilename)).getText().toString());
        // The completed download shows 100.0% and hides its progress bar.
        assertEquals("100.0%", ((TextView) row.findViewById(R.id.txt_downloadpersent)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.progress_videoload).getVisibility());

        // Clicking the row hands the file to another app through ACTION_VIEW, typed video/mp4,
        // with the downloaded path as data.
        row.findViewById(R.id.layout_videoload).performClick();
        Intent view = shadowOf(local).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertEquals(file.getPath(), view.getData().getPath());
    }

    @Test
    public void playsADownloadedVideoFromItsFileWithoutDownloadingAgain() {
        // A non-empty local URI is set on the VideoView as a file path instead of the net URL.
        VideoView video = play(Videos.GAOXUEYA, "/sdcard/FileDownloader/gaoxueya.mp4");
        assertEquals("/sdcard/FileDownloader/gaoxueya.mp4", shadowOf(video).getVideoPath());
        // After 200 ms the download list is still empty, so the player fetched nothing from the
        // net URL.
        Host.settle(200);
        assertTrue(FileDownloader.getDownloadFiles().isEmpty());
    }
}

/*
 * Robolectric tests of the video selection screen and its adapter, run against the local server
 * that Host.startServer starts once per class. Each activity test goes through open, which waits
 * until the grid holds the server's two videos. The tests then read labels, click rows and inspect
 * the intent the activity started through its shadow. Download state is prepared with
 * FileDownloader and the Videos helpers before the screen opens, and the cleanup tests shape the
 * download folder on external storage by hand. The adapter tests build VideoPlaySelectAdapter
 * directly and call its binding methods with no laid-out list.
 */
package com.dratemex.healthcare.video;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaySelectActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    private static VideoPlaySelectActivity open() {
        // setup() takes the activity through create, start and resume, so the list has begun
        // filling before the wait below.
        final VideoPlaySelectActivity activity = Robolectric.buildActivity(VideoPlaySelectActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleview_select);
        // Waits up to 10 s until both the adapter count and the laid-out children reach two; the
        // count alone could leave getChildAt returning null in the tests that click rows.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2;
            }
        }, 10000));
        return activity;
    }

    private static String text(VideoPlaySelectActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** H1: the server's list in the grid; tapping a video opens the player with it; the local row opens the downloads. */
    @Test
    public void showsTheOnlineVideosAndOpensTheTappedOne() {
        VideoPlaySelectActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleview_select);

        assertEquals("健康视频", text(activity, R.id.txt1));
        // The online heading carries the number of videos the server returned, two here.
        assertEquals("在线视频(2)", text(activity, R.id.txt_onlinevideo));
        assertEquals("本地视频", text(activity, R.id.txt_videoexist));
        assertEquals("糖尿病饮食指导",
                ((TextView) list.getChildAt(1).findViewById(R.id.txt_videoinfo)).getText().toString());

        // The click starts the player with that row's bean as the serializable extra
        // videoplaybean; getNextStartedActivity takes that intent from the shadow.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlaySelectBean bean = (VideoPlaySelectBean) intent.getSerializableExtra("videoplaybean");
        assertEquals(Videos.TANGNIAOBING, bean.getNetUrl());
        // A video never downloaded is handed over with an empty local URI.
        assertEquals("", bean.getLocalUri());
        assertEquals(2, bean.getEpisodes());

        // The local-videos layout is its own click target and starts VideoLocalActivity, not the
        // player.
        activity.findViewById(R.id.layout_local).performClick();
        assertEquals(VideoLocalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Finished downloads are counted, the others shown as "+n"; a finished video is played from its file. */
    @Test
    public void countsTheDownloadsAndPlaysAFinishedOneFromItsFile() throws Exception {
        // Waits for the seed video to reach status 5 and keeps its record, whose file path the
        // played bean must carry later.
        DownloadFileInfo done = Videos.download(Videos.GAOXUEYA, 5);
        // The first request gets status 200 and half of a 4096-byte body, then the connection is
        // held until release, so this download cannot complete.
        Videos.SlowServer slow = new Videos.SlowServer(200, 4096);
        Videos.download(slow.url("a.mp4"), 4);
        // Pausing after status 4 and only then releasing the server leaves one record that never
        // completes; the screen shows it as +1 instead of counting it.
        FileDownloader.pause(slow.url("a.mp4"));
        slow.release.countDown();
        final VideoPlaySelectActivity activity = open();
        // The local count is awaited rather than read right after open.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.txt_videoexist).equals("本地视频(1)");
            }
        }, 5000));
        assertEquals("+1", text(activity, R.id.txt_videonew));

        ((RecyclerView) activity.findViewById(R.id.recycleview_select)).getChildAt(0).performClick();
        VideoPlaySelectBean bean = (VideoPlaySelectBean) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("videoplaybean");
        // The first row is played with the finished download's file path as its local URI.
        assertEquals(done.getFilePath(), bean.getLocalUri());
    }

    /** Files left in the download folder without any download record are removed. */
    @Test
    public void removesFilesLeftWithoutRecords() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "FileDownloader");
        // mkdirs lets the test place a file even when no download has created the folder yet.
        dir.mkdirs();
        File left = new File(dir, "old.mp4");
        // A true result proves the file did not exist before, so its later absence comes from the
        // screen.
        assertTrue(left.createNewFile());
        open();
        // Gives any cleanup still running after open 300 ms before the check.
        Host.settle(300);
        assertFalse(left.exists());
    }

    /** A download folder that is a plain file counts as an empty one, and the screen keeps running. */
    @Test
    public void aDownloadPathThatIsAFileCountsAsEmpty() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "FileDownloader");
        // Any existing folder is deleted first so that createNewFile can put a plain file at the
        // path; the assertion fails if the path is still taken.
        dir.delete();
        assertTrue(dir.createNewFile());
        final List<Throwable> crashes = new ArrayList<Throwable>();
        // Exceptions on background threads would not fail the test by themselves, so a default
        // handler collects them; finally restores the previous handler so later tests are
        // unaffected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            assertEquals("本地视频", text(open(), R.id.txt_videoexist));
            Host.settle(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the string form makes a failure print the collected exceptions.
        assertEquals("[]", crashes.toString());
    }

    /** Videos handed to a new adapter are taken before any list has asked it for its count. */
    @Test
    public void aNewAdapterTakesItsVideosAtOnce() {
        VideoPlaySelectAdapter adapter = new VideoPlaySelectAdapter(RuntimeEnvironment.getApplication(), null);
        // No RecyclerView has observed this adapter, so the count below can only come from what
        // initDate stored at once.
        adapter.initDate(Collections.singletonList(new VideoPlaySelectBean()));
        assertEquals(1, adapter.getItemCount());
    }

    /** A row view reused before its first video's picture arrives keeps the picture of the video it now shows. */
    @Test
    public void aReusedRowKeepsItsOwnVideosPicture() throws Exception {
        // Status 404 with an empty body: the first request, for a.png, hangs until release, so the
        // first video's picture stays pending while the row is rebound.
        Videos.SlowServer slow = new Videos.SlowServer(404, 0);
        VideoPlaySelectActivity activity = open();
        List<VideoPlaySelectBean> videos = new ArrayList<VideoPlaySelectBean>();
        // The first picture comes from the held server and the second from the app's image host;
        // each net URL is its picture URL plus .mp4, so the two beans differ.
        for (String picture : new String[]{slow.url("a.png"), GlobalVar.imageUrl + "hospitalLogo/0539_0001.png"}) {
            VideoPlaySelectBean video = new VideoPlaySelectBean();
            video.setTitle("");
            video.setNetUrl(picture + ".mp4");
            video.setPictureUrl(picture);
            videos.add(video);
        }
        VideoPlaySelectAdapter adapter = new VideoPlaySelectAdapter(activity, null);
        adapter.initDate(videos);
        // One holder is bound to position 0 and then to 1, as a RecyclerView reuses a row that
        // scrolled out.
        VideoPlaySelectAdapter.ViewHolder holder = adapter.onCreateViewHolder((RecyclerView) activity.findViewById(R.id.recycleview_select), 0);
        final ImageView picture = holder.viewVideo;
        final Drawable before = picture.getDrawable();
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Waits until the second video's picture replaces the drawable the view had when it was
        // created.
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() != before;
            }
        }, 10000));
        Drawable shown = picture.getDrawable();
        // Only now does the first picture request get its 404 answer; after 1 s the view must
        // still hold the same drawable object, so the late answer for position 0 left the reused
        // row alone.
        slow.release.countDown();
        Host.settle(1000);
        assertSame(shown, picture.getDrawable());
    }
}

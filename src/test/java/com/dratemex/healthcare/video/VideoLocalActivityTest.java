/*
 * Exercises the local video download list on a VideoLocalActivity built by Robolectric. Downloads
 * run through FileDownloader against the local server and against a Videos.SlowServer, whose
 * release latch each test counts down. Each test opens the screen, and awaitRows waits until the
 * adapter count and the laid-out children match; it then taps row views and reads their text, the
 * toasts and the files on disk. Edit-mode tests switch modes through img3, check rows and watch
 * the count on the delete button. close tears the screen down after each test.
 */
package com.dratemex.healthcare.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dratemex.healthcare.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.Callable;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoLocalActivityTest {

    @BeforeClass
    public static void server() {
        Host.startServer();
    }

    private ActivityController<VideoLocalActivity> screen;
    private VideoLocalActivity activity;
    private RecyclerView list;

    /** The screen closes after each test, taking its download listeners with it. */
    @After
    public void close() {
        // A test that fails before open leaves screen null; otherwise pause, stop and destroy run
        // in lifecycle order.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Opens a fresh screen and waits until it shows exactly the given number of rows.
     */
    private void open(final int rows) {
        screen = Robolectric.buildActivity(VideoLocalActivity.class).setup();
        activity = screen.get();
        list = (RecyclerView) activity.findViewById(R.id.recycleview_local);
        awaitRows(rows);
    }

    private void awaitRows(final int rows) {
        assertTrue(Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must match: the adapter can know of rows before the RecyclerView has
                // laid them out as children, and the tests read the children.
                return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
            }
        }, 10000));
    }

    /**
     * The wait's own result is not checked; the assertEquals after it fails with the actual text
     * if the wait ran out.
     */
    private void awaitText(final int id, final String expected) {
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(0, id));
            }
        }, 3000);
        assertEquals(expected, text(0, id));
    }

    /**
     * Reads a TextView inside a laid-out child, so the row must be on screen.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** H2: a tap on a running download pauses it, the next tap resumes it to the end. */
    @Test
    public void aTapPausesARunningDownloadAndTheNextResumesIt() throws Exception {
        // A 200 response of 64 * 1024 bytes, the size the finished file is checked against at the
        // end.
        Videos.SlowServer slow = new Videos.SlowServer(200, 64 * 1024);
        String url = slow.url("kepu.mp4");
        open(0);
        Videos.download(url, 4);
        awaitRows(1);
        assertEquals("kepu.mp4", text(0, R.id.txt_videoloadingfilename));

        // The first tap pauses; the row text and the toast are read once awaitStatus has seen
        // status 6 for this URL.
        list.getChildAt(0).findViewById(R.id.layout_videoload).performClick();
        assertTrue(Videos.awaitStatus(url, 6));
        assertEquals("已暂停", text(0, R.id.txt_videoloadstatus));
        assertEquals("已暂停下载：kepu.mp4", ShadowToast.getTextOfLatestToast());

        // The latch is counted down before the second tap; the resumed download must then reach
        // 100.0% and the full 64 * 1024 bytes on disk.
        slow.release.countDown();
        list.getChildAt(0).findViewById(R.id.layout_videoload).performClick();
        assertEquals("开始下载：kepu.mp4", ShadowToast.getTextOfLatestToast());
        assertTrue(Videos.awaitStatus(url, 5));
        awaitText(R.id.txt_downloadpersent, "100.0%");
        assertEquals(64 * 1024, new File(FileDownloader.getDownloadFile(url).getFilePath()).length());
    }

    /** Leaving while a video downloads asks first; confirming leaves. */
    @Test
    public void backWhileDownloadingAsksFirst() throws Exception {
        Videos.SlowServer slow = new Videos.SlowServer(200, 64 * 1024);
        open(0);
        Videos.download(slow.url("kepu.mp4"), 4);
        // onBackPressed with a download running; idleMainLooper runs the posted work so the dialog
        // is the latest one when it is read.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您当前有视频正在下载中,确定退出吗?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Not yet finishing: leaving waits for the positive button.
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The latch is counted down at the end so the slow server is not left holding a response
        // after the test.
        slow.release.countDown();
    }

    /** A failed download says why; a tap tries it again. */
    @Test
    public void aFailedDownloadSaysWhyAndATapRetriesIt() throws Exception {
        // This server answers 404 with an empty body.
        Videos.SlowServer missing = new Videos.SlowServer(404, 0);
        String url = missing.url("missing.mp4");
        open(0);
        // Started straight through FileDownloader; the row must appear before the latch is
        // released and the error is seen.
        FileDownloader.start(url);
        awaitRows(1);
        missing.release.countDown();
        // The row text can lag behind status 7, so awaitText polls for it.
        assertTrue(Videos.awaitStatus(url, 7));
        awaitText(R.id.txt_videoloadstatus, "下载出错，服务器上没有该文件");

        list.getChildAt(0).findViewById(R.id.layout_videoload).performClick();
        assertEquals("开始下载：missing.mp4", ShadowToast.getTextOfLatestToast());
    }

    /** A finished video whose file is gone (found at the next start) is downloaded again once confirmed. */
    @Test
    public void aVideoWhoseFileIsGoneIsDownloadedAgainOnConfirm() {
        // A finished download whose file is then deleted; running the application's onCreate again
        // before open stands for the next start.
        DownloadFileInfo info = Videos.download(Videos.GAOXUEYA, 5);
        assertTrue(new File(info.getFilePath()).delete());
        RuntimeEnvironment.getApplication().onCreate();
        open(1);
        assertEquals("文件不存在", text(0, R.id.txt_videoloadstatus));

        list.getChildAt(0).findViewById(R.id.layout_videoload).performClick();
        // The tap asks first; this is the framework AlertDialog, and idleMainLooper runs what the
        // confirm click posted.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("重新下载：gaoxueya.mp4", ShadowToast.getTextOfLatestToast());
        assertTrue(Videos.awaitStatus(Videos.GAOXUEYA, 5));
        assertTrue(new File(info.getFilePath()).exists());
    }

    /** Edit mode: one selected row goes alone, "select all" then deletes the rest with their files. */
    @Test
    public void editModeDeletesTheSelectedDownloadsWithTheirFiles() throws Exception {
        // Three rows: two finished downloads and a slow one paused before its latch is released,
        // so the third row stays paused.
        DownloadFileInfo first = Videos.download(Videos.GAOXUEYA, 5);
        DownloadFileInfo second = Videos.download(Videos.TANGNIAOBING, 5);
        Videos.SlowServer slow = new Videos.SlowServer(200, 64 * 1024);
        Videos.download(slow.url("kepu.mp4"), 4);
        FileDownloader.pause(slow.url("kepu.mp4"));
        slow.release.countDown();
        open(3);
        Button delete = (Button) activity.findViewById(R.id.button_delete);
        // Delete starts disabled while nothing is selected.
        assertFalse(delete.isEnabled());

        // img3 enters edit mode and turns its text to the cancel label; settle lets the rows
        // rebind with their check boxes before one is tapped.
        activity.findViewById(R.id.img3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_edit).getVisibility());
        assertEquals("取消", ((TextView) activity.findViewById(R.id.img3)).getText().toString());
        Host.settle(100);
        list.getChildAt(0).findViewById(R.id.check_select).performClick();
        // The delete button's label counts the selected rows.
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        // Deleting the one selected row removes it and its file, leaving two rows.
        awaitRows(2);
        assertFalse(new File(first.getFilePath()).exists());

        // button_select selects every remaining row, so the count becomes 2, and the next delete
        // empties both the list and FileDownloader's records.
        activity.findViewById(R.id.button_select).performClick();
        Host.settle(100);
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        awaitRows(0);
        assertTrue(FileDownloader.getDownloadFiles().isEmpty());
        assertFalse(new File(second.getFilePath()).exists());
    }

    /** Edit mode: a row view reused for another download keeps the user's check and that download's news to their own download. */
    @Test
    public void aReusedRowKeepsToTheDownloadItShows() {
        DownloadFileInfo first = Videos.download(Videos.GAOXUEYA, 5);
        Videos.download(Videos.TANGNIAOBING, 5);
        open(2);
        activity.findViewById(R.id.img3).performClick();
        Host.settle(100);
        // A holder is created by hand and bound to row 0, then to row 1, as RecyclerView does when
        // it reuses a view.
        VideoLocalAdapter adapter = (VideoLocalAdapter) list.getAdapter();
        VideoLocalAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        // The check is made while the holder is bound to row 0; rebinding it to row 1 must neither
        // drop nor move that selection, so the count stays 1.
        holder.checkSelect.performClick();
        adapter.onBindViewHolder(holder, 1);
        assertEquals("删除(1)", ((Button) activity.findViewById(R.id.button_delete)).getText().toString());
        // A new holder bound to row 0 must not add a second selection either.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(list, 0), 0);
        assertEquals("删除(1)", ((Button) activity.findViewById(R.id.button_delete)).getText().toString());

        // News for the first download, after the holder has moved to row 1, must not write its
        // status text into that holder.
        adapter.onFileDownloadStatusPreparing(first);
        assertFalse("正在获取资源".equals(holder.txtVideoloadstatus.getText().toString()));
    }

    /** Edit mode: news of a download without a row on screen reloads the list but keeps the user's checks. */
    @Test
    public void aReloadInEditModeKeepsTheCheckedRows() {
        Videos.download(Videos.GAOXUEYA, 5);
        Videos.download(Videos.TANGNIAOBING, 5);
        open(2);
        activity.findViewById(R.id.img3).performClick();
        Host.settle(100);
        // One row is checked, then update reloads the adapter.
        list.getChildAt(0).findViewById(R.id.check_select).performClick();
        ((VideoLocalAdapter) list.getAdapter()).update();
        Host.settle(100);
        assertEquals("删除(1)", ((Button) activity.findViewById(R.id.button_delete)).getText().toString());
        // After the reload the same first row is still checked, and the count is unchanged.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.check_select)).isChecked());
    }
}

/*
 * Lists locally downloaded videos in a RecyclerView backed by VideoLocalAdapter and lets the user
 * select and delete them. The title button toggles an edit mode with select-all and delete
 * buttons. The adapter reports the current selection through onSelected and onNoneSelect, which
 * enable or disable the delete button. Deleting gathers the selected URLs and calls
 * FileDownloader's single-file or batch delete, refreshing the adapter from its callbacks.
 * initView registers the adapter and a file-change listener with FileDownloader, and onDestroy
 * pauses all downloads and unregisters both. Leaving through the back key or the title back arrow
 * first scans the download list; if any file has status 4, a handler message raises a confirmation
 * dialog instead.
 */
package com.dratemex.healthcare.video;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratemex.healthcare.R;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;
import org.wlf.filedownloader.listener.OnDownloadFileChangeListener;

@ContentView(R.layout.act_videolocal)
public class VideoLocalActivity extends VideoBaseActivity implements View.OnTouchListener, View.OnClickListener, VideoLocalAdapter.OnItemSelectListener {


    /**
     * The only message code mHandler acts on; dialogLoading sends it.
     */
    private static final int SHOWLOADINGDIALOG = 0;

    /**
     * 项目log日志标记
     */
    private static final String TAG = VideoLocalActivity.class.getSimpleName();

    @ViewInject(R.id.recycleview_local)
    private RecyclerView recycleviewLocal;

    //title
    @ViewInject(R.id.back)
    private ImageView titleImgBack;
    @ViewInject(R.id.txt1)
    private TextView titleTxtCrib;
    @ViewInject(R.id.img3)
    private TextView titleButtonTurnoff;

    //编辑相关按钮
    @ViewInject(R.id.layout_edit)
    private LinearLayout layoutEdit;

    @ViewInject(R.id.button_select)
    private Button buttonSelect;

    @ViewInject(R.id.button_delete)
    private Button buttonDelete;


    private VideoLocalAdapter videoLocalAdapter;

    /**
     * Shows the exit confirmation. Confirm closes the dialog and calls out(), while Cancel only
     * closes it, so the screen and its downloads stay as they were.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                case SHOWLOADINGDIALOG:

                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            VideoLocalActivity.this);
                    builder.setCancelable(true);

                    builder.setMessage("您当前有视频正在下载中,确定退出吗?");

                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    dialog.dismiss();
                                    out();

                                }

                            });
                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();

                                }

                            });
                    builder.show();

                    break;

                default:
                    break;

            }

            super.handleMessage(msg);
        }

    };

    /**
     * recycleview的item点击事件
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClickListener(View v, int position, Object o) {

        }

    };

    /**
     * 监听下载文件信息变化事件
     */
    private OnDownloadFileChangeListener mOnDownloadFileChangeListener = new OnDownloadFileChangeListener() {

        @Override
        public void onDownloadFileCreated(DownloadFileInfo downloadFileInfo) {

        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type) {

        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo) {

        }
    };

    /**
     * 删除下载文件监听器
     */
    private OnDeleteDownloadFileListener mOnDeleteDownloadFileListener = new OnDeleteDownloadFileListener() {

        @Override
        public void onDeleteDownloadFilePrepared(@NonNull DownloadFileInfo downloadFileNeedDelete) {
            showToast(Toast.makeText(

                            VideoLocalActivity.this,
                    "开始准备删除文件",
                    Toast.LENGTH_LONG),
                    200);
        }

        @Override
        public void onDeleteDownloadFileSuccess(@NonNull DownloadFileInfo downloadFileDeleted) {
            showToast(Toast.makeText(
                            VideoLocalActivity.this,
                    "文件删除成功",
                    Toast.LENGTH_LONG),
                    200);
        }

        @Override
        public void onDeleteDownloadFileFailed(@NonNull DownloadFileInfo downloadFileInfo, @NonNull DeleteDownloadFileFailReason failReason) {
            showToast(Toast.makeText(
                            VideoLocalActivity.this,
                    "文件删除失败",
                    Toast.LENGTH_LONG),
                    200);
        }
    };

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected void onInitialization(Bundle savedInstanceState) {

    }

    //停止未下载完成的任务
    @Override
    protected void onDestroy() {
        // pauseAll stops unfinished downloads when the screen is destroyed. The two unregister
        // calls mirror the registrations in initView, so FileDownloader stops calling back into
        // this activity.
        super.onDestroy();
        FileDownloader.pauseAll();

        // 取消注册任务状态监听器
        FileDownloader.unregisterDownloadStatusListener(videoLocalAdapter);
        FileDownloader.unregisterDownloadFileChangeListener(mOnDownloadFileChangeListener);

        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onBackPressed() {

        // The download list is fetched again on each pass. The first file with status 4 shows the
        // confirmation and returns without calling super, so the activity stays open. An empty
        // list, or one with no such file, falls through to the normal back behaviour.
        for (int i = 0; i < FileDownloader.getDownloadFiles().size(); i++) {

            if (FileDownloader.getDownloadFiles().get(i).getStatus() == 4){
                dialogLoading();
                return;
            }

        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because it fills the @ViewInject fields that initView
        // dereferences.
        ViewUtils.inject(VideoLocalActivity.this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initView();

    }

    /**
     * 开启Handler弹出LoadingDialog
     */
    private void dialogLoading(){

        // Posting through mHandler queues the dialog instead of building it inside the back-key or
        // touch handler that asked for it.
        mHandler.sendEmptyMessage(SHOWLOADINGDIALOG);
    }
    private void initView(){

        //titlebar设置
        titleImgBack.setOnTouchListener(this);
        titleTxtCrib.setText(getResources().getString(R.string.txt_localvideo));
        titleButtonTurnoff.setText(getResources().getString(R.string.edit));
        titleButtonTurnoff.setOnClickListener(this);

        // The same adapter is registered with FileDownloader as a status listener below, so
        // download status changes reach it. It is also the selection listener, reporting back
        // through onSelected and onNoneSelect.
        videoLocalAdapter = new VideoLocalAdapter(this);
        videoLocalAdapter.setOnItemSelectListener(this);
        recycleviewLocal.setAdapter(videoLocalAdapter);

        recycleviewLocal.setLayoutManager(new LinearLayoutManager(this));
        recycleviewLocal.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recycleviewLocal.setItemAnimator(new DefaultItemAnimator());

        buttonSelect.setText("全选");
        buttonSelect.setOnClickListener(this);

        buttonDelete.setText("删除");

        // Delete starts disabled and dimmed to 0.2 alpha until onSelected enables it.
        buttonDelete.setEnabled(false);
        buttonDelete.setAlpha(0.2f);

        // 注册任务状态监听器
        FileDownloader.registerDownloadStatusListener(videoLocalAdapter);
        // 注册文件信息改变监听器
        FileDownloader.registerDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.img3:

                // The mode is read from the button's own text. Showing "edit" means the list is
                // not in edit mode, so this click enters it, shows the edit panel and relabels the
                // button "cancel". Otherwise initBooleanValue is called, the panel is hidden and
                // the label returns to "edit".
                if (titleButtonTurnoff.getText().toString().equals(getResources().getString(R.string.edit))){

                    videoLocalAdapter.changeItemType(true, false);

                    layoutEdit.setVisibility(View.VISIBLE);
                    titleButtonTurnoff.setText(getResources().getString(R.string.cancel));

                }else {

                    videoLocalAdapter.initBooleanValue();

                    layoutEdit.setVisibility(View.GONE);
                    titleButtonTurnoff.setText(getResources().getString(R.string.edit));

                }

                break;

            case R.id.button_select:

                // Only the adapter is told; the delete button is updated through the
                // OnItemSelectListener callbacks, not here.
                videoLocalAdapter.selectAllItem(true);

                break;
            default:

                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns false in every case, so the touch is never consumed by this listener.
        switch (v.getId()){

            case R.id.back:

                for (int i = 0; i < FileDownloader.getDownloadFiles().size(); i++) {

                    if (FileDownloader.getDownloadFiles().get(i).getStatus() == 4){
                        dialogLoading();
                        return false;
                    }

                }

                // With no file at status 4, the activity leaves through out() without
                // confirmation.
                out();
                break;
            default:

                break;
        }

        return false;
    }

    /**
     * 更新adapter
     */
    private void updateAdapter() {
        // The adapter is null until initView runs, so calls before that do nothing.
        if (videoLocalAdapter != null) {
            videoLocalAdapter.update();
        }
    }

    @Override
    public void onSelected(final List<DownloadFileInfo> selectDownloadFileInfos) {

        // Arms the delete button for the given selection; the label is main__delete followed by
        // the count, so three selected items give the delete text plus "(3)".
        buttonDelete.setEnabled(true);
        buttonDelete.setAlpha(1);
        buttonDelete.setTextColor(getResources().getColor(R.color.colorOrange));
        buttonDelete.setText(getResources().getString(R.string.main__delete) + "(" + String.valueOf(selectDownloadFileInfos.size()) + ")");

        // Each call replaces the click listener, so delete always acts on the most recent
        // selection list passed in.
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除选中的下载文件
                deleteDownloadFiles(true, selectDownloadFileInfos);
            }
        });
    }

    @Override
    public void onNoneSelect() {

        // Reverses onSelected: black text, a plain label, disabled and dimmed. The last click
        // listener remains attached, but a disabled button does not fire it.
        buttonDelete.setTextColor(getResources().getColor(android.R.color.black));
        buttonDelete.setText(getResources().getString(R.string.main__delete));

        buttonDelete.setEnabled(false);
        buttonDelete.setAlpha(0.2f);
    }

    /**
     * 删除所选下载文件
     *
     * @param deleteDownloadedFile
     *            是否删除已下载文件
     * @param selectDownloadFileInfos
     */
    private void deleteDownloadFiles(boolean deleteDownloadedFile, List<DownloadFileInfo> selectDownloadFileInfos) {
        // 删除所选下载文件
        List<String> urls = new ArrayList<String>();
        // Null entries are skipped, so urls can be shorter than the selection.
        for (DownloadFileInfo downloadFileInfo : selectDownloadFileInfos) {
            if (downloadFileInfo != null) {
                urls.add(downloadFileInfo.getUrl());
            }
        }

        // Exactly one URL uses the single-file delete; zero or several URLs go to the batch
        // delete.
        if (urls.size() == 1) {

            // 会回调onDeleteDownloadFileFailed()、onDeleteDownloadFilePrepared()、onDeleteDownloadFileSuccess()
            FileDownloader.delete(urls.get(0), deleteDownloadedFile, new OnDeleteDownloadFileListener() {

                // 删除成功回调
                @Override
                public void onDeleteDownloadFileSuccess(@NonNull DownloadFileInfo downloadFileDeleted) {
                    showToast(Toast.makeText(VideoLocalActivity.this,
                            VideoLocalActivity.this.getString(R.string.main__delete_succeed), Toast.LENGTH_LONG),
                            500);
                    // Refreshes the list only after a successful single delete; a failure only
                    // shows a toast and logs.
                    updateAdapter();
                    Log.e("wlf", "onDeleteDownloadFileSuccess 成功回调，单个删除" + downloadFileDeleted.getFileName() + "成功");
                }

                // 准备删除前回调
                @Override
                public void onDeleteDownloadFilePrepared(@NonNull DownloadFileInfo downloadFileNeedDelete) {
                    if (downloadFileNeedDelete != null) {
                        showToast(Toast.makeText(VideoLocalActivity.this,
                                VideoLocalActivity.this.getString(R.string.main__deleting) + downloadFileNeedDelete.getFileName(),
                                Toast.LENGTH_LONG), 500);
                    }
                }

                // 删除出错回调
                @Override
                public void onDeleteDownloadFileFailed(@NonNull DownloadFileInfo downloadFileInfo,
                                                       @NonNull DeleteDownloadFileFailReason failReason) {
                    showToast(Toast.makeText(VideoLocalActivity.this,
                            VideoLocalActivity.this.getString(R.string.main__delete) + downloadFileInfo.getFileName()
                                    + VideoLocalActivity.this.getString(R.string.main__failed),
                            Toast.LENGTH_LONG), 500);

                    Log.e("wlf", "onDeleteDownloadFileFailed 出错回调，单个删除" + downloadFileInfo.getFileName() + "失败");
                }
            });
        } else {
            Log.e("wlf_deletes", "点击开始批量删除");
            // 会回调onDeletingDownloadFiles()、onDeleteDownloadFilesPrepared()、onDeleteDownloadFilesCompleted()
            FileDownloader.delete(urls, deleteDownloadedFile, new OnDeleteDownloadFilesListener() {

                // 在批量删除过程中会回调此函数
                @Override
                public void onDeletingDownloadFiles(@NonNull List<DownloadFileInfo> downloadFilesNeedDelete,
                                                    @NonNull List<DownloadFileInfo> downloadFilesDeleted, @NonNull List<DownloadFileInfo> downloadFilesSkip,
                                                    @Nullable DownloadFileInfo downloadFileDeleting) {

                    // The progress toast is skipped when no file is currently being deleted, but
                    // the adapter is still refreshed. Done is deleted plus skipped: with 2 deleted
                    // and 1 skipped out of 5, the toast shows 3 done, 1 failed, 5 in total.
                    if (downloadFileDeleting != null) {
                        showToast(Toast.makeText(VideoLocalActivity.this,
                                VideoLocalActivity.this.getString(R.string.main__deleting) + downloadFileDeleting.getFileName()
                                        + VideoLocalActivity.this.getString(R.string.main__progress)
                                        + (downloadFilesDeleted.size() + downloadFilesSkip.size())
                                        + VideoLocalActivity.this.getString(R.string.main__failed2) + downloadFilesSkip.size()
                                        + VideoLocalActivity.this.getString(R.string.main__skip_and_total_delete_division)
                                        + downloadFilesNeedDelete.size(),
                                Toast.LENGTH_LONG), 500);

                    }
                    updateAdapter();
                }

                // 准备批量删除前回调
                @Override
                public void onDeleteDownloadFilesPrepared(@NonNull List<DownloadFileInfo> downloadFilesNeedDelete) {
                    showToast(Toast.makeText(VideoLocalActivity.this,
                            VideoLocalActivity.this.getString(R.string.main__need_delete) + downloadFilesNeedDelete.size(),
                            Toast.LENGTH_LONG), 500);

                }

                // 在批量删除结束之后，会回调此函数
                @Override
                public void onDeleteDownloadFilesCompleted(@NonNull List<DownloadFileInfo> downloadFilesNeedDelete,
                                                           @NonNull List<DownloadFileInfo> downloadFilesDeleted) {
                    // The failure count is need minus deleted, so 5 requested with 4 deleted
                    // reports 4 deleted and 1 failed.
                    String msg = VideoLocalActivity.this.getString(R.string.main__delete_finish) + downloadFilesDeleted.size()
                            + VideoLocalActivity.this.getString(R.string.main__failed3)
                            + (downloadFilesNeedDelete.size() - downloadFilesDeleted.size());
                    showToast(Toast.makeText(VideoLocalActivity.this, msg, Toast.LENGTH_LONG), 500);
                    updateAdapter();
                    Log.e("wlf", "onDeleteDownloadFilesCompleted 完成回调，" + msg);

                }
            });
        }

    }

}

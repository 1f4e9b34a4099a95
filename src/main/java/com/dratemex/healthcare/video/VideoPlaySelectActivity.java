/*
 * Shows a two-column grid of online videos from the server, plus a "local video" row with counts
 * of finished and unfinished downloads. onCreate injects the views, then initView wires the
 * listeners and starts the list request, which reports back to handler_list. Case 0 of that
 * handler parses the reply into beans in videoPlaySelectList and copies them into the adapter.
 * Each onResume starts a thread that reads FileDownloader's records and posts the counts back
 * through the same handler. Tapping a tile sends that tile's bean, with a local path if its
 * download has finished, to VideoPlayerActivity.
 */
package com.dratemex.healthcare.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.GlobalVar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wlf.filedownloader.FileDownloader;

@ContentView(R.layout.act_videoplayselect)
public class VideoPlaySelectActivity extends VideoBaseActivity {
    private static final String TAG = VideoPlaySelectActivity.class.getSimpleName();
    @ViewInject(R.id.back)
    private ImageView imgBack;

    @ViewInject(R.id.recycleview_select)
    private RecyclerView recycleviewSelect;

    @ViewInject(R.id.layout_local)
    private RelativeLayout layoutLocal;

    @ViewInject(R.id.txt1)
    private TextView textTitle;

    @ViewInject(R.id.txt_videoexist)
    private TextView txtVideoexist;

    @ViewInject(R.id.txt_videonew)
    private TextView txtVideonew;

    @ViewInject(R.id.txt_onlinevideo)
    private TextView txtOnlineVideo;

    /**
     * Stays null until initView creates it; case 0 of handler_list calls it.
     */
    private VideoPlaySelectAdapter videoPlaySelectAdapter = null;

    /**
     * Holds parsed entries in server order. Grid positions index straight into it, because the
     * adapter holds a copy of the same entries in the same order.
     */
    private List<VideoPlaySelectBean> videoPlaySelectList = new ArrayList<>();

    /**
     * Built while the activity is constructed on the main thread, so every message runs on the UI
     * thread. Background work posts here so that it can change views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler_list = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        // Case 0 expects msg.obj to be a JSON string with a "data" array. Entries
                        // are appended, so entries from earlier replies stay in the list.
                        JSONArray dataArry = new JSONObject(
                                (String) msg.obj).getJSONArray("data");
                        for (int i = 0; i < dataArry.length(); i++) {
                            VideoPlaySelectBean videoPlaySelectBean = new VideoPlaySelectBean();
                            videoPlaySelectBean
                                    .setTitle(dataArry.getJSONObject(i).getString("videoName"));
                            videoPlaySelectBean.setPictureUrl(dataArry.getJSONObject(i).getString("videoPhoto"));
                            videoPlaySelectBean.setNetUrl(dataArry.getJSONObject(i).getString("videoUrl"));
                            videoPlaySelectBean.setLocalUri("");
                            videoPlaySelectBean.setEpisodes(0);
                            getVideoPlaySelectBeanList().add(videoPlaySelectBean);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a JSONException, so entries parsed before the bad one still
                    // appear.
                    videoPlaySelectAdapter.initDate(getVideoPlaySelectBeanList());
                    txtOnlineVideo.setText(getString(R.string.txt_onlineVideo) + "(" + String.valueOf(getVideoPlaySelectBeanList().size()) + ")");
                    break;
                case 1:
                    closeProgressDialog();
                    break;
                case 2:
                    String errorMsg = (String) msg.obj;
                    showLongToast(errorMsg);
                    break;
                // msg.obj holds the number of finished downloads. For example, with 5 records of
                // which 2 are unfinished, str is "3", the label reads "(3)" and txtVideonew shows
                // "+2", the unfinished count.
                case 114:
                    String str = (String) msg.obj;
                    txtVideoexist.setText(getString(R.string.txt_localvideo) + "(" + str + ")");
                    if (Integer.parseInt(str) != FileDownloader.getDownloadFiles().size()) {
                        txtVideonew.setText("+" + String.valueOf(FileDownloader.getDownloadFiles().size() - Integer.parseInt(str)));
                    } else {
                        txtVideonew.setText("");
                    }
                    break;
                // Sent when there are no download records: the label is shown with no count.
                case 115:
                    txtVideoexist.setText(getString(R.string.txt_localvideo));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_local) {
                in(VideoPlaySelectActivity.this, VideoLocalActivity.class);
            }
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.layout_local) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    layoutLocal.setBackgroundColor(getResources().getColor(R.color.colorGray));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    layoutLocal.setBackgroundColor(getResources().getColor(android.R.color.white));
                }
            }
            // Returning false lets the click listener still fire after the gray press highlight.
            return false;
        }
    };

    @Override
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    protected void onInitialization(Bundle bundle) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts on every return to this screen, so the labels follow downloads that finished or
        // were removed meanwhile.
        showLocalVideoInfo();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        initView();
    }

    private void showLocalVideoInfo() {
        // Does the record and file work off the UI thread; results go back only through
        // handler_list.
        new Thread() {
            public void run() {
                super.run();
                //没有下载记录但文件夹下仍有文件时，删除文件夹下的残留文件
                if (FileDownloader.getDownloadFiles().size() == 0 && hasFiles(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.newdir))) {
                    // No message is sent on this path, so the local-video label keeps whatever
                    // text it had.
                    deleteExistVideos(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.newdir));
                } else if (FileDownloader.getDownloadFiles().size() == 0) {
                    handler_list.sendEmptyMessage(115);
                } else {
                    // Counts records whose status is not 5, that is, downloads not yet complete.
                    int loadingCout = 0;
                    for (int i = 0; i < FileDownloader.getDownloadFiles().size(); i++) {
                        // 状态5为下载完成
                        if (FileDownloader.getDownloadFiles().get(i).getStatus() != 5) {
                            loadingCout += 1;
                        }
                    }
                    // Posts the number of finished downloads as a string, which case 114 parses
                    // back.
                    handler_list.obtainMessage(114, String.valueOf(FileDownloader.getDownloadFiles().size() - loadingCout)).sendToTarget();
                }
            }
        }.start();

    }

    private void initView() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                out();
            }
        });
        textTitle.setText(getString(R.string.title));
        new HttpVideoUtils().videoDataList(handler_list, GlobalVar.server + "lifecycle-web/app/appVideo/getVideoList.action");
        // Two tiles per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recycleviewSelect.setLayoutManager(gridLayoutManager);
        videoPlaySelectAdapter = new VideoPlaySelectAdapter(this, onItemClickListener);
        recycleviewSelect.addItemDecoration(new SpacesItemDecoration(5));
        recycleviewSelect.setItemAnimator(new DefaultItemAnimator());//设置item动画
        recycleviewSelect.setAdapter(videoPlaySelectAdapter);

        // The touch listener only changes the background color; the click listener opens
        // VideoLocalActivity.
        layoutLocal.setOnTouchListener(onTouchListener);
        layoutLocal.setOnClickListener(onClickListener);

    }

    /**
     * Returns the live list, not a copy, so callers change the activity's own state.
     */
    private List<VideoPlaySelectBean> getVideoPlaySelectBeanList() {
        return videoPlaySelectList;
    }


    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClickListener(View v, int position, Object o) {
            Intent videoPlayIntent = new Intent();
            videoPlayIntent.setClass(VideoPlaySelectActivity.this, VideoPlayerActivity.class);
            Bundle bundle = new Bundle();
            // The bean is shared with the list, so changes below persist for later taps.
            VideoPlaySelectBean videoPlaySelect = getVideoPlaySelectBeanList().get(position);
            // Sets a local path only when a download record exists for this URL with status 5.
            // Otherwise localUri keeps its earlier value, which is "" from parsing.
            if (FileDownloader.getDownloadFile(videoPlaySelect.getNetUrl()) != null && FileDownloader.getDownloadFile(videoPlaySelect.getNetUrl()).getStatus() == 5) {
                videoPlaySelect.setLocalUri(FileDownloader.getDownloadFile(videoPlaySelect.getNetUrl()).getFilePath());
            }
            Log.d(TAG, "netlUrl*********:" + videoPlaySelect.getNetUrl());
            Log.d(TAG, "localUrl*********:" + videoPlaySelect.getLocalUri());
            // One-based, so the third tile sends episodes 3.
            videoPlaySelect.setEpisodes(position + 1);
            bundle.putSerializable("videoplaybean", videoPlaySelect);
            videoPlayIntent.putExtras(bundle);
            startActivity(videoPlayIntent);
        }
    };

    // 删除指定路径下的所有文件
    private void deleteExistVideos(String path) {
        // Deletes only the direct children; a subfolder that still holds files is not removed by
        // File.delete.
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * 方法描述：判断某一文件夹是否存在且不为空
     *
     * @param filePath
     *            文件夹的地址
     */
    private boolean hasFiles(String filePath){
        // Returns false when the path is missing, is not a directory (listFiles gives null), or is
        // empty.
        File file = new File(filePath);
        if (file.exists()){//判断文件是否存在
            if (file.listFiles() == null || file.listFiles().length ==0){
                return false;
            }
              return true;
        }else{
            return false;
        }
    }
}

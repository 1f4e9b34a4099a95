/*
 * Plays one video described by a VideoPlaySelectBean passed as the serializable extra
 * videoplaybean. A non-empty local path plays from disk; otherwise the network URL is streamed and
 * FileDownloader starts on the same URL. Views come from xUtils injection with the @ContentView
 * layout, which is why getLayoutResource returns 0.
 */
package com.dratemex.healthcare.video;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratemex.healthcare.R;

import org.wlf.filedownloader.FileDownloader;

/**
 * 视频播放：已下载完成的播放本地文件，否则在线播放并开始下载（本地视频中可见）
 */
@ContentView(R.layout.act_videoplayer)
public class VideoPlayerActivity extends VideoBaseActivity {

    @ViewInject(R.id.back)
    private ImageView imgBack;

    @ViewInject(R.id.txt1)
    private TextView textTitle;

    @ViewInject(R.id.video_view)
    private VideoView videoView;

    @Override
    protected int getLayoutResource() {
        // Returning 0 tells VideoBaseActivity not to set a layout, leaving that to
        // ViewUtils.inject.
        return 0;
    }

    @Override
    protected void onInitialization(Bundle bundle) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before any @ViewInject field is used. The base onCreate has already
        // called onInitialization by this point, so views would still be null there.
        ViewUtils.inject(this);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                out();
            }
        });
        // The starting intent must carry this extra; without it videoPlayBean is null.
        VideoPlaySelectBean videoPlayBean = (VideoPlaySelectBean) getIntent().getSerializableExtra("videoplaybean");
        textTitle.setText(videoPlayBean.getTitle());
        // MediaController gives the user play, pause and seek controls.
        videoView.setMediaController(new MediaController(this));
        if (!TextUtils.isEmpty(videoPlayBean.getLocalUri())) {
            videoView.setVideoPath(videoPlayBean.getLocalUri());
        } else {
            videoView.setVideoURI(Uri.parse(videoPlayBean.getNetUrl()));
            // 未下载完成的视频同时下载到本地
            FileDownloader.start(videoPlayBean.getNetUrl());
        }
        // start is called right after the source is set; VideoView begins playback once the media
        // is prepared.
        videoView.start();
    }
}

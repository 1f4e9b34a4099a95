/*
 * Binds video beans to grid tiles that show a title and a thumbnail, and forwards taps to the
 * listener given at construction. Each bind starts a thread for the thumbnail. That thread tries
 * ImageFileCache first; on a miss it downloads the image with getLocalOrNetBitmap and saves it to
 * the cache. The bitmap is then posted to a handler on the binding thread, which sets it only if
 * the view's tag still matches the one set at bind time.
 */
package com.dratemex.healthcare.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratemex.healthcare.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own list. initDate copies entries into it rather than keeping the caller's list.
 */
public class VideoPlaySelectAdapter extends RecyclerView.Adapter<VideoPlaySelectAdapter.ViewHolder> {
    private List<VideoPlaySelectBean> videoPlaySelectBeanList = new ArrayList<>();

    private Context mContext;

    private OnItemClickListener onItemClickListener;

    public VideoPlaySelectAdapter(Context mContext, OnItemClickListener<VideoPlaySelectBean> onItemClickListener) {
        this.mContext = mContext;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the contents with the given entries.
     */
    public void initDate(List<VideoPlaySelectBean> videoPlaySelectBeanLists) {
        // Clearing before addAll makes each call replace the contents instead of appending to
        // them.
        if (!videoPlaySelectBeanList.isEmpty()) {
            videoPlaySelectBeanList.clear();
        }
        videoPlaySelectBeanList.addAll(videoPlaySelectBeanLists);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.videoplayselect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The tag is the item's video URL. asyncloadImage reads it back to tell whether the view
        // was rebound before its image arrived.
        String imgUrl = videoPlaySelectBeanList.get(position).getNetUrl();
        holder.viewVideo.setTag(imgUrl);
        final VideoPlaySelectBean videoPlaySelect = videoPlaySelectBeanList.get(position);
        holder.txtVideoinfo.setText(videoPlaySelect.getTitle());
        // Cleared on every bind so a recycled view shows no text from an earlier item.
        holder.txtVideodescrib.setText("");
        asyncloadImage(mContext, holder.viewVideo, videoPlaySelect.getPictureUrl());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position and bean; the activity looks the entry up again in its
                // own list by that position.
                onItemClickListener.onItemClickListener(v, position, videoPlaySelect);
            }
        });
    }


    @Override
    public int getItemCount() {
        // The count is 0 before any data arrives.
        if (videoPlaySelectBeanList == null) {
            videoPlaySelectBeanList = new ArrayList<>();
        }
        return videoPlaySelectBeanList.size();

    }


    /**
     * ViewUtils.inject fills the annotated fields from the inflated item layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.view_video)
        ImageView viewVideo;

        @ViewInject(R.id.txt_videoinfo)
        TextView txtVideoinfo;

        @ViewInject(R.id.txt_videodescrib)
        TextView txtVideodescrib;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewUtils.inject(this, itemView);
        }
    }

    // 获取网络视频锁代表图片，从网络得到Bitmap
    public static Bitmap getLocalOrNetBitmap(Context sContext, String url) {

        // The placeholder is returned unchanged when url is null or the download throws an
        // IOException.
        Bitmap bitmap = BitmapFactory.decodeResource(sContext.getResources(), R.drawable.no_videos_background);
        if (url != null) {
            try {
                // Reads the whole response into memory in 1 KB chunks before decoding it.
                InputStream in = new BufferedInputStream(new URL(url).openStream(), 2 * 1024);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                BufferedOutputStream out = new BufferedOutputStream(dataStream, 2 * 1024);
                byte[] b = new byte[1024];
                int read;
                while ((read = in.read(b)) != -1) {
                    out.write(b, 0, read);
                }
                out.flush();
                byte[] data = dataStream.toByteArray();
                // BitmapFactory returns null for data it cannot decode; the handler then shows the
                // placeholder instead.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private void asyncloadImage(final Context context, final ImageView imageView, final String uri) {
        // Captured at call time, right after onBindViewHolder set it, so it identifies this bind.
        final Object tag = imageView.getTag();
        // Created on the calling thread (the UI thread during binding), so handleMessage can touch
        // the view.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // A view rebound to another video meanwhile (a new tag) keeps its own image.
                    if (imageView != null && uri != null && tag == imageView.getTag()) {
                        if (bitmap == null) {
                            imageView.setImageResource(R.drawable.no_videos_background);
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        };

        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    // With a null uri no message is posted, and the view keeps whatever image it
                    // had.
                    if (uri != null) {
                        Bitmap bitmap;
                        if (new ImageFileCache().getImage(uri) != null) {
                            bitmap = new ImageFileCache().getImage(uri);
                        } else {
                            bitmap = getLocalOrNetBitmap(context, uri);
                            new ImageFileCache().saveBitmap(bitmap, uri);
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = bitmap;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any failure in the cache or the download is only logged, and the view is
                    // left unchanged.
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }
}

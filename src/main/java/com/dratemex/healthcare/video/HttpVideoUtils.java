/*
 * Fetches a video list by GET with a 10-second timeout and reports back only through Handler
 * messages, so the caller's Handler decides how to parse and display the result.
 */
package com.dratemex.healthcare.video;

import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 视频列表请求：结果交给handler，0 返回的JSON文本，1 关闭加载框，2 出错信息
 */
public class HttpVideoUtils {

    public void videoDataList(final Handler handler, String url) {
        new HttpUtils(10000).send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // what=1 is sent first on both paths, so the loading dialog closes before the data
                // arrives. The data comes as what=0 with the raw body as obj, or as what=2 with an
                // error text.
                handler.sendEmptyMessage(1);
                handler.obtainMessage(0, responseInfo.result).sendToTarget();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                handler.sendEmptyMessage(1);
                handler.obtainMessage(2, "视频列表加载失败，请检查网络").sendToTarget();
            }
        });
    }
}

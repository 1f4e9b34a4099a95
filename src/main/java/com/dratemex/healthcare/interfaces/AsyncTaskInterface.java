/*
 * Declares an HTTP callback whose success handler receives the response already split into
 * payload, success flag and message, along with start, progress, cancel and failure hooks.
 */
package com.dratemex.healthcare.interfaces;

import com.lidroid.xutils.exception.HttpException;

/**
 * 网络请求回调
 */
public interface AsyncTaskInterface {

    /**
     * Utils.post/get 的回调: onSuccess 收到信封 {success,result,msg} 拆开后的三个值
     */
    interface OnHttpCallBack {
        void onStart();

        void onLoading(long total, long current, boolean isUploading);

        void onCancelled();

        void onFailure(HttpException exception, String msg);

        void onSuccess(String result, Boolean success, String msg);
    }
}

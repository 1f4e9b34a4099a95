/*
 * Has the same lifecycle hooks as OnHttpCallBack, except that onSuccess receives the whole
 * response body as one string.
 */
package com.dratemex.healthcare.interfaces;

import com.lidroid.xutils.exception.HttpException;

/**
 * 网络请求回调(返回原始json)
 */
public interface HttpInterFace {

    interface HttpCallBack {
        void onStart();

        void onLoading(long total, long current, boolean isUploading);

        void onCancelled();

        void onFailure(HttpException exception, String msg);

        void onSuccess(String result);
    }
}

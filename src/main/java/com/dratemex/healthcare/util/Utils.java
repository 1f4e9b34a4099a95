/*
 * Static helpers shared across screens. The HTTP helpers wrap xUtils HttpUtils: post and get both
 * go through send, which parses the response body as a JSON object and hands its result, success
 * and msg fields to an OnHttpCallBack, while postNoResult passes the raw body through unchanged.
 * logininfo and goAlipay build on get and post, and their callbacks either write GlobalVar or
 * start PayWebViewActivity. A static list tracks activities registered with addActivity so that
 * finishWeActivity can close them together. The remaining methods are independent UI, file and
 * device utilities.
 */
package com.dratemex.healthcare.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dratemex.healthcare.activity.PayWebViewActivity;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.interfaces.HttpInterFace;
import com.dratemex.healthcare.model.Users;
import com.dratemex.healthcare.view.CustomProgressDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类: 网络请求、活动栈、对话框等
 */
public class Utils {
    /** BaseActivity 打开的活动 */
    private static final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * POST json, 返回 {success,result,msg}
     */
    public static void post(Context context, String url, String json, AsyncTaskInterface.OnHttpCallBack callBack) {
        // context plays no part in the request; the JSON body and its header come from jsonParams.
        send(HttpRequest.HttpMethod.POST, url, jsonParams(json), callBack);
    }

    /** json 请求体 */
    private static RequestParams jsonParams(String json) {
        // Builds one fresh RequestParams per call, so headers and body are never shared between
        // requests.
        RequestParams params = new RequestParams();
        params.setHeader("Content-Type", "application/json;charset=UTF-8");
        try {
            // A null json becomes an empty body rather than reaching StringEntity as null. The
            // UTF-8 charset here matches the one declared in the Content-Type header.
            params.setBodyEntity(new StringEntity(json == null ? "" : json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * GET, 返回 {success,result,msg}
     */
    public static void get(Context context, String url, AsyncTaskInterface.OnHttpCallBack callBack) {
        // Null params sends a bare GET, so any query must already be encoded into url.
        send(HttpRequest.HttpMethod.GET, url, null, callBack);
    }

    private static void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                             final AsyncTaskInterface.OnHttpCallBack callBack) {
        LogUtils.i(url);
        // A new HttpUtils is created for each request. Each xUtils lifecycle event is forwarded
        // one-to-one to the caller's callback, except onSuccess, which is reshaped below.
        new HttpUtils().send(method, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                callBack.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                callBack.onCancelled();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The body must be a JSON object. A missing field yields optString's empty
                    // string or optBoolean's false, so a body without success is reported as
                    // unsuccessful rather than as a failure.
                    JSONObject json = new JSONObject(responseInfo.result);
                    callBack.onSuccess(json.optString("result"), json.optBoolean("success"), json.optString("msg"));
                } catch (JSONException e) {
                    // A body that is not a JSON object reaches the caller through onFailure, so
                    // parse errors look the same as network errors.
                    callBack.onFailure(new HttpException(e), "数据解析失败");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(error, msg);
            }
        });
    }

    /**
     * POST json, 把原始返回交给回调
     */
    public static void postNoResult(Context context, String url, String json, final HttpInterFace.HttpCallBack callBack) {
        // Uses the same request setup as post, but the body is not parsed, so callers must handle
        // malformed JSON themselves.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, jsonParams(json), new RequestCallBack<String>() {
            @Override
            public void onStart() {
                callBack.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                callBack.onLoading(total, current, isUploading);
            }

            @Override
            public void onCancelled() {
                callBack.onCancelled();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                callBack.onSuccess(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(error, msg);
            }
        });
    }

    /**
     * 先按保存的登录信息设置用户, 再按用户ID从服务器重新获取用户信息
     */
    public static void logininfo(Context context) {
        String userId = SharedPreferencesUtils.getUserId(context);
        // GlobalVar.users is set synchronously from stored preferences, so it is usable at once;
        // the server response may replace it later.
        GlobalVar.users = new Users(userId, SharedPreferencesUtils.getUserCode(context), SharedPreferencesUtils.getUserName(context),
                SharedPreferencesUtils.getUserPhone(context), SharedPreferencesUtils.getProjectCodeType(context));
        get(context, GlobalVar.httpUrl + "users/getUserById.html?userId=" + userId, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // On failure the user built from preferences stays in GlobalVar.users.
                LogUtils.i("logininfo: " + msg);
            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                // Only success == true replaces the user. result is the string form of the
                // response's result field, which Gson maps onto Users.
                if (success) {
                    GlobalVar.users = new Gson().fromJson(result, Users.class);
                }
            }
        });
    }

    public static void addActivity(Activity activity) {
        // Activities are kept in registration order. Adding the same activity twice stores it
        // twice, and removeActivity deletes only the first occurrence.
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭活动栈中的全部活动
     */
    public static void finishWeActivity() {
        // Iterating over a copy means a removeActivity call made while finishing does not modify
        // the list being looped over, which would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        // Clearing afterwards also drops references to activities whose removeActivity has not run
        // yet.
        activityList.clear();
    }

    public static void showProgressDialog(Context context, CustomProgressDialog dialog) {
        // context is unused. A null dialog is ignored, and the isShowing check keeps repeated
        // calls from calling show again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissProgressDialog(CustomProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * ScrollView 中的 ListView 按全部行设置高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // A ListView with no adapter keeps its current height.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 100px with a 2px
        // divider give 300 + 2 * 2 = 304px.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static String URLEncodingString(String str) {
        try {
            // If encoding throws, the input string is returned unchanged.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * 地址的 HTTP 状态码, 连不上为 -1 (不可在主线程调用)
     */
    public static int getRespStatus(String url) {
        try {
            // Blocking network I/O with 5-second connect and read timeouts. Any exception, such as
            // a malformed URL or a timeout, is collapsed into -1.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            conn.disconnect();
            return code;
        } catch (Exception e) {
            return -1;
        }
    }

    public static void CreateFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; its boolean result is ignored, so a
            // failure is silent.
            file.mkdirs();
        }
    }

    public static int getAndroidOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 保存选择的医院（代码、名称、城市）到全局变量；city 为 null 时城市不变
     */
    public static void setHospitalCode(Context context, String hospitalCode, String hospitalName, String city) {
        // hospitalCode and hospitalName are always overwritten, even with null. Only city is
        // guarded.
        GlobalVar.hospitalCode = hospitalCode;
        GlobalVar.hospitalName = hospitalName;
        if (city != null) {
            GlobalVar.city_current = city;
        }
    }

    /**
     * 支付宝网页支付: 提交订单(Trade json), 成功后在 PayWebViewActivity 打开返回的收银台页面
     */
    public static void goAlipay(final Context context, String json) {
        // The Trade JSON is posted as is. A successful result string is passed to
        // PayWebViewActivity as the html extra.
        post(context, GlobalVar.httpUrl + "trade/aliPay.html", json, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                showToast(context, "请求失败");
            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                if (success) {
                    // A successful response with an empty result does nothing: no page opens and
                    // no toast is shown.
                    if (!TextUtils.isEmpty(result)) {
                        Intent intent = new Intent(context, PayWebViewActivity.class);
                        intent.putExtra("html", result);
                        if (!(context instanceof Activity)) {
                            // Starting an activity from a non-Activity context requires
                            // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                } else {
                    // Uses the server's msg when present, otherwise a fixed message.
                    showToast(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg);
                }
            }
        });
    }

    /**
     * 点亮屏幕并解锁 (收到需要朗读的系统通知时)
     */
    public static void wakeUpAndUnlock(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Dismisses the lock screen through the legacy KeyguardLock API.
        km.newKeyguardLock("unLock").disableKeyguard();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "healthcare:bright");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on. The 10000 ms timeout releases the lock
        // automatically, because no reference to it is kept.
        wakeLock.acquire(10000);
    }

    /**
     * 推送用的客户端标识
     */
    public static String getClientid(Context context) {
        // Returns the device's Settings.Secure ANDROID_ID; no other identifier is consulted.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

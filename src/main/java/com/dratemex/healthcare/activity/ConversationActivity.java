package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.SharedPreferencesUtils;
import com.dratemex.healthcare.util.Utils;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Locale;

import org.json.JSONObject;

public class ConversationActivity extends BaseActivity {

    /**
     * Set to the newest instance in onCreate; nothing in this class clears it.
     */
    public static Activity activity;

    /**
     * 目标 Id
     */
    private String mTargetId;
    private String mTargetIds;

    /**
     * 会话类型
     */
    private Conversation.ConversationType mConversationType;

    private TextView mTitle;
    private ImageView mBack;
    public String token;
    //医患回访
    private static LinearLayout ext_main_bar;
    private static LinearLayout ln_stop;
    private static LinearLayout lv_rm_go;
    private TextView tv_stop;
    //群组消息
    private static LinearLayout rc_switch_layout;
    private FrameLayout rc_container_layout;

    String jump = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_patient);
        activity = this;
        // The listener is registered on every create. Its onMessageClick decides which message
        // clicks this screen handles itself.
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        Intent intent = getIntent();
        jump = intent.getStringExtra("jump");
        // Reads the conversation from intent.getData(). An intent without data throws here, before
        // any view below is looked up.
        getIntentDate(intent);
        ext_main_bar = (LinearLayout) findViewById(R.id.ext_main_bar);
        tv_stop = (TextView) findViewById(R.id.tv_rm_stop);
        ln_stop = (LinearLayout) findViewById(R.id.ln_stop);
        rc_switch_layout = (LinearLayout) findViewById(R.id.rc_switch_layout);
        rc_container_layout = (FrameLayout) findViewById(R.id.rc_container_layout);
        // GlobalVar.zxtype must be non-null here. A value of "1" hides the switch layout.
        if (GlobalVar.zxtype.equals("1")) {
            rc_switch_layout.setVisibility(View.GONE);
        }
        lv_rm_go = (LinearLayout) findViewById(R.id.lv_rm_go);
        // A "struts" of "4" swaps the input bar for the stop panel. Its button opens the doctor
        // detail page for the "doctorId" extra and closes the chat.
        if ("4".equals(intent.getStringExtra("struts"))) {
            ext_main_bar.setVisibility(View.GONE);
            ln_stop.setVisibility(View.VISIBLE);
            lv_rm_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toDea = GlobalVar.httpUrl + "consult/toDoctorDetail.html?doctorId="
                            + getIntent().getStringExtra("doctorId") + "&userId="
                            + GlobalVar.users.getUser_id();
                    Intent intent_dea = new Intent(MainActivity.context, GeneralActivity.class);
                    intent_dea.putExtra("URL", toDea);
                    ConversationActivity.this.startActivity(intent_dea);
                    ConversationActivity.this.finish();
                }
            });
        }
        setActionBar();
    }

    private void getIntentDate(Intent intent) {

        mTargetId = intent.getData().getQueryParameter("targetId");
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));
        //获取会话聊天界面的fragment并加载数据
        enterFragment(mConversationType, mTargetId);
        //断线重联
        isReconnect(intent);
        //设置自己的头像给缓存
        getInfo();
    }

    /**
     * 加载会话页面 ConversationFragment
     *
     * @param mConversationType 会话类型
     * @param mTargetId         根据不同的 conversationType, 可能是联系人 Id、讨论组 Id、 群组 Id

     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        //声明会话聊天界面Id类
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.conversation_patient);
        //获得会话聊天界面内容并赋值给Uri
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        //将会话聊天界面内容显示出来(将Uri数据写入到fragment)
        fragment.setUri(uri);
    }

    @Override
    protected void onResume() {
        // EndPlugin works as a one-shot flag. It is reset to "0" so the next screen is not closed
        // too.
        if (GlobalVar.EndPlugin.equals("1")) {
            GlobalVar.EndPlugin = "0";
            finish();
        }
        super.onResume();
    }

    private void isReconnect(Intent intent) {

        // Every branch below that is reached for a "rong" scheme calls reconnect, so any rong URI
        // reconnects. Other schemes never do.
        token = SharedPreferencesUtils.getRong(this);
        if (intent == null || intent.getData() == null)
            return;
        /**
         * 断线重连
         */
        if (intent.getData().getScheme().equals("rong")) {
            /**
             * 通过intent.getData().getQueryParameter("push") 为true，判断是否是push消息
             */
            if (intent.getData().getQueryParameter("push") != null && intent.getData().getQueryParameter("push").equals("true")) {
                reconnect(token);
            } else {
                if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {

                    reconnect(token);
                } else {
                    reconnect(token);
                }
            }
        }
    }

    /**
     * 设置 actionBar 布局
     */
    private void setActionBar() {
        mTitle = (TextView) findViewById(R.id.txt1);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationActivity.this.finish();
            }
        });
    }

    /**
     * 断线重连
     *
     * @param token 融云 token
     */
    private void reconnect(String token) {
        // Only success acts: it reloads the fragment with the same type and target. An incorrect
        // token and other errors are ignored.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {

            }

            @Override
            public void onSuccess(String s) {

                //connect 成功之后，重新加载会话界面
                enterFragment(mConversationType, mTargetId);

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    //获取自身信息的方法
    private void getInfo() {
        //获取USERID
        String url = GlobalVar.httpUrl + "rongyun/getUserInfo.html?userId="
                + mTargetId;
        Utils.get(MainActivity.context, url, new AsyncTaskInterface.OnHttpCallBack() {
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
            public void onSuccess(String response, Boolean success, String errMsg) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing USERNAME key throws here. The catch below then leaves the current
                    // user info and title unchanged.
                    String name = obj.getString("USERNAME");
                    // 本用户信息(ID、用户姓名), 对方的姓名只作标题
                    UserInfo userInfo = new UserInfo(GlobalVar.users.getUser_id(), SharedPreferencesUtils.getUserName(ConversationActivity.this), null);
                    RongIM.getInstance().setCurrentUserInfo(userInfo);
                    //在发送消息时，携带本用户的信息，用以展示。
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                    // An empty name keeps whatever title the layout already shows.
                    if (!TextUtils.isEmpty(name)) {
                        mTitle.setText(name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public static String[] convertStrToArray(String str) {
        // String.split drops trailing empty strings. So "12,H01," gives 2 fields and "" gives one
        // empty field; both fall under the three-field check in onMessageClick.
        return str.split(","); //拆分字符为","
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press finishes the screen. Repeats from holding the key are not handled
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returning false from a callback lets the SDK's default handling run.
     */
    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
        /**
         * 当点击用户头像后执行。
         *
         * @param context          上下文。
         * @param conversationType 会话类型。
         * @param user             被点击的用户的信息。
         * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 走 SDK 默认处理逻辑。
         */
        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
            return false;
        }

        /**
         * 当长按用户头像后执行。
         *
         * @param context          上下文。
         * @param conversationType 会话类型。
         * @param user             被点击的用户的信息。
         * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 走 SDK 默认处理逻辑。
         */
        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
            return false;
        }

        /**
         * 当点击消息时执行。
         *
         * @param context 上下文。
         * @param view    触发点击的 View。
         * @param message 被点击的消息的实体信息。
         * @return 文本消息和 RC:VSTMsg 消息返回 true，其他返回 false。
         */
        @Override
        public boolean onMessageClick(Context context, View view, Message message) {
            if (message.getObjectName().equals("RC:TxtMsg")) {
                TextMessage content = (TextMessage) message.getContent();
                if (content.getContent().startsWith("用药建议")) {
                    // The extra must be "userPatientId,hospitalCode,drugId". With fewer than three
                    // fields, or none, the click is consumed and nothing opens.
                    String[] extraFields = convertStrToArray(content.getExtra() == null ? "" : content.getExtra());
                    if (extraFields.length < 3) {
                        return true;
                    }
                    // Example: extra "12,H01,88" gives userPatientId 12, hospitalCode H01 and
                    // patientDrugId 88. The URL then carries patientDrugId=88 and
                    // hospitalCode=H01.
                    String userPatientId = extraFields[0];
                    String hospitalCode = extraFields[1];
                    String patientDrugId = extraFields[2];

                    Intent intent = new Intent(context, GeneralActivity.class);
                    String url = GlobalVar.httpUrl + "drugPlatForm/getAllAvaliableDrugFirmInfo.html?patientDrugId="
                            + patientDrugId + "&hospitalCode=" + hospitalCode + "&latitudeLongitude="
                            + GlobalVar.longitude_latitude + "&userPatientId=" + userPatientId;

                    intent.putExtra("URL", url);
                    startActivity(intent);

                } else if (content.getContent().startsWith("检查申请")) {
                    Intent intent = new Intent(context, GeneralActivity.class);
                    String url = GlobalVar.httpUrl + "reqPacs/getChargeListByPosition.html?position="
                            + GlobalVar.longitude_latitude + "&id=" + content.getExtra();
                    intent.putExtra("URL", url);
                    startActivity(intent);

                } else if (content.getContent().startsWith("检验申请")) {
                    Intent intent = new Intent(context, GeneralActivity.class);
                    String url = GlobalVar.httpUrl + "stanhoslischarge/getHospital.html?id="
                            + content.getExtra() + "&LatitudeLongitude=" + GlobalVar.longitude_latitude;
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
                // Every text message click is consumed, even without a matching prefix, so the SDK
                // default never runs for text messages.
                return true;
            }
            if (message.getObjectName().equals("RC:VSTMsg")){
                // RC:VSTMsg clicks are consumed with no action.
                return  true;
            }
            return false;
        }

        /**
         * 当点击链接消息时执行。
         *
         * @param context 上下文。
         * @param link    被点击的链接。
         * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 走 SDK 默认处理逻辑。
         */
        @Override
        public boolean onMessageLinkClick(Context context, String link) {
            return false;
        }

        /**
         * 当长按消息时执行。
         *
         * @param context 上下文。
         * @param view    触发点击的 View。
         * @param message 被点击的消息的实体信息。
         * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, 走 SDK 默认处理逻辑。
         */
        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    }
}

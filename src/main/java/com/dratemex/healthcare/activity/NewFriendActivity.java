/*
 * Lists friend requests that involve the signed-in user and lets the user accept incoming ones.
 * initViewListFriend posts to the server and hands the parsed FriendRequest list to the inner
 * FriendRequestsAdapter, toggling an empty-state view. Each row is drawn differently depending on
 * whether the user sent or received the request. A pending received request shows an accept button
 * that posts an accept call and then reloads the list. Tapping any row opens FriendApplyActivity
 * for a result, and a RESULT_OK return reloads the list too.
 */
package com.dratemex.healthcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.model.FriendRequest;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 新朋友
 */
public class NewFriendActivity extends BaseActivity {
    private ListView listNewFriend;
    private Context context;
    private ImageButton back;
    private FriendRequestsAdapter adapter;

    /**
     * Request code passed with startActivityForResult from the rows and checked in
     * onActivityResult.
     */
    private int HANDLE_FRIEND_REQUEST = 1;
    //菊花
    private CustomProgressDialog customProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        context = this;
        // One progress dialog is shared by every accept click; each outcome of the accept request
        // dismisses it.
        customProgressDialog = CustomProgressDialog.createDialog(context);
        back = (ImageButton) findViewById(R.id.ib_back);
        listNewFriend = (ListView) findViewById(R.id.NewFriendList);
        // ll_no_request is declared further down, next to initViewListFriend, but is set here
        // before the first load so the load's callback can toggle it.
        ll_no_request = findViewById(R.id.ll_no_request);
        // The adapter starts with an empty list, so the ListView is blank until the first response
        // arrives.
        adapter = new FriendRequestsAdapter(context);
        listNewFriend.setAdapter(adapter);
        initViewListFriend();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFriendActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when FriendApplyActivity returns RESULT_OK for this request code; a
        // cancelled return keeps the current rows.
        if (requestCode == HANDLE_FRIEND_REQUEST && resultCode == Activity.RESULT_OK) {
            initViewListFriend();
        }
    }

    private View ll_no_request;
    /**
     * 抓取好友申请
     */
    private void initViewListFriend() {
        // Without a logged-in user no request is sent and the adapter stays empty; rows are only
        // ever loaded while GlobalVar.users is set, which getView relies on when it reads the user
        // id.
        if (GlobalVar.users == null) {
            Toast.makeText(context, "用户未登录", Toast.LENGTH_SHORT).show();
        } else {
            StringBuilder url = new StringBuilder();
            url.append(GlobalVar.httpUrl);
            url.append("addDoctorFriend/getFriendRequests.html");
            url.append("?userId=");
            url.append(GlobalVar.users.getUser_id());
            HttpUtils httpUtils = new HttpUtils(5000);
            httpUtils.send(HttpRequest.HttpMethod.POST, url.toString(), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    LogUtils.i(result);
                    try {
                        JSONObject obj = new JSONObject(result);
                        String data = obj.getString("result");
                        boolean success = obj.getBoolean("success");
                        String msg = obj.getString("msg");
                        if (success) {
                            // Gson parse errors, like missing JSON keys, fall into the catch below
                            // and leave the current rows and empty view as they were.
                            List<FriendRequest> friendRequestList = new Gson().fromJson(data, new TypeToken<List<FriendRequest>>() {
                            }.getType());
                            // An empty list shows the empty view but does not clear the adapter,
                            // so rows from an earlier load stay in it.
                            if (friendRequestList == null || friendRequestList.size() <= 0) {
                                ll_no_request.setVisibility(View.VISIBLE);
                            } else {
                                adapter.refreshData(friendRequestList);
                                if (ll_no_request.getVisibility() == View.VISIBLE) {
                                    ll_no_request.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ll_no_request.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "获取新朋友申请失败：" + msg, Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(context, "获取新朋友申请失败onFailure：" + msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * View holder stored as each row's tag, so recycled rows skip the findViewById calls.
     */
    class FriendRequestsItemHoder {
        View icon;
        TextView name;
        TextView reason;
        View handle;
        TextView status;
    }

    private class FriendRequestsAdapter extends BaseAdapter {

        private Context context;
        private List<FriendRequest> friendRequests;

        public FriendRequestsAdapter(Context context) {
            this.context = context;
            friendRequests = new ArrayList<FriendRequest>();
        }

        @Override
        public int getCount() {
            return friendRequests.size();
        }

        @Override
        public Object getItem(int position) {
            return friendRequests.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FriendRequestsItemHoder itemHoder;
            final FriendRequest friendRequest = friendRequests.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_friend_request, null);
                itemHoder = new FriendRequestsItemHoder();
                itemHoder.icon = convertView.findViewById(R.id.iv_request_icon);
                itemHoder.name = (TextView) convertView.findViewById(R.id.tv_request_name);
                itemHoder.reason = (TextView) convertView.findViewById(R.id.tv_request_reason);
                itemHoder.handle = convertView.findViewById(R.id.ib_handle);
                itemHoder.status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(itemHoder);
            } else {
                itemHoder = (FriendRequestsItemHoder) convertView.getTag();
            }
            // A recycled row may still show the accept button from an earlier bind, so every bind
            // resets to status text visible and button hidden before the branches below decide.
            itemHoder.status.setVisibility(View.VISIBLE);
            itemHoder.handle.setVisibility(View.GONE);
            //判断是否为请求发送者
            String name = null;
            String head = "";
            // Default for any state other than "0" or "1", in either branch.
            String status = "已添加";
            String state = friendRequest.getStatus();

            // Compares the current user id with the sender. E.g. user "7" with sender "7" and
            // state "1" shows the receiver's name and "被拒绝". A different sender with state "0"
            // shows the accept button instead of status text.
            if (GlobalVar.users.getUser_id().equals(friendRequest.getRequestSender())) {
                name = friendRequest.getReceiverName();
                head = friendRequest.getReceiverHead();
                // Sent and received requests get different row backgrounds, set on every bind so a
                // recycled row never keeps the other colour.
                convertView.setBackgroundColor(Color.parseColor("#F0FFF0"));
                if ("0".equals(state)) {
                    status = "等待接受";
                }
                if ("1".equals(state)) {
                    status = "被拒绝";
                }
            } else {
                convertView.setBackgroundColor(Color.parseColor("#F5F5DC"));
                name = friendRequest.getNickName();
                // The sender's nickname is preferred; a null or empty one falls back to the sender
                // name.
                if (name == null || "".equals(name)) {
                    name = friendRequest.getSenderName();
                }
                head = friendRequest.getSenderHead();
                if ("0".equals(state)) {
                    status = "对方申请加您为好友";
                    itemHoder.status.setVisibility(View.GONE);
                    itemHoder.handle.setVisibility(View.VISIBLE);
                    // A new listener is attached on each bind and captures this row's
                    // friendRequest, so a recycled button always acts on the request now shown.
                    itemHoder.handle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showProgressDialog(context, customProgressDialog);
                            //同意好友申请，更新好友申请后链接
                            LogUtils.i(friendRequest.getId());
                            StringBuilder url = new StringBuilder();
                            url.append(GlobalVar.httpUrl);
                            //自己作为接受者
                            url.append("addDoctorFriend/handleFriendRequest.html");
                            url.append("?id=");
                            url.append(friendRequest.getId());
                            // The accept call sends status=2 with the current user as userId and
                            // the original sender as friendId.
                            url.append("&status=2&userId=");
                            url.append(GlobalVar.users.getUser_id());
                            url.append("&friendId=");
                            url.append(friendRequest.getRequestSender());
                            url.append("&type=");
                            url.append(friendRequest.getType());
                            url.append("&yixinUserId=");
                            url.append(friendRequest.getYxUserId());
                            url.append("&from=0");

                            HttpUtils httpUtils = new HttpUtils(5000);
                            httpUtils.send(HttpRequest.HttpMethod.POST, url.toString(), new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String result = responseInfo.result;
                                    LogUtils.i(result);
                                    // success stays false if the body cannot be parsed, which
                                    // shows the failure toast, with msg possibly null.
                                    boolean success = false;
                                    String msg = null;
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        obj.getString("result");
                                        success = obj.getBoolean("success");
                                        msg = obj.getString("msg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Every outcome, including onFailure, dismisses the progress
                                    // dialog; on success the whole list is fetched again so the
                                    // row picks up its new state.
                                    if (success) {
                                        Utils.dismissProgressDialog(customProgressDialog);
                                        Toast.makeText(context, "已成为好友", Toast.LENGTH_SHORT).show();
                                        initViewListFriend();
                                    } else {
                                        Utils.dismissProgressDialog(customProgressDialog);
                                        Toast.makeText(context, "添加好友失败：" + msg, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    Utils.dismissProgressDialog(customProgressDialog);
                                    Toast.makeText(context, "服务器出错：" + msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }
                if ("1".equals(state)) {
                    status = "已拒绝";
                }
            }
            // Only the head value is stored, as the icon's tag; nothing in this class loads an
            // image from it.
            itemHoder.icon.setTag(head);
            itemHoder.name.setText(name);
            itemHoder.reason.setText(friendRequest.getRequestReason());
            itemHoder.status.setText(status);
            // Every row, whatever its state, opens FriendApplyActivity; the request goes in as an
            // extra, and the result comes back to onActivityResult under HANDLE_FRIEND_REQUEST.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FriendApplyActivity.class);
                    intent.putExtra("friendRequest", friendRequest);
                    startActivityForResult(intent, HANDLE_FRIEND_REQUEST);
                }
            });

            return convertView;
        }

        /**
         * Replaces the held list with the given one rather than copying it; a null argument keeps
         * the old list, and the ListView is redrawn either way.
         */
        public void refreshData(List<FriendRequest> friendRequests) {
            if (friendRequests != null) {
                this.friendRequests = friendRequests;
            }
            notifyDataSetChanged();
        }
    }
}

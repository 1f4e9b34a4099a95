package com.dratemex.healthcare.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.application.BaiLingApplication;
import com.dratemex.healthcare.db.ZXOpenHelper;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.ExpandAdapter;
import com.dratemex.healthcare.view.PopMenu;
import com.dratemex.zxing.activity.CaptureActivity;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the item-click listener for all six ListViews; onItemClick tells them apart by the view
 * id.
 */
public class ContactFragment extends Fragment implements AdapterView.OnItemClickListener{
    private Context mContext;
    /**
     * Inflated only on the first onCreateView and reused afterwards; findView looks up every child
     * view inside it.
     */
    private View mBaseView;
    /**
     * Readable handle to the local ZXDB database, reopened on every onCreateView; in this class
     * only select queries it.
     */
    private SQLiteDatabase db;
    /**
     * Holds whichever ExpandAdapter the handler built last; every handler case replaces it, so it
     * is not tied to any one list.
     */
    private ExpandAdapter expandAdapter;
    /**
     * Header rows of the six groups; getMessage gives each a click toggle that shows or hides its
     * list.
     */
    private RelativeLayout group_item_layout_first, group_item_layout_second,
            group_item_layout_third, group_item_layout_fourth,
            group_item_layout_five,group_item_layout_six;
    /**
     * The six lists, bound to adapters in handler cases 0, 1, 2, 5, 7 and 8 respectively.
     */
    private ListView list_first, list_second, list_third, list_fourth,
            list_five,list_six;
    /**
     * Labels that show each group's entry count once its handler case has run.
     */
    private TextView group_count_first, group_count_second, group_count_third,
            group_count_fourth, group_count_five,group_count_six;
    /**
     * Arrow images per group, set to qb_down when the list is opened and qb_right when it is
     * closed.
     */
    private ImageView group_indicator_friend, group_indicator_friend_second,
            group_indicator_friend_third, group_indicator_friend_fourth,
            group_indicator_friend_five,group_indicator_friend_six;
    private ImageButton imb_addFriend;
    private PopMenu popMenu;
    /**
     * Patient identity card number taken from request 3; it stays empty if that reply lacks it or
     * holds the text null, and is then sent empty in requests 4 and 6.
     */
    private String idcard="";
    /**
     * Hospital card code from request 3, appended as outPatCode in request 4; it has the same
     * empty default and the same null handling as idcard.
     */
    private String hiscardStr="";
    /**
     * Raw reply of request 4, handed unchanged to request 5; null until request 4 succeeds with
     * something other than an empty array.
     */
    private String consultDoctor;
    /**
     * Raw non-empty reply of request 6, appended as text to the URL of request 7.
     */
    private String signDoctorIdListStr;
    /**
     * Scratch entry that every parsing loop reassigns to a new Healthmodel before filling it and
     * adding it to a list.
     */
    private Healthmodel healthmodel;
    /**
     * Entries from request 0 (findDocFriends), shown in list_first.
     */
    private ArrayList<Healthmodel> healthmodels_first = new ArrayList<Healthmodel>();
    /**
     * Entries from request 1 (myAttentionDoctor), shown in list_second.
     */
    private ArrayList<Healthmodel> healthmodels_second = new ArrayList<Healthmodel>();
    /**
     * Entries from request 2 (findDocConsult), shown in list_third.
     */
    private ArrayList<Healthmodel> healthmodels_third = new ArrayList<Healthmodel>();
    /**
     * Filled by request 5, not request 4; message 5 shows these entries in list_fourth.
     */
    private ArrayList<Healthmodel> healthmodels_fourth = new ArrayList<Healthmodel>();
    /**
     * Filled by request 7 and shown in list_five through message 7.
     */
    private ArrayList<Healthmodel> healthmodels_five = new ArrayList<Healthmodel>();
    /**
     * Filled by request 8, which looks doctors up by the user's phone, and shown in list_six
     * through message 8.
     */
    private ArrayList<Healthmodel> healthmodels_six = new ArrayList<Healthmodel>();
    /**
     * Open flags of the six groups: 0 means the next header tap opens the group, 1 means it closes
     * it. They are fields, so a group's state outlasts onResume even though its list is refilled.
     */
    private int listfirst = 0,listsecond = 0,listthird = 0,listfourth = 0,listfive = 0,listsix = 0;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        if (mBaseView == null) {
            mContext = getActivity();
            mBaseView = inflater.inflate(R.layout.fragment_constact, null);
        }
        // A view can have only one parent; returning the cached root while it is still attached to
        // the old container would make the framework throw when it adds the view again.
        ViewGroup parent = (ViewGroup) mBaseView.getParent();
        if (parent != null) {
            parent.removeView(mBaseView);
        }
        // Opens ZXDB at schema version 1 through the helper; getReadableDatabase creates the
        // database if it does not exist yet.
        ZXOpenHelper zxqh = new ZXOpenHelper(getContext(), "ZXDB", null, 1);
        db = zxqh.getReadableDatabase();
        findView();

        return mBaseView;
    }
    /**
     * Resolves every view the fragment uses from mBaseView and builds the pop-up menu. It must run
     * after mBaseView is inflated and before getMessage, which sets listeners on these fields.
     */
    private void findView() {
        group_item_layout_first = (RelativeLayout) mBaseView
                .findViewById(R.id.group_item_layout_first);
        group_item_layout_second= (RelativeLayout) mBaseView
                .findViewById(R.id.group_item_layout_second);
        group_item_layout_third= (RelativeLayout) mBaseView
                .findViewById(R.id.group_item_layout_third);
        group_item_layout_fourth= (RelativeLayout) mBaseView
                .findViewById(R.id.group_item_layout_fourth);
        group_item_layout_five= (RelativeLayout) mBaseView
                .findViewById(R.id.group_item_layout_five);
        group_item_layout_six=(RelativeLayout)mBaseView
                .findViewById(R.id.group_item_layout_six);

        list_first = (ListView) mBaseView.findViewById(R.id.list_first);
        list_second= (ListView) mBaseView.findViewById(R.id.list_second);
        list_third= (ListView) mBaseView.findViewById(R.id.list_third);
        list_fourth= (ListView) mBaseView.findViewById(R.id.list_fourth);
        list_five= (ListView) mBaseView.findViewById(R.id.list_five);
        list_six=(ListView)mBaseView.findViewById(R.id.list_six);

        group_count_first = (TextView) mBaseView
                .findViewById(R.id.group_count_first);
        group_count_second= (TextView) mBaseView
                .findViewById(R.id.group_count_second);
        group_count_third= (TextView) mBaseView
                .findViewById(R.id.group_count_third);
        group_count_fourth= (TextView) mBaseView
                .findViewById(R.id.group_count_fourth);
        group_count_five= (TextView) mBaseView
                .findViewById(R.id.group_count_five);
        group_count_six=(TextView) mBaseView
                .findViewById(R.id.group_count_six);

        group_indicator_friend = (ImageView) mBaseView
                .findViewById(R.id.group_indicator_friend);
        group_indicator_friend_second = (ImageView) mBaseView
                .findViewById(R.id.group_indicator_friend_second);
        group_indicator_friend_third = (ImageView) mBaseView
                .findViewById(R.id.group_indicator_friend_third);
        group_indicator_friend_fourth = (ImageView) mBaseView
                .findViewById(R.id.group_indicator_friend_fourth);
        group_indicator_friend_five= (ImageView) mBaseView
                .findViewById(R.id.group_indicator_friend_five);
        group_indicator_friend_six=(ImageView) mBaseView
                .findViewById(R.id.group_indicator_friend_six);

        imb_addFriend = (ImageButton) mBaseView.findViewById(R.id.imb_addFriend);
        // Tapping the add button drops the pop-up menu below it.
        imb_addFriend.setOnClickListener(new ContactFragment.addFriend());

        popMenu = new PopMenu(mContext);
        // Images and labels are matched by index, so the scan icon pairs with item 0 and the
        // magnifier with item 1; the position checks in onItemClick below rely on that order.
        popMenu.addImages(new int[] { R.drawable.scan,
                R.drawable.fdj });
        popMenu.addItems(new String[] { "扫一扫", "查找医生" });
        popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {

            public void onItemClick(int position) {
                // Item 0 launches the QR scanner; item 1 opens the doctor search page in
                // GeneralActivity; any other position does nothing.
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CaptureActivity.class);
                    // Request code 30 is the value onActivityResult checks before reading the scan
                    // result.
                    startActivityForResult(intent, 30);
                } else if (position == 1) {
                    Intent intent = new Intent(getContext(),
                            GeneralActivity.class);
                    String url = GlobalVar.httpUrl
                            + "doctor/enterDoctorSearch.html";
                    // The page address travels in the URL extra, the same key used by every
                    // GeneralActivity launch in this fragment.
                    intent.putExtra("URL", url);
                    startActivity(intent);
                }
            }
        });

    }
    // 按手机号查询医生id，结果异步写入传入的对象
    private  Healthmodel getDoctorIdRequest(Healthmodel healthmodel){
        // The phone number is put straight into the query string of a GET request, whose reply is
        // parsed as a JSON object that may carry doctorId.
        String url= GlobalVar.httpUrl+"doctor/selectDoctorByIdPhoneNo.action?phoneNo="+healthmodel.getPhone();
        Utils.get(mContext, url, new AsyncTaskInterface.OnHttpCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long count, long current, boolean isDownloading) {

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(String t, Boolean result, String msg) {
                // A failed request leaves the id as an empty string, which onItemClick answers
                // with the not-registered toast instead of opening a chat.
                if (result){
                    try {
                        JSONObject json=new JSONObject(t);
                        // A reply without a doctorId key also gives an empty id, so a missing key
                        // and a failed request look the same to the caller.
                        if (json.has("doctorId")){
                            healthmodel.setDoc_id(json.getString("doctorId"));
                        }else {
                            healthmodel.setDoc_id("");
                        }
                    }catch (Exception e){
                        // On a parse error no id is written, so the entry keeps whatever doc id it
                        // held before this call.
                        e.printStackTrace();
                    }
                }else {
                    healthmodel.setDoc_id("");
                }
            }

            @Override
            public void onCancelled() {

            }
        });
        // Returned before the request completes: the caller gets its own argument back, and the
        // doc id on it is written only when onSuccess runs.
        return healthmodel;
    }
    /**
     * Issues one of nine requests chosen by position and handles its reply. Positions 0, 1 and 2
     * fill the first three lists and post messages 0, 1 and 2; 5, 7 and 8 fill the fourth, fifth
     * and sixth lists and post 5, 7 and 8; 3, 4 and 6 only store values in fields and post 3, 4
     * and 6, which the handler turns into follow-up requests. Any other position does nothing.
     * Failures and cancellations post no message, so the group's count and adapter are not
     * refreshed.
     */
    private void getFrends(final int position) {
        // Request 0 posts to findDocFriends with the user id in the query string and an empty
        // body.
        if (position == 0) {
            String url = GlobalVar.httpUrl
                    + "doctor/findDocFriends.html?userId="
                    + GlobalVar.users.getUser_id();
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    // A result of false skips parsing, so no message is sent and the group stays
                    // unrefreshed.
                    if(result){
                        try{
                            // The reply must be a JSON array of doctor objects; any other shape
                            // throws JSONException. An error partway through keeps the entries
                            // already added but posts no message.
                            JSONArray jsonarray = new JSONArray(t);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                healthmodel = new Healthmodel();
                                JSONObject friend = jsonarray.getJSONObject(i);
                                // Each field falls back to an empty string both when the key is
                                // missing and when its value is the text null, which is also what
                                // getString returns for a JSON null; the same rule repeats for
                                // every field below and in the other parsers.
                                if (friend.has("DOCNAME")) {
                                    if (!friend.getString("DOCNAME").equals(
                                            "null")) {
                                        healthmodel.setDoc_name(friend
                                                .getString("DOCNAME"));
                                    } else {
                                        healthmodel.setDoc_name("");
                                    }
                                } else {
                                    healthmodel.setDoc_name("");
                                }
                                if (friend.has("RANK")) {
                                    if (!friend.getString("RANK").equals("null")) {
                                        healthmodel.setDoc_level(friend
                                                .getString("RANK"));
                                    } else {
                                        healthmodel.setDoc_level("");
                                    }
                                } else {
                                    healthmodel.setDoc_level("");
                                }
                                if (friend.has("HOSPITALNAME")) {
                                    if (!friend.getString("HOSPITALNAME").equals(
                                            "null")) {
                                        healthmodel.setHospitalName(friend
                                                .getString("HOSPITALNAME"));
                                    } else {
                                        healthmodel.setHospitalName("");
                                    }
                                } else {
                                    healthmodel.setHospitalName("");
                                }
                                if (friend.has("DEPTLEVEL2")) {
                                    if (!friend.getString("DEPTLEVEL2").equals(
                                            "null")) {
                                        healthmodel.setDEPTLEVEL(friend
                                                .getString("DEPTLEVEL2"));
                                    } else {
                                        healthmodel.setDEPTLEVEL("");
                                    }
                                } else {
                                    healthmodel.setDEPTLEVEL("");
                                }
                                if (friend.has("DOCTORID")) {
                                    if (!friend.getString("DOCTORID").equals(
                                            "null")) {
                                        healthmodel.setDoc_id(friend
                                                .getString("DOCTORID"));
                                    } else {
                                        healthmodel.setDoc_id("");
                                    }
                                } else {
                                    healthmodel.setDoc_id("");
                                }
                                // Photo paths are relative and get GlobalVar.imageUrl in front: a
                                // HEADADDRESS of a.png becomes imageUrl followed by a.png.
                                if (friend.has("HEADADDRESS")) {
                                    if (!friend.getString("HEADADDRESS").equals(
                                            "null")) {
                                        healthmodel.setPhotourl(GlobalVar.imageUrl
                                                + friend.getString("HEADADDRESS"));
                                    } else {
                                        healthmodel.setPhotourl("");
                                    }
                                } else {
                                    healthmodel.setPhotourl("");
                                }

                                // Entries are appended, never replaced; getMessage clears the list
                                // before the request, so a fresh load does not stack onto the last
                                // one.
                                healthmodels_first.add(healthmodel);
                            }
                            // Posted only after the whole array has been parsed, so case 0 counts
                            // and binds the complete list.
                            handler.sendEmptyMessage(0);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });

        } else if (position == 1) {
            // Request 1 goes to myAttentionDoctor and is parsed with the same field rules into
            // healthmodels_second.
            String url = GlobalVar.httpUrl
                    + "doctor/myAttentionDoctor.html?userId="
                    + GlobalVar.users.getUser_id();
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    if(result){
                        try {
                            // As in request 0, a parse error stops the loop with the entries added
                            // so far and no message 1.
                            JSONArray jsonarray=new JSONArray(t);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                healthmodel = new Healthmodel();
                                JSONObject friend = jsonarray.getJSONObject(i);
                                if (friend.has("DOCNAME")) {
                                    if (!friend.getString("DOCNAME").equals(
                                            "null")) {
                                        healthmodel.setDoc_name(friend
                                                .getString("DOCNAME"));
                                    } else {
                                        healthmodel.setDoc_name("");
                                    }
                                } else {
                                    healthmodel.setDoc_name("");
                                }
                                if (friend.has("RANK")) {
                                    if (!friend.getString("RANK").equals("null")) {
                                        healthmodel.setDoc_level(friend
                                                .getString("RANK"));
                                    } else {
                                        healthmodel.setDoc_level("");
                                    }
                                } else {
                                    healthmodel.setDoc_level("");
                                }
                                if (friend.has("HOSPITALNAME")) {
                                    if (!friend.getString("HOSPITALNAME").equals(
                                            "null")) {
                                        healthmodel.setHospitalName(friend
                                                .getString("HOSPITALNAME"));
                                    } else {
                                        healthmodel.setHospitalName("");
                                    }
                                } else {
                                    healthmodel.setHospitalName("");
                                }
                                if (friend.has("DEPTLEVEL2")) {
                                    if (!friend.getString("DEPTLEVEL2").equals(
                                            "null")) {
                                        healthmodel.setDEPTLEVEL(friend
                                                .getString("DEPTLEVEL2"));
                                    } else {
                                        healthmodel.setDEPTLEVEL("");
                                    }
                                } else {
                                    healthmodel.setDEPTLEVEL("");
                                }
                                if (friend.has("DOCTORID")) {
                                    if (!friend.getString("DOCTORID").equals(
                                            "null")) {
                                        healthmodel.setDoc_id(friend
                                                .getString("DOCTORID"));
                                    } else {
                                        healthmodel.setDoc_id("");
                                    }
                                } else {
                                    healthmodel.setDoc_id("");
                                }
                                if (friend.has("HEADADDRESS")) {
                                    if (!friend.getString("HEADADDRESS").equals(
                                            "null")) {
                                        healthmodel.setPhotourl(GlobalVar.imageUrl
                                                + friend.getString("HEADADDRESS"));
                                    } else {
                                        healthmodel.setPhotourl("");
                                    }
                                } else {
                                    healthmodel.setPhotourl("");
                                }

                                healthmodels_second.add(healthmodel);
                            }
                            // Message 1 makes the handler bind list_second.
                            handler.sendEmptyMessage(1);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });

        } else if (position == 2) {
            // Request 2 goes to findDocConsult and is parsed the same way into healthmodels_third.
            String url = GlobalVar.httpUrl
                    + "doctor/findDocConsult.html?userId="
                    + GlobalVar.users.getUser_id();
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    if(result){
                        try {
                            JSONArray jsonarray=new JSONArray(t);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                healthmodel = new Healthmodel();
                                JSONObject friend = jsonarray.getJSONObject(i);
                                if (friend.has("DOCNAME")) {
                                    if (!friend.getString("DOCNAME").equals(
                                            "null")) {
                                        healthmodel.setDoc_name(friend
                                                .getString("DOCNAME"));
                                    } else {
                                        healthmodel.setDoc_name("");
                                    }
                                } else {
                                    healthmodel.setDoc_name("");
                                }
                                if (friend.has("RANK")) {
                                    if (!friend.getString("RANK").equals("null")) {
                                        healthmodel.setDoc_level(friend
                                                .getString("RANK"));
                                    } else {
                                        healthmodel.setDoc_level("");
                                    }
                                } else {
                                    healthmodel.setDoc_level("");
                                }
                                if (friend.has("HOSPITALNAME")) {
                                    if (!friend.getString("HOSPITALNAME").equals(
                                            "null")) {
                                        healthmodel.setHospitalName(friend
                                                .getString("HOSPITALNAME"));
                                    } else {
                                        healthmodel.setHospitalName("");
                                    }
                                } else {
                                    healthmodel.setHospitalName("");
                                }
                                if (friend.has("DEPTLEVEL2")) {
                                    if (!friend.getString("DEPTLEVEL2").equals(
                                            "null")) {
                                        healthmodel.setDEPTLEVEL(friend
                                                .getString("DEPTLEVEL2"));
                                    } else {
                                        healthmodel.setDEPTLEVEL("");
                                    }
                                } else {
                                    healthmodel.setDEPTLEVEL("");
                                }
                                if (friend.has("DOCTORID")) {
                                    if (!friend.getString("DOCTORID").equals(
                                            "null")) {
                                        healthmodel.setDoc_id(friend
                                                .getString("DOCTORID"));
                                    } else {
                                        healthmodel.setDoc_id("");
                                    }
                                } else {
                                    healthmodel.setDoc_id("");
                                }
                                if (friend.has("HEADADDRESS")) {
                                    if (!friend.getString("HEADADDRESS").equals(
                                            "null")) {
                                        healthmodel.setPhotourl(GlobalVar.imageUrl
                                                + friend.getString("HEADADDRESS"));
                                    } else {
                                        healthmodel.setPhotourl("");
                                    }
                                } else {
                                    healthmodel.setPhotourl("");
                                }

                                healthmodels_third.add(healthmodel);
                            }
                            // Message 2 makes the handler bind list_third.
                            handler.sendEmptyMessage(2);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });

        } else if(position==3){
            // Request 3 fetches the user's patient cards; only idcard and hiscardStr are taken
            // from it, and no list is filled.
            String url= GlobalVar.httpUrl+"users/selectUsersAllPatientsCard.html?userId="+GlobalVar.users.getUser_id();
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    if(result){
                        try {
                            JSONArray jsonArray=new JSONArray(t);
                            // Only the first card in the array is read; an empty array throws
                            // JSONException here and leaves both fields at their earlier values.
                            JSONObject jsonObject=jsonArray.getJSONObject(0);
                            // A missing key or the text null leaves the field unchanged, which on
                            // the first load is its empty default.
                            if(jsonObject.has("idcardStr")){
                                if(!jsonObject.getString("idcardStr").equals("null")){
                                    idcard=jsonObject.getString("idcardStr");
                                }
                            }
                            if(jsonObject.has("hiscardStr")){
                                if(!jsonObject.getString("hiscardStr").equals("null")){
                                    hiscardStr=jsonObject.getString("hiscardStr");
                                }
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // Sent after the catch, so whenever the request reports success the
                        // dependent requests start, even if parsing failed and idcard and
                        // hiscardStr are still empty.
                        handler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }else if(position==4){
            // Request 4 goes to GlobalVar.HealthUrl rather than httpUrl and sends idcard and
            // hiscardStr as query values, which is why it starts only from message 3.
            String url=GlobalVar.HealthUrl+"mms/outPatientRegister/getDoctorForPatient.action?idCard="+idcard+"&outPatCode="+hiscardStr;
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    if(result){
                        // An empty JSON array, the text [], ends this chain: consultDoctor stays
                        // unchanged, request 5 never starts and list_fourth is not refreshed.
                        if(!t.equals("[]")&&t!=null){
                            // Kept as raw text; request 5 forwards it without parsing.
                            consultDoctor=t;
                            handler.sendEmptyMessage(4);
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }else if(position==5){
            // Request 5 passes consultDoctor as the third argument of Utils.post, where every
            // other request passes an empty string, while the URL's consultDoctor parameter is
            // left empty.
            String url=GlobalVar.httpUrl+"doctor/myConsultDoctor.action?consultDoctor=";
            Utils.post(getContext(), url, consultDoctor, new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    if(result){
                        try {
                            JSONArray jsonarray=new JSONArray(t);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                healthmodel = new Healthmodel();
                                JSONObject friend = jsonarray.getJSONObject(i);
                                if (friend.has("DOCNAME")) {
                                    if (!friend.getString("DOCNAME").equals(
                                            "null")) {
                                        healthmodel.setDoc_name(friend
                                                .getString("DOCNAME"));
                                    } else {
                                        healthmodel.setDoc_name("");
                                    }
                                } else {
                                    healthmodel.setDoc_name("");
                                }
                                if (friend.has("RANK")) {
                                    if (!friend.getString("RANK").equals("null")) {
                                        healthmodel.setDoc_level(friend
                                                .getString("RANK"));
                                    } else {
                                        healthmodel.setDoc_level("");
                                    }
                                } else {
                                    healthmodel.setDoc_level("");
                                }
                                if (friend.has("HOSPITALNAME")) {
                                    if (!friend.getString("HOSPITALNAME").equals(
                                            "null")) {
                                        healthmodel.setHospitalName(friend
                                                .getString("HOSPITALNAME"));
                                    } else {
                                        healthmodel.setHospitalName("");
                                    }
                                } else {
                                    healthmodel.setHospitalName("");
                                }
                                if (friend.has("DEPTLEVEL2")) {
                                    if (!friend.getString("DEPTLEVEL2").equals(
                                            "null")) {
                                        healthmodel.setDEPTLEVEL(friend
                                                .getString("DEPTLEVEL2"));
                                    } else {
                                        healthmodel.setDEPTLEVEL("");
                                    }
                                } else {
                                    healthmodel.setDEPTLEVEL("");
                                }
                                if (friend.has("DOCTORID")) {
                                    if (!friend.getString("DOCTORID").equals(
                                            "null")) {
                                        healthmodel.setDoc_id(friend
                                                .getString("DOCTORID"));
                                    } else {
                                        healthmodel.setDoc_id("");
                                    }
                                } else {
                                    healthmodel.setDoc_id("");
                                }
                                if (friend.has("HEADADDRESS")) {
                                    if (!friend.getString("HEADADDRESS").equals(
                                            "null")) {
                                        healthmodel.setPhotourl(GlobalVar.imageUrl
                                                + friend.getString("HEADADDRESS"));
                                    } else {
                                        healthmodel.setPhotourl("");
                                    }
                                } else {
                                    healthmodel.setPhotourl("");
                                }
                                // Entries from request 5 go to healthmodels_fourth and so appear
                                // in the fourth group.
                                healthmodels_fourth.add(healthmodel);
                            }
                            // Message 5 makes the handler bind list_fourth.
                            handler.sendEmptyMessage(5);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }else if(position==6){
            //签约医生医生
            String url= GlobalVar.dsignUrl+"dsign/bailing/getDoctorBycardId.action?cardId="+idcard;
            // Request 6 queries GlobalVar.dsignUrl with idcard as the cardId, so it also depends
            // on request 3.
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    // Only a successful, non-null reply is considered here.
                    if(result&&t!=null){
                        try {
                            // An empty reply ends this chain: signDoctorIdListStr keeps its
                            // earlier value and request 7 never starts, so list_five is not
                            // refreshed.
                            if(!t.equals("")){
                                signDoctorIdListStr=t;
                                handler.sendEmptyMessage(6);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }else if(position==7){
            // Request 7 appends the raw reply of request 6 to the URL unencoded as
            // signDoctorIdListStr.
            String url=GlobalVar.httpUrl+"doctor/mySignDoctor.action.action?signDoctorIdListStr="+signDoctorIdListStr;
            Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long count, long current, boolean isDownloading) {

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onSuccess(String t, Boolean result, String msg) {
                    if(result){
                        try{
                            JSONArray jsonarray = new JSONArray(t);
                            for (int i = 0; i < jsonarray.length(); i++) {
                                healthmodel = new Healthmodel();
                                JSONObject friend = jsonarray.getJSONObject(i);
                                if (friend.has("DOCNAME")) {
                                    if (!friend.getString("DOCNAME").equals(
                                            "null")) {
                                        healthmodel.setDoc_name(friend
                                                .getString("DOCNAME"));
                                    } else {
                                        healthmodel.setDoc_name("");
                                    }
                                } else {
                                    healthmodel.setDoc_name("");
                                }
                                if (friend.has("RANK")) {
                                    if (!friend.getString("RANK").equals("null")) {
                                        healthmodel.setDoc_level(friend
                                                .getString("RANK"));
                                    } else {
                                        healthmodel.setDoc_level("");
                                    }
                                } else {
                                    healthmodel.setDoc_level("");
                                }
                                if (friend.has("HOSPITALNAME")) {
                                    if (!friend.getString("HOSPITALNAME").equals(
                                            "null")) {
                                        healthmodel.setHospitalName(friend
                                                .getString("HOSPITALNAME"));
                                    } else {
                                        healthmodel.setHospitalName("");
                                    }
                                } else {
                                    healthmodel.setHospitalName("");
                                }
                                if (friend.has("DEPTLEVEL2")) {
                                    if (!friend.getString("DEPTLEVEL2").equals(
                                            "null")) {
                                        healthmodel.setDEPTLEVEL(friend
                                                .getString("DEPTLEVEL2"));
                                    } else {
                                        healthmodel.setDEPTLEVEL("");
                                    }
                                } else {
                                    healthmodel.setDEPTLEVEL("");
                                }
                                if (friend.has("DOCTORID")) {
                                    if (!friend.getString("DOCTORID").equals(
                                            "null")) {
                                        healthmodel.setDoc_id(friend
                                                .getString("DOCTORID"));
                                    } else {
                                        healthmodel.setDoc_id("");
                                    }
                                } else {
                                    healthmodel.setDoc_id("");
                                }
                                if (friend.has("HEADADDRESS")) {
                                    if (!friend.getString("HEADADDRESS").equals(
                                            "null")) {
                                        healthmodel.setPhotourl(GlobalVar.imageUrl
                                                + friend.getString("HEADADDRESS"));
                                    } else {
                                        healthmodel.setPhotourl("");
                                    }
                                } else {
                                    healthmodel.setPhotourl("");
                                }
                                // Entries from request 7 go to healthmodels_five and so appear in
                                // the fifth group.
                                healthmodels_five.add(healthmodel);
                            }
                            // Message 7 makes the handler bind list_five.
                            handler.sendEmptyMessage(7);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled() {

                }
            });
        }else if(position==8){
            // Request 8 uses GlobalVar.contractDoctorUrl and the user's phone number; unlike the
            // others it is a GET, and its replies use camel-case keys.
            String url=GlobalVar.contractDoctorUrl+"mms/VeteranCadre/getContractDocInfoByPhoneNo.action?phoneNo="+ GlobalVar.users.getUser_phone();
            // Logs the full request URL at debug level.
            Log.d("url:",url);
                Utils.get(mContext, url, new AsyncTaskInterface.OnHttpCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long count, long current, boolean isDownloading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure this branch only writes the message to the error log; no
                        // message is posted, so list_six stays as it was.
                        Log.e("加载失败",msg);
                    }

                    @Override
                    public void onSuccess(String t, Boolean result, String msg) {
                        if(result){
                            try{
                                JSONArray jsonarray = new JSONArray(t);
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    healthmodel = new Healthmodel();
                                    JSONObject friend = jsonarray.getJSONObject(i);
                                    // The phone is parsed first because it decides below how the
                                    // doc id is found.
                                    if(friend.has("phoneNo")){
                                        if(!friend.getString("phoneNo").equals(
                                                "null")){
                                            healthmodel.setPhone(friend
                                                    .getString("phoneNo"));
                                        }else {
                                            healthmodel.setPhone("");
                                        }
                                    }else {
                                        healthmodel.setPhone("");
                                    }
                                    if (friend.has("docName")) {
                                        if (!friend.getString("docName").equals(
                                                "null")) {
                                            healthmodel.setDoc_name(friend
                                                    .getString("docName"));
                                        } else {
                                            healthmodel.setDoc_name("");
                                        }
                                    } else {
                                        healthmodel.setDoc_name("");
                                    }
                                    if (friend.has("rank")) {
                                        if (!friend.getString("rank").equals("null")) {
                                            healthmodel.setDoc_level(friend
                                                    .getString("rank"));
                                        } else {
                                            healthmodel.setDoc_level("");
                                        }
                                    } else {
                                        healthmodel.setDoc_level("");
                                    }
                                    if (friend.has("hospitalName")) {
                                        if (!friend.getString("hospitalName").equals(
                                                "null")) {
                                            healthmodel.setHospitalName(friend
                                                    .getString("hospitalName"));
                                        } else {
                                            healthmodel.setHospitalName("");
                                        }
                                    } else {
                                        healthmodel.setHospitalName("");
                                    }
                                    // Replies of this request carry no photo field, so every entry
                                    // gets an empty photo URL.
                                    healthmodel.setPhotourl("");
                                    if(friend.has("idNum")){
                                        if(!friend.getString("idNum").equals("null")){
                                            friend.getString("idNum");
                                        }
                                    }
                                    // With a phone number, getDoctorIdRequest starts a lookup and
                                    // the entry is added at once; its doc id is written when that
                                    // reply arrives.
                                    if (!"".equals(healthmodel.getPhone())){
                                        healthmodels_six.add(getDoctorIdRequest(healthmodel));
                                    }else {
                                        // Without a phone no lookup is possible, so the id is set
                                        // empty and tapping the row shows the not-registered
                                        // toast.
                                        healthmodel.setDoc_id("");
                                        healthmodels_six.add(healthmodel);
                                    }

                                }
                               // Posted as soon as the loop ends, which can be before the id
                               // lookups started above have answered.
                               handler.sendEmptyMessage(8);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onCancelled() {

                    }
                });

        }
    }
    /**
     * Routes each request's completion to UI work by message number. It is built with the
     * no-argument Handler constructor during field initialization, so it runs on the looper of the
     * thread that creates the fragment, and callbacks from any thread hand results over through
     * it. Cases 0, 1, 2, 5, 7 and 8 refresh a group; 3, 4 and 6 start follow-up requests; other
     * numbers are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The count label shows the list size: three parsed doctors show 3, an empty
                    // reply shows 0.
                    group_count_first.setText(String
                            .valueOf(healthmodels_first.size()));
                    // A new adapter is built over the list on every message, so each reload
                    // rebinds the ListView instead of updating the previous adapter.
                    expandAdapter = new ExpandAdapter(getContext(),
                            healthmodels_first);
                    expandAdapter.notifyDataSetChanged();
                    list_first.setAdapter(expandAdapter);
                    // Height is measured only when the list has entries; an empty group keeps the
                    // height it already had.
                    if (healthmodels_first.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_first);

                    }
                    break;
                case 1:
                    group_count_second.setText(String
                            .valueOf(healthmodels_second.size()));
                    expandAdapter = new ExpandAdapter(getContext(),
                            healthmodels_second);
                    expandAdapter.notifyDataSetChanged();
                    list_second.setAdapter(expandAdapter);
                    if (healthmodels_second.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_second);
                    }
                    break;
                case 2:
                    group_count_third.setText(String.valueOf(healthmodels_third
                            .size()));
                    expandAdapter = new ExpandAdapter(getContext(),
                            healthmodels_third);
                    expandAdapter.notifyDataSetChanged();
                    list_third.setAdapter(expandAdapter);
                    if (healthmodels_third.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_third);
                    }
                    break;
                // Message 3 means the card fields are stored; requests 4 and 6 need idcard and
                // hiscardStr, and request 8 is started here as well, each on its own thread.
                case 3:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFrends(4);
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFrends(6);
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFrends(8);
                        }
                    }).start();
                    break;
                // Message 4 means consultDoctor is set, so request 5 can send it.
                case 4:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFrends(5);
                        }
                    }).start();
                    break;
                // Request 5's entries fill the fourth group, not request 4's.
                case 5:
                    group_count_fourth.setText(String.valueOf(healthmodels_fourth
                            .size()));
                    expandAdapter = new ExpandAdapter(getContext(),
                            healthmodels_fourth);
                    expandAdapter.notifyDataSetChanged();
                    list_fourth.setAdapter(expandAdapter);
                    if (healthmodels_fourth.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_fourth);
                    }
                    break;
                // Message 6 means signDoctorIdListStr is set, so request 7 can use it.
                case 6:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFrends(7);
                        }
                    }).start();
                    break;
                // Request 7's entries fill the fifth group.
                case 7:
                    group_count_five.setText(String.valueOf(healthmodels_five
                            .size()));
                    expandAdapter = new ExpandAdapter(getContext(),
                            healthmodels_five);
                    expandAdapter.notifyDataSetChanged();
                    list_five.setAdapter(expandAdapter);
                    if (healthmodels_five.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_five);
                    }
                    break;
                // Request 8's entries fill the sixth group; their doc ids may still be arriving
                // from getDoctorIdRequest.
                case 8:
                    group_count_six.setText(String.valueOf(healthmodels_six.size()));
                    expandAdapter=new ExpandAdapter(getContext(),healthmodels_six);
                    expandAdapter.notifyDataSetChanged();
                    list_six.setAdapter(expandAdapter);
                    if (healthmodels_six.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_six);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void onResume() {
        // getMessage runs before super.onResume, so every return to the fragment clears and
        // reloads all six groups.
        getMessage();
        super.onResume();
    }
    @Override
    public void onHiddenChanged(boolean hidden){
        // Only delegates; showing or hiding the fragment does not reload anything.
        super.onHiddenChanged(hidden);
    }
    /**
     * Empties the six lists, then starts requests 0 to 3 on separate threads; requests 4 to 8
     * follow from the handler once request 3 succeeds. It also installs the header toggles and
     * item listeners, so findView must have run first. Calling it again replaces those listeners
     * rather than adding more.
     */
    public void getMessage(){
        // Clearing happens on the calling thread before any request starts, so replies from this
        // load are not added after the previous load's entries.
        healthmodels_first.clear();
        healthmodels_second.clear();
        healthmodels_third.clear();
        healthmodels_fourth.clear();
        healthmodels_five.clear();
        healthmodels_six.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFrends(0);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFrends(1);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFrends(2);
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                getFrends(3);
            }
        }).start();
        // Each header tap flips its group between visible and GONE and swaps the arrow; the same
        // toggle is repeated for all six groups.
        group_item_layout_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With listfirst at 0 the list is shown and the flag set to 1; the next tap hides
                // it and resets the flag to 0.
                if(listfirst == 0){
                    list_first.setVisibility(View.VISIBLE);
                    group_indicator_friend.setImageResource(R.drawable.qb_down);
                    listfirst = 1;
                    // Height is recomputed each time the group opens, and only when it has
                    // entries.
                    if(healthmodels_first.size() != 0) {
                        Utils.setListViewHeightBasedOnChildren(list_first);
                    }
                }else {
                    group_indicator_friend.setImageResource(R.drawable.qb_right);
                    list_first.setVisibility(View.GONE);
                    listfirst = 0;
                }
            }
        });
        group_item_layout_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listsecond == 0){
                    list_second.setVisibility((View.VISIBLE));
                    group_indicator_friend_second.setImageResource(R.drawable.qb_down);
                    listsecond =1;
                    if(healthmodels_second.size() != 0){
                        Utils.setListViewHeightBasedOnChildren(list_second);
                    }
                }else {
                    group_indicator_friend_second.setImageResource(R.drawable.qb_right);
                    list_second.setVisibility(View.GONE);
                    listsecond = 0;
                }
            }
        });
        group_item_layout_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listthird == 0){
                    list_third.setVisibility((View.VISIBLE));
                    group_indicator_friend_third.setImageResource(R.drawable.qb_down);
                    listthird = 1;
                    if(healthmodels_third.size() != 0){
                        Utils.setListViewHeightBasedOnChildren(list_third);
                    }
                }else {
                    group_indicator_friend_third.setImageResource(R.drawable.qb_right);
                    list_third.setVisibility(View.GONE);
                    listthird = 0;
                }
            }
        });
        group_item_layout_fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listfourth == 0){
                    list_fourth.setVisibility((View.VISIBLE));
                    group_indicator_friend_fourth.setImageResource(R.drawable.qb_down);
                    listfourth = 1;
                    if(healthmodels_fourth.size() != 0){
                        Utils.setListViewHeightBasedOnChildren(list_fourth);
                    }
                }else {
                    group_indicator_friend_fourth.setImageResource(R.drawable.qb_right);
                    list_fourth.setVisibility(View.GONE);
                    listfourth = 0;
                }
            }
        });
        group_item_layout_five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listfive == 0){
                    list_five.setVisibility((View.VISIBLE));
                    group_indicator_friend_five.setImageResource(R.drawable.qb_down);
                    listfive = 1;
                    if(healthmodels_five.size() != 0){
                        Utils.setListViewHeightBasedOnChildren(list_five);
                    }
                }else {
                    group_indicator_friend_five.setImageResource(R.drawable.qb_right);
                    list_five.setVisibility(View.GONE);
                    listfive = 0;
                }
            }
        });
        group_item_layout_six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listsix==0){
                    list_six.setVisibility((View.VISIBLE));
                    group_indicator_friend_six.setImageResource(R.drawable.qb_down);
                    listsix=1;
                    if (healthmodels_six.size()!=0){
                        Utils.setListViewHeightBasedOnChildren(list_six);
                    }
                }else {
                    group_indicator_friend_six.setImageResource(R.drawable.qb_right);
                    list_six.setVisibility(View.GONE);
                    listsix=0;
                }
            }
        });
        // The fragment itself handles row taps in all six lists.
        list_first.setOnItemClickListener(this);
        list_second.setOnItemClickListener(this);
        list_third.setOnItemClickListener(this);
        list_fourth.setOnItemClickListener(this);
        list_five.setOnItemClickListener(this);
        list_six.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped entry's phone is saved globally before the branch below. Only request 8 sets
        // a phone, so rows from the other lists store whatever Healthmodel holds by default.
        GlobalVar.callPhone = ((Healthmodel) adapterView.getItemAtPosition(i)).getPhone();
        // Rows are matched to their list by view id, and the entry is read from the backing field
        // list at the same index i.
        if (adapterView.getId() == R.id.list_first) {
            // The first group clears GlobalVar.zxtype before opening a chat; the fifth and sixth
            // groups leave it as it is.
            GlobalVar.zxtype = "";
            // An empty doc id, set when the reply had no usable DOCTORID, shows the not-registered
            // toast instead of opening a chat.
            if ("".equals(healthmodels_first.get(i).getDoc_id())){
                Toast.makeText(getActivity(),"该医生未注册",Toast.LENGTH_LONG).show();
            }else {
                startConversation(getContext(), Conversation.ConversationType.PRIVATE,
                        healthmodels_first.get(i).getDoc_id(), "");
            }
        }
        // Rows of the second, third and fourth groups open the doctor detail page with the doctor
        // id and user id in the query string, without checking for an empty id.
        if (adapterView.getId() == R.id.list_second) {
            String url = GlobalVar.httpUrl + "consult/toDoctorDetail.html?doctorId="
                    + healthmodels_second.get(i).getDoc_id() + "&userId="
                    + GlobalVar.users.getUser_id();
            Intent intent = new Intent(getContext(), GeneralActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
        if (adapterView.getId() == R.id.list_third) {
            String url = GlobalVar.httpUrl + "consult/toDoctorDetail.html?doctorId="
                    + healthmodels_third.get(i).getDoc_id() + "&userId="
                    + GlobalVar.users.getUser_id();
            Intent intent = new Intent(getContext(), GeneralActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
        if (adapterView.getId() == R.id.list_fourth) {
            String url = GlobalVar.httpUrl + "consult/toDoctorDetail.html?doctorId="
                    + healthmodels_fourth.get(i).getDoc_id() + "&userId="
                    + GlobalVar.users.getUser_id();
            Intent intent = new Intent(getContext(), GeneralActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
        // The fifth group behaves like the first: chat when an id exists, toast when it is empty.
        if (adapterView.getId() == R.id.list_five) {
            //融云调用
            if ("".equals(healthmodels_five.get(i).getDoc_id())){
                Toast.makeText(getActivity(),"该医生未注册",Toast.LENGTH_LONG).show();
            }else {
                startConversation(getContext(), Conversation.ConversationType.PRIVATE,healthmodels_five.get(i).getDoc_id(),"");
            }
        }
        if (adapterView.getId()==R.id.list_six){
            // For list_six the id may come from getDoctorIdRequest, so it stays empty until that
            // lookup has answered.
            if ("".equals(healthmodels_six.get(i).getDoc_id())){
                Toast.makeText(getActivity(),"该医生未注册",Toast.LENGTH_LONG).show();
            }else {
                startConversation(getContext(), Conversation.ConversationType.PRIVATE,healthmodels_six.get(i).getDoc_id(),"");
            }
        }
    }
    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        // 初始化插件模板
        BaiLingApplication.ExtensionModule();
        // A null context or type, or a null or empty target id, throws IllegalArgumentException.
        // The callers in onItemClick check the id before calling.
        if (context == null || TextUtils.isEmpty(targetId) || conversationType == null) {
            throw new IllegalArgumentException();
        }

        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon()
                .appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The extras jump=isList and userId=targetId travel with the URI to whichever screen
        // handles it.
        intent.putExtra("jump", "isList");
        intent.putExtra("userId", targetId);
        // NEW_TASK lets the intent start from any Context, not only an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * Click handler for imb_addFriend that only shows the pop-up menu below the tapped view.
     */
    private class addFriend implements View.OnClickListener {
        public void onClick(View view) {
            popMenu.showAsDropDown(view);
            return;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scan started with code 30 is handled, and only when the scanner returned data;
        // everything else goes straight to super.
        if ((requestCode == 30)&&(data!=null)) {
            Intent intent = new Intent(getContext(), GeneralActivity.class);
            Bundle extras = data.getExtras();
            // The scanned text must be in the result extra; a missing extras bundle or a missing
            // string throws here.
            String result = extras.getString("result");
            // The doctor id is everything after the four-character marker: for abcblys57, indexOf
            // gives 3 and substring(7) yields 57. Without the marker indexOf returns -1 and the id
            // becomes the text from index 3 on.
            int docid_sub = result.indexOf("blys");
            String docid = result.substring(docid_sub + 4);
            // Scanned ids open the .action detail page, while list taps open the .html one.
            String url = GlobalVar.httpUrl + "consult/toDoctorDetail.action?doctorId=" + docid + "&userId=" + GlobalVar.users.getUser_id();
            intent.putExtra("URL", url);
            startActivity(intent);
        }
        // Called after handling so the framework's own delivery continues for every request code.
        super.onActivityResult(requestCode, resultCode, data);

    }
    //查询
    public void select(String imstr) {
        // Fetches the newest ZXPATIENT row for the given sender, ordered by time descending; limit
        // 0,1 returns at most one row.
        Cursor cursor = db.rawQuery("select * from ZXPATIENT where fromuserid = ? order by time desc limit 0,1 ", new String[] { imstr });
        // The loop body runs at most once because of the limit; an empty result leaves every
        // GlobalVar value untouched.
        while (cursor.moveToNext()) {
            if (cursor.getCount() != 0) {
                // Columns are read by position, so values are copied only when the table has
                // exactly nine columns; columns 0 and 8 are not read.
                if (cursor.getColumnCount() == 9) {
                    GlobalVar.fromuserid = cursor.getString(1);
                    GlobalVar.time = cursor.getString(2);
                    GlobalVar.zxid = cursor.getString(3);
                    GlobalVar.struts = cursor.getString(4);
                    GlobalVar.zxtype = cursor.getString(5);
                    GlobalVar.fromtype = cursor.getString(6);
                    GlobalVar.idnumber = cursor.getString(7);
                }
            }
        }
    }
}

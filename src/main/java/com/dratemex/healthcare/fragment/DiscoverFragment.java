/*
 * Builds a screen with a search box and four horizontally scrolling hospital lists, each filled
 * from its own HTTP POST every time the fragment resumes. onResume clears the lists and starts
 * four requests. Three of them parse a JSON array of hospitals straight into their list. The
 * fourth starts a chain: a card lookup feeds an org-code lookup, whose raw reply feeds the
 * hospital query that fills list 1. Callbacks report back by sending an empty message to the
 * shared handler, whose code either rebinds one list to a new adapter or starts the next step of
 * the chain, while the views themselves are built once and reused.
 */
package com.dratemex.healthcare.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.HospitalActivity;
import com.dratemex.healthcare.adapter.MyRecyclerAdapter;
import com.dratemex.healthcare.interfaces.AsyncTaskInterface;
import com.dratemex.healthcare.model.Healthmodel;
import com.dratemex.healthcare.util.GlobalVar;
import com.dratemex.healthcare.util.Utils;
import com.dratemex.healthcare.view.CustomProgressDialog;
import com.dratemex.healthcare.view.mRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment {
    private Context context;
    /**
     * Lists by index: 0 is filled by getDingdianYiyuan, 1 by getJiuzhenHospital, 2 by getHospital
     * and 3 by getHospitallati.
     */
    private mRecyclerView mRecyclerView0, mRecyclerView1, mRecyclerView2, mRecyclerView3;

    private EditText ed_search_word;
    private ImageButton ib_search;
    private String keyword;
    /**
     * Each list is owned by the fragment and passed by reference to every adapter built in
     * handleMessage. It is cleared in onResume and appended to in the matching onSuccess.
     */
    private List<Healthmodel> mRecyclerView0List = new ArrayList<Healthmodel>();
    private List<Healthmodel> mRecyclerView1List = new ArrayList<Healthmodel>();
    private List<Healthmodel> mRecyclerView2List = new ArrayList<Healthmodel>();
    private List<Healthmodel> mRecyclerView3List = new ArrayList<Healthmodel>();

    /**
     * Filled by getIdcard and read by getorgcord. Both start empty and keep their last values
     * across resumes, since nothing here resets them.
     */
    private String idcard = "";
    private String hiscardStr = "";
    /**
     * Scratch slot shared by every parse loop: each item is a new object stored here, filled, then
     * added to a list.
     */
    private Healthmodel healthmodel;

    private View rootView;

    private CustomProgressDialog progressDialog;
    /**
     * Raw response body of getorgcord, passed unchanged as the orgCodes value in
     * getJiuzhenHospital.
     */
    private String orgCord;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment. handleMessage, and so every view update below, runs on that thread whichever
     * thread the network callbacks arrive on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {


            // Codes pair with senders: 5 binds list 0, 4 binds list 1, 0 binds list 2 and 1 binds
            // list 3, while 2 and 3 advance the chain getIdcard → getorgcord → getJiuzhenHospital.
            // A code changed in one place must be changed at its sender too.
            switch (msg.what) {

                case 2:
                    getorgcord();
                    break;
                case 5:
                    // A new adapter is built over the same list object on every message. The
                    // placeholder text is made visible and only then handed to setEmptyView of the
                    // custom recycler view. The same pattern repeats in cases 4, 0 and 1.
                    MyRecyclerAdapter recycleAdapter0 = new MyRecyclerAdapter(context, mRecyclerView0List);
                    mRecyclerView0.setAdapter(recycleAdapter0);
                    TextView zw0 = (TextView) rootView.findViewById(R.id.zanwuHospitals0);
                    zw0.setVisibility(View.VISIBLE);
                    mRecyclerView0.setEmptyView(zw0);
                    break;
                case 4:
                    MyRecyclerAdapter recycleAdapter1 = new MyRecyclerAdapter(context, mRecyclerView1List);
                    mRecyclerView1.setAdapter(recycleAdapter1);
                    TextView zw1 = (TextView) rootView.findViewById(R.id.zanwuHospitals1);
                    zw1.setVisibility(View.VISIBLE);
                    mRecyclerView1.setEmptyView(zw1);
                    break;
                case 3:
                    getJiuzhenHospital();
                    break;
                case 0:
                    MyRecyclerAdapter recycleAdapter2 = new MyRecyclerAdapter(context, mRecyclerView2List);
                    mRecyclerView2.setAdapter(recycleAdapter2);
                    TextView zw2 = (TextView) rootView.findViewById(R.id.zanwuHospitals2);
                    zw2.setVisibility(View.VISIBLE);
                    mRecyclerView2.setEmptyView(zw2);
                    break;


                case 1:
                    MyRecyclerAdapter recycleAdapter3 = new MyRecyclerAdapter(context, mRecyclerView3List);
                    mRecyclerView3.setAdapter(recycleAdapter3);
                    TextView zw3 = (TextView) rootView.findViewById(R.id.zanwuHospitals3);
                    zw3.setVisibility(View.VISIBLE);
                    mRecyclerView3.setEmptyView(zw3);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Public no-argument constructor, which the framework needs in order to recreate the fragment
     * from saved state.
     */
    public DiscoverFragment() {
        super();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view tree, listeners and layout managers are set up only on the first call. Later
        // calls return the same rootView, so changes made inside this block take effect only for a
        // newly created fragment instance.
        if (rootView == null) {
            // Captured once from the hosting activity and used by the click handlers, the adapters
            // and getDingdianYiyuan. The other requests call getContext() at request time instead.
            context = getActivity();
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_main, container, false);


            mRecyclerView0 = (mRecyclerView) rootView.findViewById(R.id.id_recyclerview0);
            mRecyclerView1 = (mRecyclerView) rootView.findViewById(R.id.id_recyclerview1);
            mRecyclerView2 = (mRecyclerView) rootView.findViewById(R.id.id_recyclerview2);
            mRecyclerView3 = (mRecyclerView) rootView.findViewById(R.id.id_recyclerview3);

/*
 * 搜索banner
 */

            ed_search_word = (EditText) rootView.findViewById(R.id.ed_search_word);
            ib_search = (ImageButton) rootView.findViewById(R.id.ib_search);
            // A tap opens HospitalActivity with the trimmed field text, possibly empty, under the
            // extra keyWord. This is the same intent the editor action below sends.
            ib_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyword = ed_search_word.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("keyWord", keyword);
                    intent.setClass(context, HospitalActivity.class);
                    startActivity(intent);


                }
            });


            ed_search_word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handle = false;
                    // IME_ACTION_UNSPECIFIED shares the value 0 with IME_NULL, which a hardware
                    // Enter key reports, so Enter also starts the search. Any other action returns
                    // false and is left to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                        keyword = ed_search_word.getText().toString().trim();
                        if (keyword == null) {
                            keyword = "";
                        }
                        Intent intent = new Intent();
                        intent.putExtra("keyWord", keyword);
                        intent.setClass(context, HospitalActivity.class);
                        startActivity(intent);
                        // Returning true marks the action consumed, so the editor does not also
                        // run its default behaviour.
                        handle = true;
                    }
                    return handle;
                }
                                                      }
            );

            // Each list gets its own manager because a layout manager can be attached to only one
            // RecyclerView at a time. All four are set to scroll sideways.
            LinearLayoutManager linearLayoutManager0 = new LinearLayoutManager(context);
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
            LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(context);
            mRecyclerView0.setLayoutManager(linearLayoutManager0);
            mRecyclerView1.setLayoutManager(linearLayoutManager1);
            mRecyclerView2.setLayoutManager(linearLayoutManager2);
            mRecyclerView3.setLayoutManager(linearLayoutManager3);
            linearLayoutManager0.setOrientation(OrientationHelper.HORIZONTAL);
            linearLayoutManager1.setOrientation(OrientationHelper.HORIZONTAL);
            linearLayoutManager2.setOrientation(OrientationHelper.HORIZONTAL);
            linearLayoutManager3.setOrientation(OrientationHelper.HORIZONTAL);


        }

        // On reuse, rootView may still be attached to the container of the previous view.
        // Detaching it first avoids the IllegalStateException that adding a view which already has
        // a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // All four lists are emptied on every resume, and the adapters still showing them told,
        // before being refilled. List 1 is refilled
        // only through the getIdcard → getorgcord → getJiuzhenHospital chain. If any step of that
        // chain ends without sending its message, list 1 stays empty.
        mRecyclerView0List.clear();
        mRecyclerView1List.clear();
        mRecyclerView2List.clear();
        mRecyclerView3List.clear();
        if (mRecyclerView0.getAdapter() != null) mRecyclerView0.getAdapter().notifyDataSetChanged();
        if (mRecyclerView1.getAdapter() != null) mRecyclerView1.getAdapter().notifyDataSetChanged();
        if (mRecyclerView2.getAdapter() != null) mRecyclerView2.getAdapter().notifyDataSetChanged();
        if (mRecyclerView3.getAdapter() != null) mRecyclerView3.getAdapter().notifyDataSetChanged();
        // The four requests run independently and may finish in any order. Each writes only to its
        // own list and its own message code, so the finishing order does not change what is shown.
        getDingdianYiyuan();
        getHospital();
        getHospitallati();
        getIdcard();
        super.onResume();
    }

    //干部保健重点医院
    public void getDingdianYiyuan() {

        // Query values are joined into the URL as they stand, with no encoding, and the POST body
        // is empty. For example, userId 12 and cadre type A give httpUrl +
        // "hospital/queryCadreHospitalList.html?userId=12&hospitalCadre=A".
        String url = GlobalVar.httpUrl + "hospital/queryCadreHospitalList.html?" + "userId=" + GlobalVar.users.getUser_id() + "&hospitalCadre=" + GlobalVar.users.getProjectCodeType();
        Utils.post(context, url, "", new AsyncTaskInterface.OnHttpCallBack() {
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
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(String result, Boolean success, String errMsg) {
                // When success is false, message 5 is still sent, so list 0 is rebound while empty
                // and its placeholder appears. onFailure and onCancelled send nothing, leaving the
                // cleared list under its old adapter.
                if (success) {
                    try {
                        // The result must be a top-level JSON array. Another shape, or an element
                        // lacking one of the three keys (get throws for a missing key), lands in
                        // the catch. The catch sends no message, so items parsed before the error
                        // stay in the list, but no new adapter is bound.
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            healthmodel = new Healthmodel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // A value equal to the string "null" becomes an empty name. Any other
                            // value is kept through toString, so a number becomes its text.
                            if (!(jsonObject.get("HOSPITAL_NAME").equals("null")) && !(jsonObject.get("HOSPITAL_NAME") == null)) {
                                healthmodel.setHospitalName(jsonObject.get("HOSPITAL_NAME").toString());
                            } else {
                                healthmodel.setHospitalName("");
                            }
                            // The banner path is appended directly to GlobalVar.imageUrl with no
                            // separator added, e.g. banner "a.png" becomes imageUrl + "a.png".
                            if (!(jsonObject.get("HOSPITAL_BANNER").equals("null")) && !(jsonObject.get("HOSPITAL_BANNER") == null)) {
                                healthmodel.setPhotourl(GlobalVar.imageUrl + jsonObject.get("HOSPITAL_BANNER").toString());

                            } else {
                                healthmodel.setPhotourl("");
                            }


                            // The code follows the same rule: "null" becomes empty, and anything
                            // else is kept as text.
                            if (!(jsonObject.get("HOSPITAL_CODE").equals("null")) && !(jsonObject.get("HOSPITAL_CODE") == null)) {
                                healthmodel.setHospitalCode(jsonObject.get("HOSPITAL_CODE").toString());

                            } else {
                                healthmodel.setHospitalCode("");
                            }
                            mRecyclerView0List.add(healthmodel);
                        }
                        // Sent only after the whole array is parsed, so the adapter is built over
                        // the complete list.
                        handler.sendEmptyMessage(5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(5);
                }
            }
        });

    }


    //我关注医院
    public void getHospital() {

        // Same request shape as getDingdianYiyuan, with only userId in the query. Results go to
        // list 2 and message 0.
        String url = GlobalVar.httpUrl + "hospital/MyAttentionHospital.html?" + "userId=" + GlobalVar.users.getUser_id();

        Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {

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
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(String result, Boolean success, String errMsg) {

                // Parsing follows the same rules as getDingdianYiyuan. A false success still sends
                // 0, so list 2 shows its placeholder.
                if (success) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            healthmodel = new Healthmodel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            if (!(jsonObject.get("HOSPITAL_NAME").equals("null")) && !(jsonObject.get("HOSPITAL_NAME") == null)) {
                                healthmodel.setHospitalName(jsonObject.get("HOSPITAL_NAME").toString());
                            } else {
                                healthmodel.setHospitalName("");
                            }
                            if (!(jsonObject.get("HOSPITAL_BANNER").equals("null")) && !(jsonObject.get("HOSPITAL_BANNER") == null)) {
                                healthmodel.setPhotourl(GlobalVar.imageUrl + jsonObject.get("HOSPITAL_BANNER").toString());

                            } else {
                                healthmodel.setPhotourl("");
                            }


                            if (!(jsonObject.get("HOSPITAL_CODE").equals("null")) && !(jsonObject.get("HOSPITAL_CODE") == null)) {
                                healthmodel.setHospitalCode(jsonObject.get("HOSPITAL_CODE").toString());

                            } else {
                                healthmodel.setHospitalCode("");
                            }
                            mRecyclerView2List.add(healthmodel);
                        }
                        handler.sendEmptyMessage(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }


    //我附近医院
    private void getHospitallati() {

        // The location is sent as one latitudeLongitude value, taken as it stands from
        // GlobalVar.longitude_latitude. Unlike the other requests, this one carries no user id.
        String url = GlobalVar.httpUrl + "hospital/getAllremindNearHospital.html?latitudeLongitude=" + GlobalVar.longitude_latitude;

        Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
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
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(String result, Boolean success, String mesg) {
                if (success) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            healthmodel = new Healthmodel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            if (!(jsonObject.get("HOSPITAL_NAME").equals("null")) && !(jsonObject.get("HOSPITAL_NAME") == null)) {
                                healthmodel.setHospitalName(jsonObject.get("HOSPITAL_NAME").toString());
                            } else {
                                healthmodel.setHospitalName("");
                            }
                            if (!(jsonObject.get("HOSPITAL_BANNER").equals("null")) && !(jsonObject.get("HOSPITAL_BANNER") == null)) {
                                healthmodel.setPhotourl(GlobalVar.imageUrl + jsonObject.get("HOSPITAL_BANNER").toString());

                            } else {
                                healthmodel.setPhotourl("");
                            }


                            if (!(jsonObject.get("HOSPITAL_CODE").equals("null")) && !(jsonObject.get("HOSPITAL_CODE") == null)) {
                                healthmodel.setHospitalCode(jsonObject.get("HOSPITAL_CODE").toString());

                            } else {
                                healthmodel.setHospitalCode("");
                            }
                            mRecyclerView3List.add(healthmodel);
                        }
                        // Message 1 rebinds list 3. It is sent on a false success as well, below.
                        handler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    public void getIdcard() {
        // First link of the chain that fills list 1. It fetches the user's card numbers for
        // getorgcord.
        String url = GlobalVar.httpUrl + "users/selectUsersAllPatientsCard.html?" + "userId=" + GlobalVar.users.getUser_id();

        Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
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
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                // Only a true success continues the chain. A false success, a failure or a cancel
                // leaves list 1 empty for this resume.
                if (success) {

                    try {

                        JSONArray jsonArray = new JSONArray(result);


                        // Only the first array element is read. An empty array makes
                        // getJSONObject(0) throw, and the catch absorbs it.
                        JSONObject object = jsonArray.getJSONObject(0);

                        // Each key is optional, and a "null" value keeps whatever the field held
                        // before. A value from an earlier resume, or the initial empty string, can
                        // therefore carry over.
                        if (object.has("idcardStr")) {
                            if (!(object.getString("idcardStr").equals("null"))) {
                                idcard = object.getString("idcardStr");
                            }
                        }
                        if (object.has("hiscardStr")) {
                            if (!(object.getString("hiscardStr").equals("null"))) {
                                hiscardStr = object.getString("hiscardStr");
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the catch, so message 2 is sent even when parsing failed.
                    // getorgcord then runs with the current idcard, which is empty if none was
                    // ever read.
                    handler.sendEmptyMessage(2);
                }


            }
        });

    }

    //根据身份证号码获取数组字符串
    public void getorgcord() {

        // Uses GlobalVar.HealthUrl, a different base from the other requests, and sends idcard
        // unencoded as num. An empty idcard yields "num=" with nothing after it.
        String url = GlobalVar.HealthUrl + "mms/outPatientRegister/getOrgCodesByIdNumOrOutPatCode.action?" + "num=" + idcard;

        Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {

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
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                // A false success, a failure or a cancel stops the chain here, with list 1 still
                // empty.
                if (success) {
                    // The whole body is stored without parsing. Through message 3 it becomes the
                    // orgCodes value, e.g. a body "A1,B2" gives orgCodes=A1,B2.
                    orgCord = result;
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    //医院接口 依据字符串获取数据
    public void getJiuzhenHospital() {

        // orgCord is read when this method runs, which is after getorgcord has stored it and sent
        // message 3.
        String url = GlobalVar.httpUrl + "hospital/getHospitalListByOrgcode.html?" + "orgCodes=" + orgCord;
        Utils.post(getContext(), url, "", new AsyncTaskInterface.OnHttpCallBack() {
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
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(String result, Boolean success, String msg) {
                // Same parse rules as the other lists, with results going to list 1 and message 4.
                // Message 4 is also sent when success is false, so list 1 then shows its
                // placeholder.
                if (success) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            healthmodel = new Healthmodel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            if (!(jsonObject.get("HOSPITAL_NAME").equals("null")) && !(jsonObject.get("HOSPITAL_NAME") == null)) {
                                healthmodel.setHospitalName(jsonObject.get("HOSPITAL_NAME").toString());
                            } else {
                                healthmodel.setHospitalName("");
                            }
                            if (!(jsonObject.get("HOSPITAL_BANNER").equals("null")) && !(jsonObject.get("HOSPITAL_BANNER") == null)) {
                                healthmodel.setPhotourl(GlobalVar.imageUrl + jsonObject.get("HOSPITAL_BANNER").toString());

                            } else {
                                healthmodel.setPhotourl("");
                            }

                            if (!(jsonObject.get("HOSPITAL_CODE").equals("null")) && !(jsonObject.get("HOSPITAL_CODE") == null)) {
                                healthmodel.setHospitalCode(jsonObject.get("HOSPITAL_CODE").toString());

                            } else {
                                healthmodel.setHospitalCode("");
                            }
                            // Items are appended to the list that onResume cleared. No new adapter
                            // is bound until message 4 arrives.
                            mRecyclerView1List.add(healthmodel);

                        }
                        handler.sendEmptyMessage(4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        });
    }


}

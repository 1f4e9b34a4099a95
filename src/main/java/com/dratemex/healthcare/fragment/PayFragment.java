/*
 * Shows a patient's unpaid and paid charges on two swipeable pages, under two tab headers with a
 * sliding cursor image. On each onResume, getData sends two GET requests built from GlobalVar's
 * server URL, user id and hospital code. It parses each JSON reply into a PatientPay list and
 * either installs a new MedicalAndPayAdapter or shows that page's empty text. Row clicks come back
 * through onClick with a list id, then open a detail, firm-choice or web screen depending on the
 * item's type. A matching result from the unpaid detail screen switches to the paid page and
 * reloads both lists.
 */
package com.dratemex.healthcare.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.GeneralActivity;
import com.dratemex.healthcare.activity.MainActivity;
import com.dratemex.healthcare.activity.NotPayShowActivity;
import com.dratemex.healthcare.activity.SimpleWebviewActivity;
import com.dratemex.healthcare.adapter.MedicalAndPayAdapter;
import com.dratemex.healthcare.interfaces.OnAdapterClickInterface;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnAdapterClickInterface for both list adapters, so row clicks from either page
 * arrive in this fragment's onClick methods.
 */
public class PayFragment extends Fragment implements OnAdapterClickInterface {


    private Context context;
    private HttpUtils http;

    /**
     * Unpaid items from the first request in getData. Each load replaces this list instead of
     * refilling it, and onClick reads it for id 1.
     */
    private List<PatientPay> patientPays1 = new ArrayList<>();
    /**
     * Holds at most one item, the unpaid row last clicked. It is cleared before each add and again
     * after a paid result.
     */
    private ArrayList<PatientPay> patientPays_checked = new ArrayList<>();
    /**
     * Paid items from the second request in getData, read by onClick for id 2.
     */
    private List<PatientPay> patientPays2 = new ArrayList<>();
    /**
     * Reused by every launch in onClick; a new Intent is assigned each time before use.
     */
    private Intent intent;

    /**
     * Likewise replaced with a new Bundle on each non-drug click, so extras from an earlier click
     * never carry over.
     */
    private Bundle bundle;
    private MedicalAndPayAdapter medicalAndPayAdapter1;
    private MedicalAndPayAdapter medicalAndPayAdapter2;


    private View view;

    /**
     * ViewPager,未支付，已支付
     */
    private ViewPager mPager;
    private List<View> listViews; // Tab页面列表
    private TextView t1, t2; // 页卡头标
    private ImageView cursor;// 动画图片
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    private ListView listView1;
    private TextView empty1;
    private TextView empty2;
    private ListView listView2;


    public PayFragment() {
        // One client is shared by both requests in getData and by every reload.
        http = new HttpUtils(5000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gates the LogUtils.i calls below, which print request URLs and raw responses, on
        // GlobalVar's log flag.
        LogUtils.allowI = GlobalVar.isPrintLog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.viewpager_medical_and_pay, null);
        // Binds any annotated view fields to the inflated layout before the manual findViewById
        // calls in the init methods.
        ViewUtils.inject(this, view);

        // Kept for the toasts and adapters created later in the HTTP callbacks.
        context = inflater.getContext();
        // Order matters: initTextView binds the tab headers, and initImageView sets offset and
        // bmpW before initViewPager creates the page-change listener that reads them.
        initTextView();
        initImageView();
        initViewPager();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from screens opened in onClick, so both pages
        // are fetched again each time.
        getData();
    }

    private void getData() {
        /**
         * 获取待支付数据
         */
        empty1.setVisibility(View.GONE);
        listView1.setVisibility(View.VISIBLE);
        String url;
        url = GlobalVar.httpUrl + "patientPay/findDrugUnpayById.html?userId="
                + GlobalVar.users.getUser_id() + "&hospitalCode=" + GlobalVar.hospitalCode;
        LogUtils.i(url);
        // Both requests go out back to back on the shared client. Replies may arrive in either
        // order, and each callback touches only its own page.
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                LogUtils.i(jsonStr);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(jsonStr);
                    // getString throws if a key is absent, which lands in the catch and leaves the
                    // page as it was. For a JSON null, Android's org.json returns the non-empty
                    // text "null", so the isNull check below substitutes "[]".
                    String result = obj.getString("result");
                    boolean success = obj.getBoolean("success");
                    String msg = obj.getString("msg");

                    if (success) {
                        // An empty result string skips the update, so the previous list and
                        // adapter stay in place.
                        if (!TextUtils.isEmpty(result)) {
                            patientPays1.clear();
                            // Gson builds a new list, empty for a JSON null result. A fresh adapter
                            // is then created, so the old adapter never sees the replaced list.
                            patientPays1 = new Gson().fromJson(obj.isNull("result") ? "[]" : result, new TypeToken<List<PatientPay>>() {
                            }.getType());

                            if (patientPays1.size() == 0) {
                                empty1.setVisibility(View.VISIBLE);
                                listView1.setVisibility(View.GONE);

                            } else {
                                // The 1 marks the unpaid adapter, and onClick reads patientPays1
                                // when its id is 1.
                                medicalAndPayAdapter1 = new MedicalAndPayAdapter(1, context, patientPays1, PayFragment.this);
                                listView1.setAdapter(medicalAndPayAdapter1);
                                medicalAndPayAdapter1.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Falls back to a fixed message when the server sends no msg.
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; no toast is shown and the page keeps its
                    // earlier content.
                    e.printStackTrace();
                }
            }
        });

        /**
         * 获取已支付数据
         */
        empty2.setVisibility(View.GONE);
        // Same reset as for the unpaid page, done before the second request.
        listView2.setVisibility(View.VISIBLE);
        url = GlobalVar.httpUrl + "patientPay/findDrugPayedById.html?userId="
                + GlobalVar.users.getUser_id() + "&hospitalCode=" + GlobalVar.hospitalCode;
        LogUtils.i(url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                LogUtils.i(jsonStr);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(jsonStr);
                    String result = obj.getString("result");
                    boolean success = obj.getBoolean("success");
                    String msg = obj.getString("msg");

                    if (success) {
                        if (!TextUtils.isEmpty(result)) {
                            patientPays2.clear();
                            patientPays2 = new Gson().fromJson(obj.isNull("result") ? "[]" : result, new TypeToken<List<PatientPay>>() {
                            }.getType());

                            if (patientPays2.size() == 0) {
                                empty2.setVisibility(View.VISIBLE);
                                listView2.setVisibility(View.GONE);
                            } else {
                                // The 2 marks the paid adapter, and onClick reads patientPays2
                                // when its id is 2.
                                medicalAndPayAdapter2 = new MedicalAndPayAdapter(2, context, patientPays2, PayFragment.this);
                                listView2.setAdapter(medicalAndPayAdapter2);
                                medicalAndPayAdapter2.notifyDataSetChanged();
                            }


                        }
                    } else {
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // The two pages are created below and held for the fragment's lifetime in listViews.
        mPager = (ViewPager) view.findViewById(R.id.vPager);

        listViews = new ArrayList<>();

        LayoutInflater mInflater = LayoutInflater.from(getActivity());

        // Both pages inflate the same layout, so each page's listView and tv_empty are looked up
        // inside that page's own root view.
        View view1 = mInflater.inflate(R.layout.simple_listview_white, null);
        listView1 = (ListView) view1.findViewById(R.id.listView);
        empty1 = (TextView) view1.findViewById(R.id.tv_empty);
        listViews.add(view1); // 添加view1

        View view2 = mInflater.inflate(R.layout.simple_listview_white, null);
        listView2 = (ListView) view2.findViewById(R.id.listView);
        empty2 = (TextView) view2.findViewById(R.id.tv_empty);
        listViews.add(view2); // 添加view2

        // The adapter never creates views, so listView1, listView2 and the empty texts found here
        // stay the ones the pager shows.
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setCurrentItem(0);
        // Page 0 is already set before this listener exists, so no cursor animation runs for the
        // initial page.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // When the page actually changes, this also fires onPageSelected, which moves the
            // cursor and sets the header colors again.
            mPager.setCurrentItem(index);
            if (index == 0) {
                t1.setTextColor(getResources().getColor(R.color.blue));
                t1.setBackgroundResource(R.color.white);
                t2.setTextColor(getResources().getColor(R.color.black_dark));
                t2.setBackgroundResource(R.color.backgroundcolor);
            } else if (index == 1) {
                t1.setTextColor(getResources().getColor(R.color.black_dark));
                t1.setBackgroundResource(R.color.backgroundcolor);
                t2.setBackgroundResource(R.color.white);
                t2.setTextColor(getResources().getColor(R.color.blue));
            }
        }
    }

    /**
     * 初始化动画图片及其偏移量
     */
    private void initImageView() {
        cursor = (ImageView) view.findViewById(R.id.cursor);
        // The decoded bitmap's width is used only to place the cursor and to compute the
        // page-to-page distance.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.b).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The host activity must be a MainActivity, or this cast throws.
        int dispalyWidth = ((MainActivity) getActivity()).getDispalyMetrix();

        // 动画图片在半屏宽度内居中
        offset = (dispalyWidth / 2 - bmpW) / 2;
        // For example, with dispalyWidth 1080 and bmpW 100, offset is (540 - 100) / 2 = 220, so
        // the matrix shifts the cursor 220 px to center it in the left half.
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * 为选项卡绑定监听器
     */
    private void initTextView() {
        t1 = (TextView) view.findViewById(R.id.batchinput_tab_tv1);
        t2 = (TextView) view.findViewById(R.id.batchinput_tab_tv2);
        // The indices 0 and 1 are the pager positions of the unpaid and paid pages.
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * ViewPager适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(mListViews.get(position), 0);

            // Returning the view itself is what lets isViewFromObject compare by identity.
            return mListViews.get(position);
        }
    }


    /**
     * Slides the cursor and recolors the headers whenever the selected page changes, by swipe or
     * by header tap.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This is read once, when the listener is constructed in initViewPager. initImageView must
         * run first to set offset and bmpW, or this is 0.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            // With the example numbers, one is 220 * 2 + 100 = 540, half the screen. Page 0
            // animates the X delta from 540 back to 0, and page 1 animates it from 220 to 540.
            switch (position) {
                case 0:
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    break;
                case 1:
                    animation = new TranslateAnimation(offset, one, 0, 0);
                    break;
            }
            // Recorded so the recolor below follows the page just selected.
            currIndex = position;
            // Keeps the cursor at its end position after the animation instead of snapping back.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            cursor.startAnimation(animation);

            if (currIndex == 0) {

                t2.setTextColor(getResources().getColor(R.color.black_light));
                t2.setBackgroundResource(R.color.backgroundcolor);
                t1.setTextColor(getResources().getColor(R.color.blue));
                t1.setBackgroundResource(R.color.white);

            } else if (currIndex == 1) {


                t2.setTextColor(getResources().getColor(R.color.blue));
                t2.setBackgroundResource(R.color.white);
                t1.setBackgroundResource(R.color.backgroundcolor);
                t1.setTextColor(getResources().getColor(R.color.black_light));

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }


    @Override
    public void onClick(int position, boolean visible) {
    }

    @Override
    public void onClick(int position, int id, boolean visible) {
        // The id picks the list that position indexes: 1 for the unpaid items, 2 for the paid
        // ones.
        switch (id) {
            case 1:
                // Selection is single: the list is emptied and only the clicked unpaid item is
                // added.
                patientPays_checked.clear();
                PatientPay patientPay = patientPays1.get(position);
                patientPays_checked.add(patientPay);
                // Drug items go to GeneralActivity with a firm-info URL that carries the user's
                // location, and the break skips the detail-screen launch below.
                if ("drug".equals(patientPay.getType())) {
                    intent = new Intent(context, GeneralActivity.class);
                    String url = GlobalVar.httpUrl + "drugPlatForm/getAllAvaliableDrugFirmInfo.html?patientDrugId=" + patientPay.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode + "&latitudeLongitude=" + GlobalVar.longitude_latitude + "&userPatientId=" + patientPay.getUserPatientId();
                    intent.putExtra("URL", url);
                    // GlobalVar.patientPays now refers to this same list object, so later clears
                    // of patientPays_checked also empty what GlobalVar holds.
                    GlobalVar.patientPays = patientPays_checked;
                    startActivity(intent);
                    break;
                }

                intent = new Intent();
                bundle = new Bundle();

                intent.setClass(context, NotPayShowActivity.class);
                intent.putExtra("patientPays_checked", patientPays_checked);
                intent.putExtra("patientPay", patientPay);

                // Only lis and pacs items get a url; any other type reaches the detail screen with
                // an empty bundle.
                if ("lis".equals(patientPay.getType())) {
                    bundle.putString("url", GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=" + patientPay.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode);

                } else if ("pacs".equals(patientPay.getType())) {
                    bundle.putString("url", GlobalVar.httpUrl + "reqPacs/jspPacsReqById.html?hisPacsReqId=" + patientPay.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode);
                }
                intent.putExtras(bundle);
                // The request code 2048 must match the check in onActivityResult for a payment
                // result to trigger a reload.
                startActivityForResult(intent, 2048);
                break;

            case 2:
                intent = new Intent();
                bundle = new Bundle();
                // Paid items open a read-only web view; nothing is selected and no result is
                // awaited.
                PatientPay patientPay1 = patientPays2.get(position);

                if ("lis".equals(patientPay1.getType())) {
                    bundle.putString("url", GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=" + patientPay1.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode);

                } else if ("pacs".equals(patientPay1.getType())) {
                    // Each known type gets its own detail endpoint; an unknown type gets no url,
                    // but the title is still set.
                    bundle.putString("url", GlobalVar.httpUrl + "reqPacs/jspPacsReqById.html?hisPacsReqId=" + patientPay1.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode);
                } else if ("drug".equals(patientPay1.getType())) {

                    bundle.putString("url", GlobalVar.httpUrl + "drugPlatForm/getDrugById.html?patientDrugId=" + patientPay1.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode);
                }

                // The title is set for every type and passed to SimpleWebviewActivity with the
                // url.
                bundle.putString("title", patientPay1.getTitle());
                intent.putExtras(bundle);
                intent.setClass(context, SimpleWebviewActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2046 returned to request 2048 acts. Any other result, including a
        // cancel, leaves both pages as they are.
        if (requestCode == 2048 && resultCode == 2046) {
            // Switching to the paid page also fires onPageSelected, which slides the cursor and
            // recolors the headers.
            mPager.setCurrentItem(1);
            // Clears the paid-for selection, which also empties GlobalVar.patientPays if a drug
            // click assigned this list to it.
            patientPays_checked.clear();
            getData();
        }
    }

}

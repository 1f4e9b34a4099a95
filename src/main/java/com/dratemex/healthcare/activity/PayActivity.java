/*
 * Lists a user's unpaid and paid items in two swipeable tabs and opens payment or detail screens
 * for a tapped item. onCreate wires two tab headers and a back button, positions a sliding cursor
 * under the headers, and builds a ViewPager of two identical list pages. Each onResume calls
 * getData, which sends two independent POST requests and fills each tab from its JSON result or
 * shows that tab's empty view. Taps arrive through OnAdapterClickInterface tagged with the tab
 * type. When NotPayShowActivity returns the expected result, the activity switches to the paid tab
 * and reloads.
 */
package com.dratemex.healthcare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.dratemex.healthcare.adapter.MedicalAndPayAdapter;
import com.dratemex.healthcare.interfaces.OnAdapterClickInterface;
import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.util.GlobalVar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements OnAdapterClickInterface{

    private ViewPager mPager;// 页卡内容
    private List<View> listViews; // Tab页面列表
    private ImageView cursor;// 动画图片
    private TextView t1, t2;// 页卡头标
    // !=============第一个页卡======================
    private ListView listView1;
    private MedicalAndPayAdapter medicalAndPayAdapter1;
    private List<PatientPay> patientPays1 = new ArrayList<PatientPay>();
    /**
     * Holds the single unpaid item chosen for payment and is cleared before each choice. For drug
     * items the same list object is also published as GlobalVar.patientPays, so later clears empty
     * that global too.
     */
    private ArrayList<PatientPay> patientPays_checked = new ArrayList<PatientPay>();
    private TextView empty1;
    //!=============第二个页卡======================
    private ListView listView2;
    private MedicalAndPayAdapter medicalAndPayAdapter2;
    private List<PatientPay> patientPays2 = new ArrayList<PatientPay>();
    private TextView empty2;
    //============================================
    private int offset = 0;// 动画图片偏移量
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度
    private ImageButton ib_back;
    private Context context;
    private Intent intent;
    /**
     * The 5000 given to HttpUtils is its connection timeout in milliseconds. One instance serves
     * both list requests.
     */
    private HttpUtils http = new HttpUtils(5000);
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.allowI = GlobalVar.isPrintLog;//是否打印log,true为打印
        setContentView(R.layout.viewpager_medical_and_pay);
        context = this;
        // initImageView must run before initViewPager, because the MyOnPageChangeListener created
        // there computes its field one from offset and bmpW at construction.
        initTextView();
        initImageView();
        initViewPager();
    }

    /**
     * 初始化顶部3个按钮view
     */
    private void initTextView() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        t1 = (TextView) findViewById(R.id.batchinput_tab_tv1);
        t2 = (TextView) findViewById(R.id.batchinput_tab_tv2);

        // Header listeners use page indices 0 and 1. The back button uses 3, which
        // MyOnClickListener treats as closing the activity.
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));

        ib_back.setOnClickListener(new MyOnClickListener(3));
    }

    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线
     */
    private void initImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.b)
                .getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor in the left half of the screen. For example, a 1080 px screen and a
        // 120 px image give offset = (540 - 120) / 2 = 210.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = LayoutInflater.from(this);

        View view1 = mInflater.inflate(R.layout.simple_listview_white, null);
        listView1 = (ListView) view1.findViewById(R.id.listView);
        empty1 = (TextView) view1.findViewById(R.id.tv_empty);
        listViews.add(view1);

        View view2 = mInflater.inflate(R.layout.simple_listview_white, null);
        listView2 = (ListView) view2.findViewById(R.id.listView);
        empty2 = (TextView) view2.findViewById(R.id.tv_empty);
        listViews.add(view2);

        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // A "paid" type extra opens on the paid tab; any other value, or none, opens on the unpaid
        // tab.
        String type = getIntent().getStringExtra("type");
        if ("paid".equals(type)) {
            mPager.setCurrentItem(1);
        }else{
            mPager.setCurrentItem(0);
        }
    }

    /**
     * 顶部三个按钮点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {

            // For the back button's index 3 the pager clamps to its last page, and then the
            // activity finishes.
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
            } else if (index == 3) {
                PayActivity.this.finish();
            }
        }
    }

    /**
     * ViewPager的页面适配器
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the views themselves, so the object returned by instantiateItem is matched
            // by identity.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Distance from the cursor's start to its place under the second header. With offset 210
         * and width 120, one = 210 * 2 + 120 = 540, which is half of a 1080 px screen.
         */
        int one = offset * 2 + bmpW;

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    // The cursor slides horizontally between 0 and one. setFillAfter keeps it at
                    // the end position once the animation stops.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    break;
                case 1:
                    animation = new TranslateAnimation(offset, one, 0, 0);
                    break;
            }
            currIndex = position;
            // The adapter holds exactly two pages, so position is 0 or 1 and animation has been
            // assigned by this point.
            animation.setFillAfter(true);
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
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * 进入界面的时候进行网络请求
     */
    private void getData() {
        //==========第一个页卡
        empty1.setVisibility(View.GONE);
        // Both tabs are reset to show their list before each request, so an earlier empty state
        // does not linger after a reload.
        listView1.setVisibility(View.VISIBLE);
        String url = GlobalVar.httpUrl + "patientPay/findDrugUnpayById.html?userId="
                + GlobalVar.users.getUser_id()
                + "&hospitalCode=" + GlobalVar.hospitalCode;
        LogUtils.i(url);
        // The two requests run independently, and their callbacks may arrive in either order. Each
        // callback touches only its own tab's list, adapter and empty view.
        http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                LogUtils.i(jsonStr);

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A null or missing result is treated as an empty array, so the tab shows its
                    // empty view instead of failing. A missing success or msg makes getBoolean or
                    // getString throw JSONException, which is only printed.
                    String result = jsonObject.isNull("result") ? "[]" : jsonObject.getString("result");
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("msg");
                    if (success) {
                        if (!TextUtils.isEmpty(result)) {

                            patientPays1.clear();
                            // The field is replaced with a new list from Gson, so every load
                            // builds a fresh adapter over fresh data. Clearing first also empties
                            // the list held by the previous adapter.
                            patientPays1 = new Gson().fromJson(result, new TypeToken<List<PatientPay>>() {
                            }.getType());

                            if (patientPays1.size() == 0) {
                                empty1.setVisibility(View.VISIBLE);
                                listView1.setVisibility(View.GONE);

                            } else {
                                // The 1 matches case 1 of onClick(position, type, isCashed), which
                                // indexes patientPays1.
                                medicalAndPayAdapter1 = new MedicalAndPayAdapter(1,context, patientPays1, PayActivity.this);
                                listView1.setAdapter(medicalAndPayAdapter1);
                                medicalAndPayAdapter1.notifyDataSetChanged();

                            }

                        }
                    } else {
                        // When success is false the server's msg is shown, or a fallback text if
                        // msg is empty.
                        Toast.makeText(context, TextUtils.isEmpty(msg) ? "请求结果无效" : msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //=======第二个页卡
        empty2.setVisibility(View.GONE);
        listView2.setVisibility(View.VISIBLE);
        String url2 = GlobalVar.httpUrl + "patientPay/findDrugPayedById.html?userId="
                + GlobalVar.users.getUser_id()
                + "&hospitalCode=" + GlobalVar.hospitalCode;
        LogUtils.i(url2);
        http.send(HttpRequest.HttpMethod.POST, url2, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                LogUtils.i(jsonStr);

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Same parsing and empty handling as the unpaid tab, applied to the paid list.
                    String result = jsonObject.isNull("result") ? "[]" : jsonObject.getString("result");
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("msg");
                    if (success) {
                        if (!TextUtils.isEmpty(result)) {

                            patientPays2.clear();
                            patientPays2 = new Gson().fromJson(result, new TypeToken<List<PatientPay>>() {
                            }.getType());

                            if (patientPays2.size() == 0) {
                                empty2.setVisibility(View.VISIBLE);
                                listView2.setVisibility(View.GONE);
                            } else {
                                // The 2 matches case 2 of onClick, which indexes patientPays2.
                                medicalAndPayAdapter2 = new MedicalAndPayAdapter(2,context, patientPays2, PayActivity.this);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes both tabs after returning from a payment, drug or
        // detail screen.
        getData();
    }

    //====================listview 条目的点击方法,弃用
    @Override
    public void onClick(int position, boolean isChecked) {
    }

    @Override
    public void onClick(int position, int type, boolean isCashed) {
        switch (type) {
            case 1://未支付
                patientPays_checked.clear();
                // position indexes patientPays1 as last loaded. A reload that replaces the list
                // changes which item a position refers to.
                PatientPay patientPay = patientPays1.get(position);
                patientPays_checked.add(patientPay);
                // Drug items open the supplier listing in GeneralActivity with the item id,
                // hospital code, location and patient id. Other types go to NotPayShowActivity for
                // a result.
                if ("drug".equals(patientPay.getType())) {
                    intent = new Intent(context, GeneralActivity.class);
                    String drugListUrl = GlobalVar.httpUrl + "drugPlatForm/getAllAvaliableDrugFirmInfo.html?patientDrugId="
                            + patientPay.getId()
                            + "&hospitalCode=" + GlobalVar.hospitalCode
                            + "&latitudeLongitude=" + GlobalVar.longitude_latitude
                            + "&userPatientId=" + patientPay.getUserPatientId();
                    intent.putExtra("URL", drugListUrl);
                    GlobalVar.patientPays = patientPays_checked;
                    startActivity(intent);
                } else {
                    intent = new Intent();
                    bundle = new Bundle();
                    intent.setClass(context, NotPayShowActivity.class);
                    intent.putExtra("patientPays_checked", patientPays_checked);
                    intent.putExtra("patientPay", patientPay);
                    // Only lis and pacs items get a url extra; any other non-drug type is sent
                    // with an empty bundle.
                    if ("lis".equals(patientPay.getType())) {
                        bundle.putString("url", GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=" + patientPay.getId() + "&hospitalCode=" + GlobalVar.hospitalCode);
                    } else if ("pacs".equals(patientPay.getType())) {
                        bundle.putString("url", GlobalVar.httpUrl + "reqPacs/jspPacsReqById.html?hisPacsReqId=" + patientPay.getId() + "&hospitalCode=" + GlobalVar.hospitalCode);
                    }
                    intent.putExtras(bundle);
                    // Request code 2048 is checked in onActivityResult together with result code
                    // 2046.
                    startActivityForResult(intent, 2048);
                }
                break;
            case 2://已支付条目的点击
                intent = new Intent();
                bundle = new Bundle();
                PatientPay p2 = patientPays2.get(position);
                if ("lis".equals(p2.getType())) {
                    bundle.putString("url", GlobalVar.httpUrl + "lisReq/getLisReqById.html?hisLisReqId=" + p2.getId() + "&hospitalCode=" + GlobalVar.hospitalCode);
                } else if ("pacs".equals(p2.getType())) {
                    bundle.putString("url", GlobalVar.httpUrl + "reqPacs/jspPacsReqById.html?hisPacsReqId=" + p2.getId() + "&hospitalCode=" + GlobalVar.hospitalCode);
                } else if ("drug".equals(p2.getType())) {
                    // Each known type gets its own detail URL. An unknown type leaves url unset,
                    // while title is always added.
                    bundle.putString("url", GlobalVar.httpUrl + "drugPlatForm/getDrugById.html?patientDrugId=" + p2.getId() + "&hospitalCode=" + GlobalVar.hospitalCode);
                }
                bundle.putString("title", p2.getTitle());
                intent.putExtras(bundle);
                intent.setClass(context, SimpleWebviewActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2048 returning 2046 triggers a reload; any other result is ignored and
        // super is not called.
        if (requestCode == 2048 && resultCode == 2046) {
            // The pager moves to the paid tab, the finished selection is dropped, and getData
            // fetches both lists again.
            mPager.setCurrentItem(1);
            patientPays_checked.clear();
            getData();
        }
    }
}

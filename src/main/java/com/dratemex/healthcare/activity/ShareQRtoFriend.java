/*
 * Shows a QR code for an invite link built from the userId intent extra and lets the user share
 * that link. onCreate builds the link with invite code "BL_" plus userId, and pinUrl adds an
 * acrCode query parameter. QRUtil then draws it over the app icon at the screen's pixel width. The
 * share sheet from showShare uses the link without acrCode, so the QR content and the shared link
 * differ by that parameter.
 */
package com.dratemex.healthcare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.WriterException;
import com.dratemex.healthcare.R;
import com.dratemex.healthcare.util.QRUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("DefaultLocale")
public class ShareQRtoFriend extends Activity {

    private ImageView mImage;

    private String url = null;

    private Bitmap logo;

    private TextView tv_share;

    ImageButton ib_back;

    private String invitecode;

    private Bitmap bitmap = null;

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareqrtofriend);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new back());
        userId = getIntent().getStringExtra("userId");

        // A missing extra makes userId null, and string concatenation then gives "BL_null".
        invitecode = "BL_" + userId;

        url = "http://invite.example:120/imessage/personCenter/jumpInviteFriend.html?inviteCode=" + invitecode;


        mImage = (ImageView) findViewById(R.id.qrcode_img);
        tv_share = (TextView) findViewById(R.id.tv_share);
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        try
        {
            // If encoding throws, bitmap stays null and the image view below is given null.
            bitmap = QRUtil.createQRCode(pinUrl(url), logo, ScreenWidth());
        } catch (WriterException e)
        {
            e.printStackTrace();
        }

        mImage.setImageBitmap(bitmap);
        //分享
        tv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showShare();
            }

        });
    }


    /**
     * The full display width in pixels serves as the QR bitmap size.
     */
    private int ScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @SuppressLint("DefaultLocale")
    private String pinUrl(String url)
    {
        // Anything not starting with "http", case-insensitive, gives an empty string; the "https"
        // test is covered by the first.
        if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https"))
        {
            return "";
        } else
        { // 添加参数acrCode
            // The literal text "null" is sent as the parameter value.
            String acrCode = "null";
            String paramsString = "";
            if (url.contains("?"))
            {
                // Query pairs go into a HashMap, so a repeated key keeps its last value, a pair
                // without '=' gets an empty value, and the rebuilt order follows the map's
                // iteration, not the input.
                String[] contents = url.split("\\?");

                String header = "";
                String body = "";
                HashMap<String, String> paramsMap = new HashMap<>();

                if (contents.length >= 1) header = contents[0];

                if (contents.length >= 2)
                {
                    String[] paramsArray = contents[1].split("&");

                    for (String pair : paramsArray)
                    {
                        String[] kvs = pair.split("=");
                        if (kvs.length >= 1)
                        {
                            String key = kvs[0];
                            String value = "";
                            if (kvs.length >= 2)
                            {
                                value = kvs[1];
                            }
                            paramsMap.put(key, value);
                        }
                    }
                }
                // Put after parsing, so any acrCode already in the query is replaced.
                paramsMap.put("acrCode", acrCode);
                Iterator<Map.Entry<String, String>> it = paramsMap.entrySet().iterator();

                while (it.hasNext())
                {
                    Map.Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(body))
                    {
                        body = key + "=" + value;
                    } else
                    {
                        body = body + "&" + key + "=" + value;
                    }
                }

                paramsString = header + "?" + body;
            } else
            {
                // A link with no '?' just gets "?acrCode=null" appended.
                paramsString = url + "?acrCode=" + acrCode;
            }

            Log.d("pinUrl: ", paramsString);
            return paramsString;
        }
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("百灵健康 预约诊疗");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("一个账号预约全省三甲医院的医生，从此看病挂号，省时省力。");
        // imageUrl网络图片
        oks.setImageUrl("https://p.qpic.cn/qqconnect_app_logo/uHwLXtyH4IUgo8BHPViahjMwMp7TGnws3txeTV4xtRX8/0?159.8946704890254.jpg");
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(url);
        // comment是对这条分享的评论
        oks.setComment("一个账号预约全省三甲医院的医生，从此看病挂号，省时省力。");
        // site是分享此内容的网站名称
        oks.setSite("一个账号预约全省三甲医院的医生，从此看病挂号，省时省力。");
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);
    }


    public class back implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Closes only this activity and returns to the one below it.
            ShareQRtoFriend.this.finish();
        }

    }


}

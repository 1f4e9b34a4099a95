/*
 * Process-wide state kept in public static fields: server URLs, login state, the current hospital
 * and location, consultation and payment values, and a list of opened activities. Any class can
 * read or change these fields without locking, so each value depends on the order in which other
 * code has set it.
 */
package com.dratemex.healthcare.util;

import android.app.Activity;

import com.dratemex.healthcare.model.PatientPay;
import com.dratemex.healthcare.model.Users;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量
 */
public class GlobalVar {

    /** 服务器地址: 系统属性 healthcare.server 可改, 默认本机 */
    public static String server = System.getProperty("healthcare.server", "http://127.0.0.1:8089/");

    /**
     * Each URL is built once from server when the class loads, so changing server later does not
     * update them.
     */
    public static String httpUrl = server + "imessage/";
    public static String webUrl = server + "web/";
    public static String imageUrl = server + "images/";
    public static String TXUrl = server + "tx/";
    public static String HealthUrl = server;
    public static String MedicalUrl = server + "medical/";
    public static String dsignUrl = server;
    public static String contractDoctorUrl = server;

    /** 用户信息的 SharedPreferences 文件名 */
    public static String userInfo = "dratemex_userinfo";
    public static boolean isPrintLog = true;
    public static Users users;

    public static String hospitalCode = "";
    public static String hospitalName = "";
    public static String city_current = "";
    public static String city_location = "";
    public static String longitude_latitude = "";

    // 咨询状态
    public static String zxid = "";
    public static String zxtype = "";
    public static String struts = "";
    public static String idnumber = "";
    public static String fromuserid = "";
    public static String fromtype = "";
    public static String time = "";
    public static String MsgContent = "";
    public static String EndPlugin = "0";

    public static String webview = "0";
    public static String token = "";
    public static boolean isLogin = false;
    /** 0 退出 1 登录 3 被踢下线 */
    public static int isrelogin = 0;
    public static int insertNot = 0;
    /**
     * sdkVersion stays 0 until it is assigned elsewhere. String flags such as webview and
     * EndPlugin start as "0".
     */
    public static int sdkVersion;

    public static String fileName_paizhao = "";
    public static String ImagePath = "";
    public static String glyValue = "";

    // 支付
    public static List<PatientPay> patientPays = new ArrayList<PatientPay>();
    public static Activity payActivity;
    public static String orderNo = "";
    public static String bmorzj = "";
    public static String weCallBack = "";

    public static boolean isPaySuccess = false;
    public static boolean isFinish = false;
    public static boolean isModifyHospital = false;
    public static boolean isSurportVideo = true;

    /**
     * Holds activities by strong reference for as long as they stay in the list.
     */
    public static List<Activity> openedActivitys = new ArrayList<Activity>();

    public static String callPhone = "";
    public static String XueYapatientId = "";
}

/*
 * Keeps app-wide static state for other classes to read and write: a context, three strings, the
 * connected Bluetooth address (behind setAddress/getAddress), a guest-login flag, and the current
 * pregnant user and age. Fields here start unset, except the guest flag, which starts false.
 */
package com.dratemex.healthcare.gravida;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

/**
 * 
 * 全局数据
 *
 */
public class BabyApplication extends Application
{
    
    public static Context mContext;

    public static String DATA;
    public static String TMB;
    public static String IMAGE;

    private static String mBtAddress;// 保存连接的蓝牙地址

    public static void setAddress(String address){
    	mBtAddress = address;
    }
    
    public static String getAddress(){
    	return mBtAddress;
    }
    
    public static boolean bIsGuestLogin=false;//是否是游客
    public static Pregnant pregnant;
    public static String pregnantAge;

    private static ArrayList<Activity> activitylist;

}

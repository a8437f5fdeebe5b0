/*
 * Keeps the application context, settings read from string resources, and the signed-in user's
 * state in static fields, so any class can reach them through static getters. onCreate stores the
 * context and the base URL and starts the LitePal database and the update helper. Every getter
 * that reads a resource or package info goes through the stored context, so it only works once
 * onCreate has run. The user and switch fields start as "" and change only through their setters.
 * The channel changes only when setChannel is called.
 */
package com.xj.gobang2;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.litepal.LitePal;

import update.UpdateAppUtils;

/**
 * Holds the app's settings (res/values/strings.xml) and the state the screens share: the user's
 * member info and the server's pay and ad switches, all "" until set.
 */
public class MyApplication extends Application {

    /**
     * Set once in onCreate to the application context, which lives as long as the process.
     */
    private static Context context;
    /** The backend's base URL, from the base_url setting. */
    public static String baseUrl = "";
    /**
     * Public and not assigned in this class; getDeviceUniqueCode returns whatever is written here,
     * "" until then.
     */
    public static String deviceUniqueCode = "";
    private static String channel = "";
    private static String userName = "";
    private static String memberFlag = "";
    private static String vipExpirationTime = "";
    private static String phonenumber = "";
    private static String paySwitch = "";
    private static String advertisingSwitch = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, because the settings read below and every static getter
        // depend on it.
        context = getApplicationContext();
        baseUrl = getString(R.string.base_url);
        LitePal.initialize(this);
        UpdateAppUtils.init(this);
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppName() {
        return context.getString(R.string.app_name);
    }

    /**
     * Looks up this app's own package with flags 0; the checked exception is rethrown unchecked so
     * the version getters need no try block.
     */
    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /**
     * The number is turned into text, e.g. 12 becomes "12".
     */
    public static String getVersionCode() {
        return String.valueOf(packageInfo().versionCode);
    }

    public static String getAppCode() {
        return context.getString(R.string.app_code);
    }

    public static String getChannel() {
        return channel;
    }

    /** Takes the channel from the channel setting. */
    public static void setChannel() {
        channel = context.getString(R.string.channel);
    }

    public static String getDeviceUniqueCode() {
        return deviceUniqueCode;
    }

    public static String getAdvertisingAbbreviation() {
        return context.getString(R.string.advertising_abbreviation);
    }

    public static String getWXKEY() {
        return context.getString(R.string.wx_key);
    }

    /**
     * True only for the exact text "1". Before a login sets the flag it is "", and any other value
     * such as "0" also gives false.
     */
    public static boolean isVip() {
        return memberFlag.equals("1");
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        MyApplication.userName = userName;
    }

    public static String getMemberFlag() {
        return memberFlag;
    }

    public static void setMemberFlag(String memberFlag) {
        MyApplication.memberFlag = memberFlag;
    }

    public static String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public static void setVipExpirationTime(String vipExpirationTime) {
        MyApplication.vipExpirationTime = vipExpirationTime;
    }

    public static String getPhonenumber() {
        return phonenumber;
    }

    public static void setPhonenumber(String phonenumber) {
        MyApplication.phonenumber = phonenumber;
    }

    public static String getPaySwitch() {
        return paySwitch;
    }

    public static void setPaySwitch(String paySwitch) {
        MyApplication.paySwitch = paySwitch;
    }

    public static String getAdvertisingSwitch() {
        return advertisingSwitch;
    }

    public static void setAdvertisingSwitch(String advertisingSwitch) {
        MyApplication.advertisingSwitch = advertisingSwitch;
    }
}

/*
 * Process-wide store for tokens, user profile fields, the bound Bluetooth device, firmware and
 * voice settings, and first-run flags, all kept in the private SharedPreferences file "config".
 * getInstance creates the single instance on its first call. Each setter writes one key with
 * apply(), and each getter reads it back with a fixed default when the key is absent. apply()
 * updates the in-memory values at once and writes the file in the background, so a getter called
 * right after a setter sees the new value.
 */
package com.zenlero.bcat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description:保存信息的工具
 */
public class PreferenceUtil {
    /**
     * Static and assigned only by the constructor, so it stays null until getInstance has run
     * once; every getter and setter depends on that.
     */
    private static SharedPreferences sp;
    private static PreferenceUtil instance;
    private static final String APP_TOKEN = "appToken";//app的授权令牌
    private static final String SESSIONID = "sessionId";//用户登录令牌
    private static final String USER_NAME = "username";
    private static final String ICON_URL = "iconUrl";
    private static final String PHONE = "phone";
    private static final String FIRMWARE_VERSION = "FirmwareVersion";
    private static final String IS_FRIST = "frist";
    private static final String IS_BIND_WECHAT = "is_baind_WECHAT";//是否绑定过微信
    private static final String WECHATID = "wechatID";
    private static final String BLE_MAC = "ble_mac";
    private static final String BLENAME = "ble_name";
    private static final String VOICE_INDEX = "index";
    private static final String MUSICPOSITION = "MusicPosition";
    private static final String SHOW_AGREEMENT = "show_agreement";
    private static final String USER_ID = "user_id";//用户id
    private static final String DEVICE_LIST = "list";

    private PreferenceUtil(Context context) {
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances. Later calls
     * ignore their context argument.
     */
    public static PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    // The application context is stored instead of the caller's, so holding the
                    // singleton does not keep an activity alive.
                    instance = new PreferenceUtil(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //存储appToken
    public void setAppToken(String value) {
        sp.edit().putString(APP_TOKEN, value).apply();
    }

    //获取appToken
    public String getAppToken() {
        return sp.getString(APP_TOKEN, "");
    }

    //存储sessionId
    public void setSessionId(String value) {
        sp.edit().putString(SESSIONID, value).apply();
    }

    //获取sessionId
    public String getSessionId() {
        // Defaults to "0" rather than the empty string the other string getters use, so a missing
        // session reads as "0".
        return sp.getString(SESSIONID, "0");
    }

    //存储用户名
    public void setUserName(String value) {
        sp.edit().putString(USER_NAME, value).apply();
    }

    //获取用户名
    public String getUserName() {
        return sp.getString(USER_NAME, "");
    }

    //存储iconUrl
    public void setIconUrl(String value) {
        sp.edit().putString(ICON_URL, value).apply();
    }

    //获取iconUrl
    public String getIconUrl() {
        return sp.getString(ICON_URL, "");
    }

    //存储phone
    public void setPhone(String value) {
        sp.edit().putString(PHONE, value).apply();
    }

    //获取phone
    public String getPhone() {
        return sp.getString(PHONE, "");
    }

    //存储是否是第一次启动应用
    public void setIsFrist(boolean value) {
        sp.edit().putBoolean(IS_FRIST, value).apply();
    }

    //获取是否是第一次启动应用
    public boolean getIsFrist() {
        // Defaults to true, so a fresh install reads as a first launch until setIsFrist(false) is
        // stored.
        return sp.getBoolean(IS_FRIST, true);
    }

    //存储是否绑定过微信
    public void setIsBindWechat(boolean value) {
        sp.edit().putBoolean(IS_BIND_WECHAT, value).apply();
    }

    //获取是否绑定过微信
    public boolean getIsBindWechat() {
        return sp.getBoolean(IS_BIND_WECHAT, false);
    }

    //保存连接的蓝牙名字
    public void setBleName(String value) {
        sp.edit().putString(BLENAME, value).apply();
    }

    //获取连接的蓝牙名字
    public String getBleName() {
        return sp.getString(BLENAME, "");
    }

    //保存连接的蓝牙物理地址
    public void setBleMac(String value) {
        sp.edit().putString(BLE_MAC, value).apply();
    }

    //获取连接的蓝牙物理地址
    public String getBleMac() {
        return sp.getString(BLE_MAC, "");
    }

    //保存固件版本
    public void setFirmwareVersion(String value) {
        sp.edit().putString(FIRMWARE_VERSION, value).apply();
    }

    //获取固件版本
    public String getFirmwareVersion() {
        return sp.getString(FIRMWARE_VERSION, "");
    }

    //保存绑定的微信id
    public void setWechatid(String value) {
        sp.edit().putString(WECHATID, value).apply();
    }

    //获取绑定的微信id
    public String getWechatid() {
        return sp.getString(WECHATID, "");
    }

    //存储user_id
    public void setUserid(int value) {
        sp.edit().putInt(USER_ID, value).apply();

    }

    //获取user_id
    public int getUserId() {
        // An id that was never saved reads as 0.
        return sp.getInt(USER_ID, 0);
    }

    //保存音色的序列号
    public void setVoiceIndex(int value) {
        sp.edit().putInt(VOICE_INDEX, value).apply();

    }

    //获取音色的序列号
    public int getVoiceIndex() {
        return sp.getInt(VOICE_INDEX, 0);
    }

    //保存设备列表信息
    public void setDeviceList(String value) {
        // Stored as one opaque string under the key "list"; encoding and decoding are left to the
        // caller.
        sp.edit().putString(DEVICE_LIST, value).apply();

    }

    //获取设备列表信息
    public String getDeviceList() {
        return sp.getString(DEVICE_LIST, "");
    }

    //保存音乐的位置信息
    public void setMusicPosition(int value) {
        sp.edit().putInt(MUSICPOSITION, value).apply();

    }

    //获取音乐的位置信息
    public int getMusicPosition() {
        // Unlike the other int getters, this one defaults to 11 when nothing has been saved.
        return sp.getInt(MUSICPOSITION, 11);
    }

    //存储是否显示协议
    public void setShowAgreement(boolean value) {
        sp.edit().putBoolean(SHOW_AGREEMENT, value).apply();

    }

    //获取是否显示协议
    public boolean getShowAgreement() {
        // Defaults to true, so the agreement counts as pending until setShowAgreement(false) is
        // saved.
        return sp.getBoolean(SHOW_AGREEMENT, true);
    }


}

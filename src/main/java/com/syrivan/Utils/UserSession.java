package com.syrivan.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syrivan.config.AppConstants;
import com.syrivan.restful.response.UserResponse;

/**
 * Static accessors over the "Syrivan" preferences file. prefs is set only by the constructor, so
 * one instance must be built before any static call. Until then, getters swallow the failure and
 * return defaults, while setters throw NullPointerException.
 */
public final class UserSession {

    public static SharedPreferences prefs;

    /**
     * Constructor
     */
    public UserSession(Context context) {
        // Every construction rebinds the shared static field.
        prefs = context.getSharedPreferences("Syrivan", Context.MODE_PRIVATE);
    }

    private static void setLoggedIn(Boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Syrivan.isLoggedIn", b);
        // commit writes synchronously on the calling thread. Each setter commits on its own, so
        // multi-value updates are not atomic.
        editor.commit();
    }

    private static void setUserId(String id) {
        SharedPreferences.Editor userIdEditor = prefs.edit();
        userIdEditor.putString("user_id", id);
        userIdEditor.commit();
    }

    /**
     * "" means never saved; after clearSession the value is "0" instead.
     */
    public static String getUserId() {
        String getUserId = "";

        try {
            getUserId = prefs.getString("user_id", "");
        } catch (Exception e) {
            getUserId = "";
        }

        return getUserId;
    }

    public static void setFirebaseToken(String token) {
        SharedPreferences.Editor tokenEditor = prefs.edit();
        tokenEditor.putString("firebase_token", token);
        tokenEditor.commit();
    }

    public static String getFirebaseToken() {
        String token = "";
        try {
            token = prefs.getString("firebase_token", "");
        } catch (Exception e) {
            token = "";
        }

        return token;
    }

    /**
     * Written only by saveUser and not reset by clearSession.
     */
    public static String getMoneyShare() {
        String getMoneyShare = "";

        try {
            getMoneyShare = prefs.getString("money_share", "");
        } catch (Exception e) {
            getMoneyShare = "";
        }

        return getMoneyShare;
    }

    public static void setFacebookAccessToken(String accessToken) {
        SharedPreferences.Editor accessTokenFacebookEditor = prefs.edit();
        accessTokenFacebookEditor.putString("access_token_facebook", accessToken);
        accessTokenFacebookEditor.commit();
    }

    public static String getFacebookAccessToken() {
        String getFacebookAccessToken = "";

        try {
            getFacebookAccessToken = prefs.getString("access_token_facebook", "");
        } catch (Exception e) {
            getFacebookAccessToken = "";
        }

        return getFacebookAccessToken;
    }

    public static void setFacebookProfileId(String Id) {
        SharedPreferences.Editor facebookProfileIdEditor = prefs.edit();
        facebookProfileIdEditor.putString("profile_id_facebook", Id);
        facebookProfileIdEditor.commit();
    }

    public static String getFacebookProfileId() {
        String getfacebookProfileId = "";

        try {
            getfacebookProfileId = prefs.getString("profile_id_facebook", "");
        } catch (Exception e) {
            getfacebookProfileId = "";
        }

        return getfacebookProfileId;
    }

    /**
     * Written by saveUser. clearSession does not reset it, so the last email survives logout.
     */
    public static String getEmailLogin() {
        String getEmail = "";

        try {
            getEmail = prefs.getString("email_login", "");
        } catch (Exception e) {
            getEmail = "";
        }

        return getEmail;
    }

    public static void setPhoneLogin(String phone) {
        SharedPreferences.Editor phoneEditor = prefs.edit();
        phoneEditor.putString("phone_login", phone);
        phoneEditor.commit();
    }

    public static String getPhoneLogin() {
        String getPhone = "";

        try {
            getPhone = prefs.getString("phone_login", "");
        } catch (Exception e) {
            getPhone = "";
        }

        return getPhone;
    }

    public static void setNameLogin(String name) {
        SharedPreferences.Editor nameEditor = prefs.edit();
        nameEditor.putString("name_login", name);
        nameEditor.commit();
    }

    public static String getNameLogin() {
        String getLoginName = "";

        try {
            getLoginName = prefs.getString("name_login", "");
        } catch (Exception e) {
            getLoginName = "";
        }

        return getLoginName;
    }

    private static void setTutorialReferCode(String referCode) {
        SharedPreferences.Editor loggedInEditor = prefs.edit();
        loggedInEditor.putString("tutorial_refer_code", referCode);
        loggedInEditor.commit();
    }

    public static String getTutorialReferCode() {
        String referCode = "";

        try {
            referCode = prefs.getString("tutorial_refer_code", "");
        } catch (Exception e) {
            referCode = "";
        }

        return referCode;
    }
    public static void setLayersSecurity(int layersSecurity) {
        SharedPreferences.Editor layersSecurityEditor = prefs.edit();
        layersSecurityEditor.putInt("layers_security", layersSecurity);
        layersSecurityEditor.commit();
    }

    public static int getLayersSecurity() {
        // -1 means never saved or unreadable. clearSession keeps the last value.
        int layersSecurity = -1;

        try {
            layersSecurity = prefs.getInt("layers_security", -1);
        } catch (Exception e) {
            layersSecurity = -1;
        }

        return layersSecurity;
    }

    public static void setAccessToken(String accessToken) {
        SharedPreferences.Editor accessTokenEditor = prefs.edit();
        accessTokenEditor.putString("access_token", accessToken);
        accessTokenEditor.commit();
    }

    public static String getAccessToken() {
        String accessToken = "";

        try {
            accessToken = prefs.getString("access_token", "");
        } catch (Exception e) {
            accessToken = "";
        }

        return accessToken;
    }

    private static void setFirstOrderTime(long firstOrder) {
        SharedPreferences.Editor firstOrderEditor = prefs.edit();
        firstOrderEditor.putLong("first_order_time", firstOrder);
        firstOrderEditor.commit();
    }

    /**
     * 0 means never saved, or reset by clearSession.
     */
    public static long getFirstOrderTime() {
        long firstOrder = 0;

        try {
            firstOrder = prefs.getLong("first_order_time", 0);
        } catch (Exception e) {
            firstOrder = 0;
        }

        return firstOrder;
    }

    /**
     * Reads any string key in this file, such as "number_phone_help", which only saveUser writes.
     * A key holding a non-string value throws ClassCastException, which yields "".
     */
    public static String getStringByKey(String key) {
        String value = "";
        try {
            value = prefs.getString(key, "");
        } catch (Exception e) {
            value = "";
        }

        return  value;
    }

    /**
     * Uses the AppConstants.PREF_NAME file through the given context, so it works even when prefs
     * is unset.
     */
    public static void saveSharedString(Context mContext, String regId){
        SharedPreferences prefs = mContext.getSharedPreferences(AppConstants.PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppConstants.KEY_REG_ID, regId);
        editor.commit();
    }

    public static String getSharedString(Context mContext){
        SharedPreferences prefs = mContext.getSharedPreferences(AppConstants.PREF_NAME,
                Context.MODE_PRIVATE);
        return  prefs.getString(AppConstants.KEY_REG_ID, "");
    }

    /**
     * Holds the login date as an eight-digit yyyyMMdd string, or "" after clearSession.
     */
    private static void setExpireTimeDay(String expireTimeDay) {
        SharedPreferences.Editor timeDayEditor = prefs.edit();
        timeDayEditor.putString("expire_time_day", expireTimeDay);
        timeDayEditor.commit();
    }

    // Line
    public static void setLineAccessToken(String accessToken) {
        SharedPreferences.Editor accessTokenLineEditor = prefs.edit();
        accessTokenLineEditor.putString("access_token_line", accessToken);
        accessTokenLineEditor.commit();
    }

    /**
     * clearSession does not clear the Line token and profile id, unlike the Facebook ones.
     */
    public static String getLineAccessToken() {
        String getLineAccessToken = "";

        try {
            getLineAccessToken = prefs.getString("access_token_line", "");
        } catch (Exception e) {
            getLineAccessToken = "";
        }

        return getLineAccessToken;
    }

    public static void setLineProfileId(String Id) {
        SharedPreferences.Editor lineProfileIdEditor = prefs.edit();
        lineProfileIdEditor.putString("profile_id_line", Id);
        lineProfileIdEditor.commit();
    }

    public static String getLineProfileId() {
        String getLineProfileId = "";

        try {
            getLineProfileId = prefs.getString("profile_id_line", "");
        } catch (Exception e) {
            getLineProfileId = "";
        }

        return getLineProfileId;
    }

    private static void setBankList(String bankList) {
        SharedPreferences.Editor bankListEditor = prefs.edit();
        bankListEditor.putString("bank_list", bankList);
        bankListEditor.commit();
    }

    /**
     * Gson JSON of the bank list. It is "" before any login or after clearSession, so callers must
     * handle an empty string before parsing.
     */
    public static String getBankList() {
        String bankList = "";

        try {
            bankList = prefs.getString("bank_list", "");
        } catch (Exception e) {
            bankList = "";
        }

        return bankList;
    }

    // Login
    public static void saveUser(UserResponse objUser) {
        // 1. set user id
        setUserId(String.valueOf(objUser.getId()));

        String email = objUser.getEmail();
        SharedPreferences.Editor emailEditor = prefs.edit();
        emailEditor.putString("email_login", email);
        emailEditor.commit();

        // 2. set name user
        setNameLogin(objUser.getFullname());

        // 3. set phone number user
        setPhoneLogin(objUser.getPhone());

        // 4. set first order time user
        setFirstOrderTime(objUser.getFirstOrderTime());

        // 5. set access token user
        setAccessToken(objUser.getApiAccessToken());

        // 6. set refer code
        setTutorialReferCode(objUser.getReferCode());

        // 7. set layers security User
        setLayersSecurity(objUser.getLayersSecurity());

        // 8. set support hotline
        String hotline = objUser.getHotline();
        // The hotline survives clearSession and is read back only through getStringByKey.
        SharedPreferences.Editor hotlineEditor = prefs.edit();
        hotlineEditor.putString("number_phone_help", hotline);
        hotlineEditor.commit();

        // 9. set share discount
        String moneyShare = objUser.getShareDiscount();
        SharedPreferences.Editor moneyShareEditor = prefs.edit();
        moneyShareEditor.putString("money_share", moneyShare);
        moneyShareEditor.commit();

        // 10. set bank list as JSON
        String bankListJson = new Gson().toJson(objUser.getBankCashIn());
        // Gson writes a null list as the text "null", not "".
        setBankList(bankListJson);

        // 11. set expire time day
        String dateNow = AppUtils.formatNow("yyyyMMdd");
        // The logged-in flag below is written last, so it turns true only after every other value
        // has been committed.
        setExpireTimeDay(dateNow);

        // 12. mark as logged in
        setLoggedIn(true);
    }

    /**
     * Resets most login values and sets the user id to "0". Email, hotline, money share, layers
     * security, the Firebase token and the Line values are kept. The logged-out flag is written
     * last.
     */
    public static void clearSession() {
        // clear user data and saved request data

        // 1. reset user id
        setUserId("0");

        // 2. clear name
        setNameLogin("");

        // 3. clear phone
        setPhoneLogin("");

        // 4. reset first order time
        setFirstOrderTime(0);

        // 5. clear access token
        setAccessToken("");

        // 6. clear refer code
        setTutorialReferCode("");

        // 7. clear warehouse
        SharedPreferences.Editor khohangEditor = prefs.edit();
        // Written as "" rather than removed, so getStringByKey returns "" either way.
        khohangEditor.putString("khohang", "");
        khohangEditor.commit();

        // 8. clear fee
        SharedPreferences.Editor feeEditor = prefs.edit();
        feeEditor.putString("phi", "");
        feeEditor.commit();

        // 9. clear location x
        SharedPreferences.Editor locationXEditor = prefs.edit();
        locationXEditor.putString("location_x", "");
        locationXEditor.commit();

        // 10. clear location y
        SharedPreferences.Editor locationYEditor = prefs.edit();
        locationYEditor.putString("location_y", "");
        locationYEditor.commit();

        // 11. clear access token facebook
        setFacebookAccessToken("");

        // 12. clear profile id facebook
        setFacebookProfileId("");

        // 13. clear expire time day
        setExpireTimeDay("");

        // 14. clear bank list
        setBankList("");

        // 15. mark as logged out
        setLoggedIn(false);
    }
}

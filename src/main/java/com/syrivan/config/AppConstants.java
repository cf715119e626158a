/*
 * App-wide settings fixed to one market: server base address, language and country codes, currency
 * text, a flag image, SDK and API identifiers, preference and data key names, and payment
 * endpoints. Everything is static. Only the server base reads a system property at call time, and
 * only getCountryFlag needs a Context, because it loads a resource.
 */
package com.syrivan.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.peacesoft.syrivan.R;

public final class AppConstants {

    /**
     * Both URL getters return the same base, ending in "/" so relative paths can be appended
     * directly. The system property syrivan.server.url points them at another server.
     */
    public static String getServerUrl()
    {
        return System.getProperty("syrivan.server.url", "https://services.courier.example/");
    }

    public static String getApiUrl(){
        return System.getProperty("syrivan.server.url", "https://services.courier.example/");
    }

    /**
     * Returns a fixed lowercase code that does not follow the device locale; getCountryCode below
     * works the same way.
     */
    public static String getLanguageCode(){
        return "vi";
    }

    public static String getCountryCode(){
        return "vn";
    }
    public static String getCountryName(){
        return "Việt Nam";
    }
    public static String getCurrencySymbol(){
        return "đ";
    }

    public static String getCurrencyCode(){
        return "VND";
    }
    /**
     * Resolves the flag through the given context's resources, so the context must be non-null; a
     * null one throws NullPointerException.
     */
    public static Drawable getCountryFlag(Context context){
        return context.getResources().getDrawable(R.drawable.flag_vn);
    }

    /**
     * Returns a fixed literal with no lookup or build setting involved; getApiKey below does the
     * same.
     */
    public static String getSdkVersion(){
        return "android_sdk-YOUR_API_KEY";
    }
    public static String getApiKey()
    {
        return "YOUR_APP_ID";
    }

    public static String PREF_NAME = "syrivan_data";

    public static String KEY_REG_ID = "reg_id";

    /**
     * Unlike the key strings around them, these two ids are final and cannot be reassigned.
     */
    public static final int DOMESTIC_COUNTRY_ID = 237;
    public static final int DOMESTIC_PHONE_CODE = 84;


    /*
    * Notification data keys
    * */
    public static String KEY_URL = "url";
    public static String KEY_TRACKING_CODE = "tracking_code";
    public static String KEY_NEWS = "news";
    public static String KEY_ORDER_PROCESS = "order_process";
    public static String KEY_MESSAGE = "message";
    public static String KEY_ACTION = "action";
    public static String KEY_NOTIFICATION_CLASS = "notification_class";

    /*
    * Information User
    * */
    public static String KEY_USER_ID = "UserId";
    public static String KEY_EMAIL = "Email";
    public static String KEY_FULL_NAME = "FullName";
    public static String KEY_PHONE_NUMBER = "PhoneNumber";
    public static String KEY_FIRST_ORDER_TIME = "FirstOrderTime";
    public static String KEY_ACCESS_TOKEN = "AccessToken";
    public static String KEY_BANK_CASH_IN = "BankCashIn";
    public static String KEY_SHARE_DISCOUNT = "ShareDiscount";
    public static String KEY_HOTLINE = "Hotline";
    public static String KEY_LAYERS_SECURITY = "LayersSecurity";
    public static String KEY_REFER_CODE = "ReferCode";

    /* Country Config for app */
    public static final String COUNTRY_CODE = "vn";
    public static final String COUNTRY_NAME = "Việt Nam";
    public static final String CURRENCY_SYMBOL = "đ";
    public static String PAYMENT_GATEWAY_URL = "https://alepay.vn/";
    public static String MERCHANT_CODE = "IV_PLACEHOLDER16";
    public static final String NGANLUONG_URL = "https://www.nganluong.vn/";
}

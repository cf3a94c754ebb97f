/*
 * Holds the app's server addresses and a set of per-user values kept in private preferences. Web
 * URLs are built by appending fixed paths to baseUrl, once at class load and again whenever
 * setBaseUrl runs, so baseUrl should change only through that method. The two API URLs used by
 * AsyncRequestProtocol are fixed strings, while three helper methods build URLs from a value read
 * from the common preferences. The remaining accessors read and write values in the "HelloMobile"
 * preferences through PreferenceUtils, and do nothing when given a null context.
 */
package com.ixladex.hellomobile.f;

import android.content.Context;

import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.util.Logger;
import com.ixladex.hellomobile.util.PreferenceUtils;

public class UrlConfig {

   /**
    * This is only the starting value; the derived Url fields below copy baseUrl at the moment they
    * are computed, so assigning baseUrl directly leaves them unchanged.
    */
   public static String baseUrl = "http://mobile.cableservice.example";
    /**
     * Appended to both API URLs and to the auto-update path, so each carries a query string;
     * HttpRequester.requestUrl therefore sends them as POSTs with that query as the form body.
     */
    public static String versionParam = "version=1.3.19&versionCode=1319";
    /**
     * Used by AsyncRequestProtocol.execute when DeviceUtils.isStaging() is false; the next field
     * is used otherwise.
     */
    public static String baseUrlApi = "https://mobile.tvservice.example/app_new/baseUrl.asp?os=android&" + versionParam;     //운영
    public static String stgBaseUrlApi = "https://mobile-stg.tvservice.example/app_new/baseUrl.asp?os=android&" + versionParam;     //개발
    /**
     * Package-private and read only by getChkDateUrl, which prefixes it with the stored preference
     * value rather than baseUrl.
     */
    static String chkDatePath = "/embed_mobile_2017/config/GetChkDate.asp";

    /**
     * This path, loginPath, widgetConfigPath and privacyPath have no derived URL field in this
     * class, so setBaseUrl does not combine them with baseUrl.
     */
    public static String loadingImagePath = "/embed_mobile_2017/images/loading/android";
    public static String autoUpdatePath = "/embed_mobile_2017/helloMobile/auto_update.asp?os=android&" + versionParam;
    public static String appMainPath = "/embed_mobile_2017/helloMobile/app_main.asp";
    public static String myHelloMenuPath = "/embed_mobile_2017/helloMobile/myhello_menu.asp";
    public static String csMainPath = "/embed_mobile_2017/helloMobile/cs_main.asp";
    public static String appConfigPath = "/embed_mobile_2017/helloMobile/app_config.asp";
    public static String loginPath = "/embed_mobile_2017/account/app_login.asp";
    public static String widgetConfigProcPath = "/embed_mobile_2017/helloMobile/app_config_widget_proc.asp";
    public static String widgetConfigPath = "/embed_mobile_2017/helloMobile/app_config_widget.asp";
    public static String chatbotPath = "/embed_mobile_2017/api/chatbot.asp";
    public static String pririraAgreePath = "/embed_mobile_2017/auth/pririra_agree.asp";
    public static String privacyPath = "/embed_mobile_2017/auth/pirvate.asp";

    /**
     * Computed from the default baseUrl at class load; setBaseUrl repeats these same
     * concatenations.
     */
    public static String autoUpdateUrl = baseUrl + autoUpdatePath;
    public static String appMainUrl = baseUrl + appMainPath;
    public static String myHelloMenuUrl = baseUrl + myHelloMenuPath;
    public static String csMainUrl = baseUrl + csMainPath;
    public static String appConfigUrl = baseUrl + appConfigPath;
    public static String widgetConfigProcUrl = baseUrl + widgetConfigProcPath;
    public static String chatbotUrl = baseUrl + chatbotPath;
    public static String pririraAgreeUrl = baseUrl + pririraAgreePath;

    /**
     * Returns an empty string when the common preferences hold no value, or an empty one, for the
     * lookup, so callers can test for that instead of receiving a bare path.
     */
    public static String getInquiryRealuseApiUrl() {

        // Uses the no-argument CommonPrefs getter, which falls back to CJApplication.getInstance()
        // while the store is not yet cached.
        if (CommonPrefs.getPreferences().getString("","").equalsIgnoreCase("")) return "";

        String apiUrl = CommonPrefs.getPreferences().getString("","") + "/embed_mobile_2017/api/inquiry_realuse_api.asp";
        return apiUrl;
    }

    public static String getTokenWidgetApiUrl(){

        // Logs the stored prefix, then applies the same empty check as getInquiryRealuseApiUrl.
        Logger.info("SPManager.BASE_URL ",CommonPrefs.getPreferences().getString("",""));

        if (CommonPrefs.getPreferences().getString("","").equalsIgnoreCase("")) return "";

        String apiUrl = CommonPrefs.getPreferences().getString("","") + "/app_new/token_widget_api.asp";

        return apiUrl;
    }

    /**
     * Unlike the two methods above, this one has no empty check, so with nothing stored the result
     * is chkDatePath alone.
     */
    public static String getChkDateUrl() {
        return CommonPrefs.getPreferences().getString("","") + chkDatePath;
    }

    /**
     * Each accessor first points PreferenceUtils at the "HelloMobile" store, so the read or write
     * lands there whatever store another caller chose before; with a null context nothing is
     * touched and getters return an empty string.
     */
    public static String getToken(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("token", "", false);
        }
        return savedData;
    }

    /**
     * A null token is stored as an empty string, so getToken returns the same thing for a cleared
     * token as for one never set.
     */
    public static void setToken(Context context, String token) {
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            PreferenceUtils.putString("token", (token == null) ? "" : token, false);
        }
    }

    public static String getPasswd(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("passwd", "", false);
        }
        return savedData;
    }

    /**
     * Same null handling as setToken; the value is written as given, under the "passwd" key.
     */
    public static void setPasswd(Context context, String passwd) {
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            PreferenceUtils.putString("passwd", (passwd == null) ? "" : passwd, false);
        }
    }

    public static String getPasswdSha(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("passwdsha", "", false);
        }
        return savedData;
    }

    public static void setPasswdSha(Context context, String passwdsha) {
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            PreferenceUtils.putString("passwdsha", (passwdsha == null) ? "" : passwdsha, false);
        }
    }

    public static String getUserEncIdBackup(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("USER_ENC_ID_BACKUP", "", false);
        }
        return savedData;
    }

    public static void setUserEncIdBackup(Context context, String userEncId) {
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            PreferenceUtils.putString("USER_ENC_ID_BACKUP", (userEncId == null) ? "" : userEncId, false);
        }
    }

    public static String getUserCustIdBackup(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("USER_CUST_ID_BACKUP", "", false);
        }
        return savedData;
    }

    /**
     * Stores the flag through putBoolean in the same store; with a null context the call does
     * nothing.
     */
    public static void setAutoLoginStatus(Context context, boolean isChecked) {
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            PreferenceUtils.putBoolean("AUTO_LOGIN_STATUS", isChecked);
        }
    }

    public static String getUserAgreements(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("USER_AGREEMENTS", "", false);
        }
        return savedData;
    }

    public static void setUserAgreements(Context context, String userAgreements) {
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            PreferenceUtils.putString("USER_AGREEMENTS", (userAgreements == null) ? "" : userAgreements, false);
        }
    }

    public static String getChiperEnsKey(Context context) {
        String savedData = "";
        if (context != null) {
            PreferenceUtils.setPreferences(context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE));
            savedData = PreferenceUtils.getString("CHIPER_ENSKEY", "", false);
        }
        return savedData;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
        Logger.info("baseUrl : " , baseUrl);
        autoUpdateUrl = UrlConfig.baseUrl + autoUpdatePath;
        appMainUrl = UrlConfig.baseUrl + appMainPath;
        myHelloMenuUrl = UrlConfig.baseUrl + myHelloMenuPath;
        csMainUrl = UrlConfig.baseUrl + csMainPath;
        appConfigUrl = UrlConfig.baseUrl + appConfigPath;
        widgetConfigProcUrl = UrlConfig.baseUrl + widgetConfigProcPath;
        chatbotUrl = UrlConfig.baseUrl + chatbotPath;
        pririraAgreeUrl = UrlConfig.baseUrl + pririraAgreePath;
    }
}

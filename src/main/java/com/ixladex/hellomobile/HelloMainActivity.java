/*
 * Hosts the app's main screen in a WebView whose pages drive native behaviour through JavaScript
 * alerts, link interception and one JavaScript bridge. Alert messages with known prefixes store or
 * clear login fields through UrlConfig, change home-widget settings and the refresh alarm, switch
 * the gnbWidget tab or start the agreement and overlay-permission flow. Every entry through
 * onCreate or onNewIntent reads two widget flags from the intent and calls checkAutoLogin, which
 * consumes them and loads the update-check URL. Widget changes reach HomeWidget_2x1 and
 * HomeWidget_4x1 as broadcasts, and a repeating alarm refreshes HomeWidget_2x1 at the chosen
 * interval.
 */
package com.ixladex.hellomobile;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pririra.launcher.PririraConstants;
import com.pririra.launcher.LauncherLinker;
import com.ixladex.hellomobile.common.AppConfig;
import com.ixladex.hellomobile.common.BaseActivity;
import com.ixladex.hellomobile.common.CJApplication;
import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.HelloPrefs;
import com.ixladex.hellomobile.util.Logger;
import com.ixladex.hellomobile.util.PreferenceUtils;
import com.ixladex.hellomobile.util.StringUtils;
import com.ixladex.hellomobile.widget.HomeWidgetHelper;
import com.ixladex.hellomobile.widget.HomeWidget_2x1;
import com.ixladex.hellomobile.widget.HomeWidget_4x1;
import com.ixladex.hellomobile.widget.Widget_GNB;

/**
 * Also the click listener for the gnbWidget buttons, which onCreate wires to it through
 * setParentOnclickListener.
 */
public class HelloMainActivity extends BaseActivity implements View.OnClickListener{
    private static final String logTag = HelloMainActivity.class.getSimpleName();

    /**
     * The single main WebView; onCreate must assign it before initWebView or checkAutoLogin run,
     * since both use it at once.
     */
    private WebView webView;
    private Widget_GNB gnbWidget;
    /**
     * Set to this activity in onCreate; the WebView clients, dialogs and broadcasts read it, so it
     * is null until onCreate has run.
     */
    private Context context;
    /**
     * Overlay-permission state read from Settings.canDrawOverlays in onCreate on API 23 and above,
     * then flipped by the app-ops watcher on API 26 and 27; isOverlayPermitted relies on it only
     * on those two levels.
     */
    boolean overlayPermitted;

    /**
     * Treats null and the empty string alike; a string of spaces counts as not blank.
     */
    private boolean isBlank(String value) {
        if (value == null || value.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles new-window requests from the main WebView and reads its alert() messages as
     * commands. Messages are matched by prefix in a fixed order, and a recognised command confirms
     * the JsResult itself and returns true, so no alert dialog appears.
     */
    class MainChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {

            // The new window gets its own WebView built on the activity context and is handed back
            // through the transport in resultMsg; it is not added to any layout here, and it
            // reuses the opener's WebViewClient so its links follow the same rules.
            WebView newWebView = new WebView(context);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            // sendToTarget must follow setWebView so the opener receives the window it asked for;
            // returning true reports that a window was created.
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(view.getWebViewClient());

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Once the activity is finishing, messages are only logged and true is returned, so no
            // dialog shows and no command runs.
            if (isFinishing()) {
                Logger.verbose( "onJsAlert isFinishing!!: msg-> " + message +", url: "+url);
                return true;
            } else {
                Logger.verbose( "onJsAlert : msg-> " + message +", url: "+url);
            }

            // The text after the 10-character prefix is the flag: Y finishes the activity and then
            // confirms, N only confirms, and any other value returns true without calling confirm.
            if (message.startsWith( "APPUPDATE:")) {
                String appupdate = message.substring(10);

                if (appupdate.equals("Y")) {
                    finish();
                } else if (appupdate.equals("N")) {
                } else {
                    return true;
                }

                result.confirm();
                return true;
            } else if (message.startsWith("WidgetSetting:")) {
                // Fields are separated by five '|' characters
                String widgetSet = message.substring(14);
                // Example: "WidgetSetting:2|||||5|||||80" leaves "2|||||5|||||80" after the
                // 14-character prefix and splits into interval 2, colour 5 and alpha 80.
                String[] arr_widgetSet = widgetSet.split("\\|\\|\\|\\|\\|");
                Logger.verbose( "WidgetSetting: updateInterval : " + arr_widgetSet[0]
                        + ", backColor: " + arr_widgetSet[1]
                        + ", alpha: " + arr_widgetSet[2]
                );
                // All three fields must parse as integers; if any fails, the exception is printed
                // and control falls through to super.onJsAlert, so the default alert shows the raw
                // message.
                try {
                    int update_interval = Integer.valueOf(arr_widgetSet[0]);
                    int back_color = Integer.valueOf(arr_widgetSet[1]);
                    int alpha_percent = Integer.valueOf(arr_widgetSet[2]);
                    updateWidgetSettings(back_color, alpha_percent, update_interval);
                    result.confirm();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message.startsWith( "AUTOLOGIN:")) {
                Logger.verbose("onJsAlert : AUTOLOGIN");
                // After the 10-character prefix the fields, split on five '|' characters, are the
                // encrypted id, the password value, the token and an optional fourth SHA value,
                // stored in that order through UrlConfig with the auto-login flag set to true.
                String autoLogin = message.substring(10);
                String arr_autoLogin[] = autoLogin.split("\\|\\|\\|\\|\\|");

                Logger.info( "AUTOLOGIN EncId: " + arr_autoLogin[0]);

                UrlConfig.setAutoLoginStatus(context, true);
                UrlConfig.setUserEncIdBackup(context, arr_autoLogin[0]);
                UrlConfig.setPasswd(context, arr_autoLogin[1]);
                UrlConfig.setToken(context, arr_autoLogin[2]);
                if (arr_autoLogin.length >= 4) {
                    UrlConfig.setPasswdSha(context, arr_autoLogin[3]);
                }
                // After storing, the widgets are told to refresh and the id is posted to the
                // widget configuration URL, where any WidgetSetting alert in the reply is applied
                // through WidgetSettingChromeClient.
                sendWidgetUpdate();
                postUserIdSettings(arr_autoLogin[0]);
                result.confirm();
                return true;
            } else if (message.startsWith( "LOGIN:")) {
                Logger.verbose("onJsAlert : " +
                        "LOGIN");
                // Same field layout as AUTOLOGIN after the 6-character prefix, but the auto-login
                // flag is stored as false; the colon in the prefix keeps LOGINFAIL messages out of
                // this branch.
                String userIds = message.substring(6);
                String arr_user_ids[] = userIds.split("\\|\\|\\|\\|\\|");

                Logger.info( "LOGIN EncId: " + arr_user_ids[0]);

                UrlConfig.setAutoLoginStatus(context, false);
                UrlConfig.setUserEncIdBackup(context, arr_user_ids[0]);
                UrlConfig.setPasswd(context, arr_user_ids[1]);
                UrlConfig.setToken(context, arr_user_ids[2]);
                if (arr_user_ids.length >= 4) {
                    UrlConfig.setPasswdSha(context, arr_user_ids[3]);
                }
                sendWidgetUpdate();
                postUserIdSettings(arr_user_ids[0]);
                result.confirm();
                return true;
            } else if (message.startsWith( "LOGOUT:")) {
                Logger.verbose("onJsAlert : LOGOUT");

                // Blanks every stored credential field, the product_sn and widget_usage_info
                // preferences, passes null to CJApplication.handleJson and then forces a widget
                // update, the same clearing checkAutoLogin does when auto-login is off.
                UrlConfig.setAutoLoginStatus(context, false);
                UrlConfig.setUserEncIdBackup(context, "");
                UrlConfig.setPasswd(context, "");
                UrlConfig.setToken(context, "");
                UrlConfig.setPasswdSha(context, "");

                HelloPrefs.putString("product_sn", "");
                HelloPrefs.putString("widget_usage_info", "");
                CJApplication.getInstance().handleJson(null);
                sendWidgetUpdate();
                result.confirm();
                return true;
            } else if (message.startsWith("TabMenu:")) {

                // Example: "TabMenu:3" selects tab 3 through selectGnbTab; a non-numeric value is
                // printed and ignored, and the alert is confirmed either way.
                String tabMenu = message.substring(8);
                try {
                    int tapVal = Integer.parseInt(tabMenu);
                    selectGnbTab(tapVal);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.confirm();
                return true;
            } else if (message.startsWith("LOGINFAIL")) {
                // A failed login runs checkAutoLogin with bNeedExit true: when auto-login is off
                // it clears stored credentials and skips loading the check URL, otherwise it
                // reloads the check with the stored values.
                checkAutoLogin(true);
                result.confirm();
                return true;
            } else if (message.startsWith("AgreeMents:Y")) {
                // The dialog's answer decides the next step: agreeing to both permission and
                // overlays opens the system overlay settings with request code 101, handled in
                // onActivityResult; agreeing without overlays reloads the config page with the
                // current agreements; declining does nothing.
                showAgreementDialog(new AgreementCallback() {
                    @Override
                    public void onResult(boolean isAgreePermission, boolean isAgreeDrawOverlays) {
                        if (isAgreePermission) {
                            if (isAgreeDrawOverlays) {
                                runOnUiThread( new Runnable() {
                                    public void run() {
                                        // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API
                                        // 23, so older devices skip the settings screen.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                            startActivityForResult(intent, 101);
                                        }
                                    }
                                });
                            } else {
                                String url = UrlConfig.appConfigUrl + "?Agreements=" + UrlConfig.getUserAgreements(context) + "&" + UrlConfig.versionParam;
                                webView.loadUrl( url);
                            }
                        }
                    }

                });
                result.confirm();
                return true;
            }

            // Unrecognised messages, and WidgetSetting messages that failed to parse, get the
            // platform's default alert handling.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
    }

    /**
     * Chrome client for the WebView created in postUserIdSettings. It applies a WidgetSetting
     * alert the same way MainChromeClient does but silently drops parse errors, and it confirms
     * every alert so none is ever shown.
     */
    class WidgetSettingChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.verbose("Widget onJsAlert : " + message);
            if (message.startsWith("WidgetSetting:")) {
                String[] arr_widgetSet = message.substring(14).split("\\|\\|\\|\\|\\|");
                Logger.verbose("WidgetSetting: updateInterval : " + arr_widgetSet[0]
                        + ", backColor: " + arr_widgetSet[1]
                        + ", alpha: " + arr_widgetSet[2]
                );
                try {
                    int update_interval = Integer.valueOf(arr_widgetSet[0]);
                    int back_color = Integer.valueOf(arr_widgetSet[1]);
                    int alpha_percent = Integer.valueOf(arr_widgetSet[2]);
                    updateWidgetSettings(back_color, alpha_percent, update_interval);
                } catch (Exception e) {
                }
            }
            result.confirm();
            return true;
        }
    }

    /**
     * Only values 1 to 5 change the selection, each mapping to the same index; any other value
     * returns without touching gnbWidget.
     */
    private void selectGnbTab(int tapVal) {
        int gnbTabIdx = 1;
        switch (tapVal) {
            case 1:
                gnbTabIdx = 1;
                break;
            case 2:
                gnbTabIdx = 2;
                break;
            case 3:
                gnbTabIdx = 3;
                break;
            case 4:
                gnbTabIdx = 4;
                break;
            case 5:
                gnbTabIdx = 5;
                break;
            default:
                return;
        }

        gnbWidget.updateSelection(gnbTabIdx, this);
    }

    /**
     * Intercepts navigation in the main WebView on API 21 and above, where the WebResourceRequest
     * overload is the one called.
     */
    class MainWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Logger.debug("shouldOverrideUrlLoading : " + request.getUrl());
            // A store link whose id query value equals this app's package name is opened with
            // ACTION_VIEW and the activity finishes; the method then still falls through to the
            // default handling, as it does for store links naming other packages.
            if (request.getUrl().toString().contains("https://play.google.com/store")) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(request.getUrl().toString());
                String id = sanitizer.getValue("id");
                if (context.getPackageName().equals(id)) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                    context.startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            } else if (request.getUrl().toString().startsWith("tel:")) {
                try {
                    // Example: "tel:0123" splits into "tel" and "0123"; a bare "tel:" yields one
                    // element, so reading index 1 throws and is caught. Either way true is
                    // returned, so the WebView never loads a tel: URL itself.
                    String[] arr_url = request.getUrl().toString().split(":");
                    Logger.debug("phone num: " + arr_url[1]);
                    String phone_num = arr_url[1];
                    if (phone_num != null && !phone_num.isEmpty()) {
                        showCallConfirmDialog(request.getUrl().toString());
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return true;
            } else if (request.getUrl().toString().startsWith("hellomobile://")) {
                Logger.info( "hellomobile -> " + request.getUrl().toString());
                try {
                    int startOfUrl = request.getUrl().toString().indexOf("weboutlink=");
                    String line = request.getUrl().toString().substring(startOfUrl);
                    line = line.substring(11);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(line));
                    context.startActivity(intent);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                return true;
            } else {
                // Only an exact match on appConfigUrl is rewritten with the agreements and version
                // parameters; the rewritten URL no longer matches exactly, so its own load is not
                // intercepted again.
                if(request.getUrl().toString().equals(UrlConfig.appConfigUrl)){
                    view.loadUrl(request.getUrl().toString() + "?Agreements=" + UrlConfig.getUserAgreements(context) + "&" + UrlConfig.versionParam);
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug( "onPageStarted : " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug( "onPageFinished : " + url);

            // Cookies are written to storage after every page so they outlast the process;
            // CookieSyncManager is used below API 21 and CookieManager.flush from API 21.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }

    }

    /**
     * Asks before dialing; the confirm button sends ACTION_DIAL with the original tel: URI, which
     * opens the dialer with the number filled in rather than placing the call.
     */
    private void showCallConfirmDialog(String in_uri){

        final String uri = in_uri;
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("고객센터 전화연결");
        ad.setMessage("바로 전화연결을 하시겠습니까?");
        ad.setPositiveButton("확인", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                HelloMainActivity.this.overridePendingTransition(0, 0);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        ad.setNegativeButton("취소", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.show();
    }

    /**
     * One-shot flags read from the launching intent in onCreate and onNewIntent; checkAutoLogin
     * turns them into Y or N query values and resets both to false, so each widget request is
     * reported only once.
     */
    private boolean m_widgetcfg = false;
    private boolean m_widgetlogin = false;
    /**
     * Builds and loads the update-check URL, or clears login state when auto-login is off.
     * bNeedExit true skips loading when the credentials have just been cleared.
     */
    private void checkAutoLogin(boolean bNeedExit){

        Logger.debug("Check Auto Update!!!");
        boolean bAutoLogin = PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", false);

        String strWidgetFlag = "";
        if(m_widgetcfg) {
            strWidgetFlag = "Y";
        }  else {
            strWidgetFlag = "N";
        }
        m_widgetcfg = false;

        String strWidgetLoginFlag = "";
        // A widget-login request wipes the stored credentials and forces bAutoLogin false, so the
        // check runs through the not-logged-in branch without user fields.
        if(m_widgetlogin){
            strWidgetLoginFlag = "Y";
            UrlConfig.setAutoLoginStatus(context, false);
            UrlConfig.setUserEncIdBackup(context, "");
            UrlConfig.setPasswd(context, "");
            UrlConfig.setToken(context, "");
            UrlConfig.setPasswdSha(context, "");
            bAutoLogin = false;
        } else {
            strWidgetLoginFlag = "N";
        }
        m_widgetlogin = false;

        String checkUpdate = "";
        String user_id = "";
        String autologin = "";
        if(bAutoLogin) {
            String userIds = "";
            String autologinShaCode;
            // AppConfig.m_bUseNewLoginEncodingType picks the encrypted id backup instead of the
            // cust id backup; the password and SHA values come from the same getters in both
            // cases.
            if (AppConfig.m_bUseNewLoginEncodingType) {
                userIds = UrlConfig.getUserEncIdBackup(this);
                autologin = UrlConfig.getPasswd(this);
                autologinShaCode = UrlConfig.getPasswdSha(this);
                Logger.debug(toString(), "autoLogin(m_bUseNewLoginEncodingType) : USERID=" + userIds);
            } else {
                userIds = UrlConfig.getUserCustIdBackup(this);
                autologin = UrlConfig.getPasswd(this);
                autologinShaCode = UrlConfig.getPasswdSha(this);
                Logger.debug(toString(), "autoLogin : USERID=" + userIds);
            }

            if (isBlank(userIds))
                userIds = "";
            if (isBlank(autologin))
                autologin = "";

            user_id = userIds;

            // A stored SHA value takes priority over the password value. Example: id U with SHA S
            // and both widget flags off gives autoUpdateUrl +
            // "&USERID=U&USERSHAPWD=S&WIDGETCONFIG=N&WIDGETLOGIN=N"; parameters are joined with
            // '&', so autoUpdateUrl is expected to already carry a query string.
            if(autologinShaCode.length() > 0) {
                checkUpdate = UrlConfig.autoUpdateUrl + "&USERID=" + userIds + "&USERSHAPWD=" + autologinShaCode;
            } else {
                checkUpdate = UrlConfig.autoUpdateUrl + "&USERID=" + userIds + "&USERENPWD=" + autologin;
            }
            checkUpdate += "&WIDGETCONFIG=" + strWidgetFlag + "&WIDGETLOGIN=" + strWidgetLoginFlag;
        } else {
            UrlConfig.setAutoLoginStatus(context, false);
            UrlConfig.setUserEncIdBackup(context, "");
            UrlConfig.setPasswd(context, "");
            UrlConfig.setToken(context, "");
            UrlConfig.setPasswdSha(context, "");
            HelloPrefs.putString("product_sn", "");
            HelloPrefs.putString("widget_usage_info", "");
            CJApplication.getInstance().handleJson(null);
            sendWidgetUpdate();
            // Clearing and the widget update happen before this check, so bNeedExit only decides
            // whether the check URL, without user fields, is still loaded.
            if(bNeedExit)
                return;
            checkUpdate = UrlConfig.autoUpdateUrl + "&WIDGETCONFIG=" + strWidgetFlag + "&WIDGETLOGIN=" + strWidgetLoginFlag;
        }
        Logger.debug("KKC","USERID = " + user_id);

        webView.loadUrl(checkUpdate);
    }


    /**
     * Settings are saved before the alarm changes and before the force-redraw broadcasts, so the
     * widgets read the new values. Interval 0 cancels the refresh alarm, a negative interval is
     * only logged and leaves any existing alarm in place, and a positive one replaces it.
     */
    private void updateWidgetSettings(int back_color, int alpha_percent, int update_interval)
    {
        saveWidgetSettings(update_interval, back_color, alpha_percent);

        if(update_interval == 0) {
            releaseAlarm(this.getApplicationContext());
        } else if (update_interval < 0) {
            Logger.info("updateInterval Time Less than 0!!!");
        } else {
            releaseAlarm(this.getApplicationContext());
            setAlarm(this.getApplicationContext(), update_interval);
        }

        Intent intent = new Intent( this.context, HomeWidget_2x1.class );
        intent.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
        this.getApplicationContext().sendBroadcast(intent);

        intent = new Intent( this.context, HomeWidget_4x1.class );
        intent.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
        this.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Posts the user id with the stored widget settings, each defaulting to "0", as a form body
     * such as "userID=U&refresh=2&color=5&alpha=80". The WebView is local and not added to any
     * layout; its WidgetSettingChromeClient applies any WidgetSetting alert the reply raises.
     */
    private void postUserIdSettings(String userId) {
        String updateInterval = HelloPrefs.getString("update_interval", "0");
        String backColor = HelloPrefs.getString("back_color", "0");
        String alphaPercent = HelloPrefs.getString("alpha_percent", "0");
        String postData = "userID=" + userId;
        postData = postData + "&refresh=" + updateInterval;
        postData = postData + "&color=" + backColor;
        postData = postData + "&alpha=" + alphaPercent;

        WebView postView = new WebView(this);
        postView.getSettings().setJavaScriptEnabled(true);
        postView.setWebChromeClient(new WidgetSettingChromeClient());
        postView.postUrl(UrlConfig.widgetConfigProcUrl, postData.getBytes());
    }

    /**
     * Stores all three values as strings under update_interval, back_color and alpha_percent, the
     * keys postUserIdSettings reads back.
     */
    public void saveWidgetSettings(int _updateInterval, int _backColor, int alphaPercent) {
        HelloPrefs.putString("update_interval", String.valueOf(_updateInterval));
        HelloPrefs.putString("back_color", String.valueOf(_backColor));
        HelloPrefs.putString("alpha_percent", String.valueOf(alphaPercent));
    }
    /**
     * Cancels the widget refresh alarm. The second lookup rebuilds the same action, component and
     * request code 12345 that setAlarm uses, and FLAG_NO_CREATE returns null when no such
     * broadcast PendingIntent exists, so only an existing one is cancelled.
     */
    private void releaseAlarm(Context context){
        Logger.debug(logTag, "releaseAlarm()");
        Intent intent = new Intent(context, HomeWidget_2x1.class);
        intent.setAction(HomeWidgetHelper.ACTION_REFRESH_ALARM);
        PendingIntent sender = PendingIntent.getActivity(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        sender.cancel();

        intent = new Intent(context, HomeWidget_2x1.class);
        intent.setAction(HomeWidgetHelper.ACTION_REFRESH_ALARM);
        sender = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_MUTABLE);

        if (sender == null) {
            Logger.info(logTag, "releaseAlarm -> No Alarm");
        } else {
            Logger.info(logTag, "releaseAlarm -> Alarm is Exist");
            alarmManager.cancel(sender);
            sender.cancel();
        }
    }

    /**
     * Schedules a repeating wake-up broadcast of ACTION_REFRESH_ALARM to HomeWidget_2x1. The
     * FLAG_NO_CREATE lookup only chooses the log line; FLAG_UPDATE_CURRENT below reuses or creates
     * the PendingIntent that releaseAlarm later finds and cancels.
     */
    private void setAlarm(Context context, long freq){
        Logger.debug(logTag, "setAlarm()");
        Intent intent = new Intent(context, HomeWidget_2x1.class);
        intent.setAction(HomeWidgetHelper.ACTION_REFRESH_ALARM);

        PendingIntent sender = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_MUTABLE);
        boolean bFirst = sender==null;
        if (bFirst){
            Logger.info(logTag, "setAlarm -> No Alarm");
        } else {
            Logger.info(logTag, "setAlarm -> Alarm is Exist");
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first fire is 5 seconds ahead in elapsed-realtime time. The period is freq times six
        // hours except for code 3: freq 1 gives 21,600,000 ms, 2 gives 43,200,000 ms and 3 gives
        // 86,400,000 ms.
        long firstTime = SystemClock.elapsedRealtime() + 5*1000;

        intent = new Intent(context, HomeWidget_2x1.class);
        intent.setAction(HomeWidgetHelper.ACTION_REFRESH_ALARM);
        sender = PendingIntent.getBroadcast(context, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        // freq is the update interval code: 1 = 6 hours, 2 = 12 hours, 3 = 24 hours
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, (freq == 3 ? 24L : freq * 6L) * 60L * 60L * 1000L, sender);
    }

    private class TelecomJsInterface {
        @JavascriptInterface
        public void setTelecomInfoProc(String phoneNum, String telecom) {

            // The phone number is only masked for the log line and is not stored; the telecom
            // value is committed synchronously to CommonPrefs under webview_telecom before the
            // widgets are told to update.
            String maskPhoneNum = StringUtils.mask(phoneNum);
            SharedPreferences prefs = CommonPrefs.getPreferences(HelloMainActivity.this);
            prefs.edit().putString("webview_telecom", telecom).commit();
            Logger.verbose("setTelecomInfoProc phoneNum: "+maskPhoneNum + ", telecom: " + telecom);

            sendWidgetUpdate();
        }

        @JavascriptInterface
        public void gotoMyHelloMain() {
        }
    }

    /**
     * Configures the main WebView once from onCreate, before any URL loads. History and the whole
     * cache are cleared on every activity creation, so each launch fetches page resources afresh.
     */
    private void initWebView() {

        webView.setVerticalScrollbarOverlay(true);
        webView.clearHistory();
        webView.clearCache(true);
        webView.setInitialScale(100);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Installing both clients and the bridge here puts every page in the main WebView through
        // MainChromeClient's alert commands and MainWebViewClient's link rules.
        webView.setWebChromeClient(new HelloMainActivity.MainChromeClient());
        webView.setWebViewClient(new HelloMainActivity.MainWebViewClient());
        webView.addJavascriptInterface(new TelecomJsInterface(), "telecomInfo");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        // Multiple-window support together with automatic window opening is what makes the WebView
        // call MainChromeClient.onCreateWindow when a page opens a new window.
        settings.setSupportMultipleWindows(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        // Cookie handling below Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        // Cookie handling on Lollipop and above
        else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            // From API 21 third-party cookies are also accepted for this WebView, and a secure
            // page may not load insecure resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    /**
     * Sends ACTION_FORCE_UPDATE to both widget providers as explicit broadcasts; called after
     * every login-state change, telecom update and back-key exit.
     */
    private void sendWidgetUpdate(){
        Log.d("j_widget====", "sendForceWidgetUpdate======== ");
        Intent intent = new Intent( this.context, HomeWidget_2x1.class );
        intent.setAction(HomeWidgetHelper.ACTION_FORCE_UPDATE);
        this.getApplicationContext().sendBroadcast(intent);

        intent = new Intent( this.context, HomeWidget_4x1.class );
        intent.setAction(HomeWidgetHelper.ACTION_FORCE_UPDATE);
        this.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Armed by the first back press at a root page and cleared 2000 ms later by a Handler
     * callback.
     */
    boolean m_bExitByBackKey = false;
    @Override
    public void onBackPressed() {
        String url = webView.getUrl();

        // Back navigates inside the WebView except on appMainUrl, myHelloMenuUrl, csMainUrl and
        // appConfigUrl, which count as roots. Example: a press at a root at t=0 shows the toast, a
        // second at t=1.5 s sends the kill broadcast, updates widgets and finishes, while one at
        // t=2.5 s only shows the toast again.
        if (webView.canGoBack() && !url.equals(UrlConfig.appMainUrl)
                && !url.equals(UrlConfig.myHelloMenuUrl)
                && !url.equals(UrlConfig.csMainUrl)
                && !url.equals(UrlConfig.appConfigUrl)) {
            webView.goBack();
        } else {
            if(m_bExitByBackKey){
                sendKillBroadcast();
                sendWidgetUpdate();
                finish();

            } else {
                m_bExitByBackKey = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_bExitByBackKey = false;
                    }
                }, 2000);

                Toast.makeText(context, getString(R.string.finish), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On API 26 it trusts the watcher-maintained flag alone; on API 27 Settings.canDrawOverlays is
     * used when it reports true and the flag otherwise; from API 23 it asks Settings directly;
     * below 23 it always returns true.
     */
    protected boolean isOverlayPermitted() {
        if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.O ) {
            return overlayPermitted;
        } else if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 ) {
            boolean canDrawOverlays = Settings.canDrawOverlays(this);
            return !canDrawOverlays ? overlayPermitted : canDrawOverlays;
        }
        else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this);
        }
        return true;
    }

    /**
     * CJApplication's initialized flag is set false here and true in onResume, so it follows this
     * activity's resumed state.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
        CJApplication.getInstance().setInitialized(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        CJApplication.getInstance().setInitialized(true);
    }

    /**
     * Each button returns early when its tab is already selected. Tabs 1, 2 and 4 load
     * myHelloMenuUrl, csMainUrl and the config page with agreements and version appended; tab 3
     * highlights itself and opens chatbotUrl in an external activity instead.
     */
    @Override
    public void onClick(View v){
        String url = "";
        switch(v.getId()) {
            case R.id.relative_btn_myhello: {
                Logger.info("Home GNB", "relative_btn_myhello");
                if (gnbWidget.getType() == 1) {
                    return;
                }

                gnbWidget.updateSelection(1, this);
                url = UrlConfig.myHelloMenuUrl;
                webView.loadUrl( url);
                break;
            }
            case R.id.relative_btn_customer: {
                Logger.info("Home GNB", "relative_btn_customer");
                if (gnbWidget.getType() == 2) {
                    return;
                }

                gnbWidget.updateSelection(2, this);
                url = UrlConfig.csMainUrl;
                webView.loadUrl( url);
                break;
            }
            case R.id.relative_btn_home: {
                if (gnbWidget.getType() == 3) {
                    return;
                }

                gnbWidget.updateSelection(3, this);
                url = UrlConfig.chatbotUrl;

                Intent externalIntent = new Intent(Intent.ACTION_VIEW);
                externalIntent.setData(Uri.parse(url));
                context.startActivity(externalIntent);

                break;

            }
            case R.id.relative_btn_setting: {
                Logger.info("Home GNB", "relative_btn_setting");
                if (gnbWidget.getType() == 4) {
                    return;
                }

                gnbWidget.updateSelection(4, this);
                String strAgrs = UrlConfig.getUserAgreements(this);
                url = UrlConfig.appConfigUrl + "?Agreements=" + strAgrs + "&" + UrlConfig.versionParam;
                webView.loadUrl( url);
                break;
            }
        }
    }

    /**
     * Order matters: views are looked up after setContentView, context is set before initWebView
     * because the clients use it, and the widget flags are read from the intent before
     * checkAutoLogin consumes them and loads the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello_main);

        this.context = this;
        webView = findViewById(R.id.web_screen);
        gnbWidget = findViewById(R.id.bottom_menu);
        gnbWidget.setParentOnclickListener(this);

        initWebView();

        m_widgetcfg = getIntent().getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, false);
        m_widgetlogin = getIntent().getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_LOGIN, false);
        checkAutoLogin(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayPermitted = Settings.canDrawOverlays(this);

            // On Android 8.0/8.1 the overlay permission state is tracked through app-ops changes
            if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 ) {
                AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // The watcher only hears that the SYSTEM_ALERT_WINDOW op changed, not its new
                // value, so each change for this package flips overlayPermitted from the value
                // read above.
                overlayWatcher = new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        if (getPackageName().equals(packageName) && AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
                            overlayPermitted = !overlayPermitted;
                        }
                    }
                };
                if ( aom != null ) {
                    aom.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, overlayWatcher);
                }
            }
        }

        // A no-op default for agreementCallback; onActivityResult replaces it for request 101 so
        // the agreement result reloads the config page.
        agreementCallback = new AgreementCallback() {
            @Override
            public void onResult(boolean isAgreePermission, boolean isAgreeDrawOverlays) {

            }
        };

        // An isOverLaySetting extra sends the user to the overlay settings with request code 100
        // when the permission is missing, or straight to showAgreeMessage when it is granted;
        // nothing happens below API 23.
        boolean isOverLaySetting = getIntent().getBooleanExtra("isOverLaySetting", false);
        if (isOverLaySetting) {
            runOnUiThread( new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(HelloMainActivity.this)) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 100);
                        } else {
                            showAgreeMessage();
                        }
                    }
                }
            });
        }

    }

    /**
     * A new intent to the running activity reruns the same widget-flag reading and update check as
     * onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        m_widgetcfg = intent.getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, false);
        m_widgetlogin = intent.getBooleanExtra(HomeWidgetHelper.KEY_CALL_WIDGET_LOGIN, false);
        checkAutoLogin(false);
    }

    /**
     * Kept so onDestroy can stop the same listener; it stays null on levels other than API 26 and
     * 27.
     */
    AppOpsManager.OnOpChangedListener overlayWatcher = null;

    /**
     * Requests 100 and 101 reopen the overlay settings until isOverlayPermitted reports true,
     * returning each time. Once permitted, 101 also swaps in a callback that reloads the config
     * page; both then create launcherLinker if needed, call initPririraSDK for the production
     * server and call showAgreeMessage. Other request codes return at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == 100 ) {
            if ( !isOverlayPermitted() ) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, requestCode);
                }
                return;
            }
            if (launcherLinker == null) {
                launcherLinker = new LauncherLinker(getApplicationContext());
            }
        }
        else if (requestCode == 101 ) {
            if ( !isOverlayPermitted() ) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, requestCode);
                }
                return;
            }

            agreementCallback = new AgreementCallback() {
                @Override
                public void onResult(boolean isAgreePermission, boolean isAgreeDrawOverlays) {
                    String urlStr = UrlConfig.appConfigUrl + "?Agreements=" + UrlConfig.getUserAgreements(context) + "&" + UrlConfig.versionParam;
                    webView.loadUrl( urlStr);
                }
            };

            if (launcherLinker == null) {
                launcherLinker = new LauncherLinker(getApplicationContext());
            }
        } else {
            return;
        }
        launcherLinker.initPririraSDK( "cjhellomobile", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
        showAgreeMessage();
    }

    /**
     * Stops the app-ops watcher registered in onCreate; overlayWatcher is null on levels other
     * than 26 and 27, so nothing is unregistered there.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager aom = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            if ( overlayWatcher != null ) {
                aom.stopWatchingMode(overlayWatcher);
            }
        }
    }
}

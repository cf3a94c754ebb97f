/*
 * Drives the home-screen usage widgets: broadcasts that arrive through onReceive and onUpdate
 * either redraw the widgets from stored data or start a two-step network fetch. updateWidget first
 * certifies the saved token with certifyToken. A reply with code "0" and a non-empty user id and
 * phone then chains into fetchUsage, whose JSON goes to the application and to preferences before
 * both widget sizes are told to redraw. The static HomeWidgetHelper.UPDATE_IN_PROGRESS flag is
 * shared by both widget classes and keeps a second request from starting while one is pending. A
 * repeating alarm sends ACTION_REDRAW_ALARM for periodic redraws, and subclasses supply the
 * layout-specific drawing.
 */
package com.ixladex.hellomobile.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import com.ixladex.hellomobile.LauncherActivity;
import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.common.CJApplication;
import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.common.EventCode;
import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.common.EventMessage;
import com.ixladex.hellomobile.common.ServiceParams;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.Base64Utils;
import com.ixladex.hellomobile.util.HelloPrefs;
import com.ixladex.hellomobile.util.Logger;
import com.ixladex.hellomobile.util.NetworkUtils;
import com.ixladex.hellomobile.util.PreferenceUtils;
import com.ixladex.hellomobile.util.TextCodec;
import com.ixladex.hellomobile.util.XmlBeanParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply two drawing hooks. redraw is reached only through refreshAll, when a refresh
 * click finds no token or auto-login. renderWidgets is reached through renderAll and updateWidget.
 */
public abstract class HomeWidgetBase extends AppWidgetProvider {

    /**
     * Refers to the concrete provider, so the callbacks can check with instanceof whether they run
     * for the 2x1 or the 4x1 widget.
     */
    protected final HomeWidgetBase widgetInstance = this;
    /**
     * The simple class name serves as the log tag and as the provider value put into the service
     * and alarm intents.
     */
    protected final String className = getClass().getSimpleName();
    /**
     * Set true only by a user refresh click in doRefresh, and reset to false at the start of
     * every onReceive. Alerts are shown only while it is true, so alarm and system updates stay
     * silent.
     */
    protected boolean refreshRequested = false;
    /**
     * Handles successful replies for both request kinds, keyed on msg.event. Token certification
     * can chain into the usage request. The usage reply forces a redraw of both widget sizes.
     */
    EventListener successCallback = new EventListener() {
        @Override
        public boolean onEvent(EventMessage msg) {

            Log.d(className, "IWiseCallback:m_iOK");

            // The flag must be cleared before the switch, because the token branch calls
            // requestData, which would skip the usage fetch while the flag is still set.
            HomeWidgetHelper.UPDATE_IN_PROGRESS = false;

            // 5000: usage request, 10000: token certification
            int event = (int) msg.event;
            switch (event) {
                case 5000: {
                    JSONObject json = (JSONObject) msg.secondaryEvent;
                    CJApplication.getInstance().handleJson(json);
                    Log.d(className, "PT_USAGE - FORCE_WIDGET_REDRAW");
                    Intent intent2x1 = new Intent(msg.context, HomeWidget_2x1.class);
                    intent2x1.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
                    msg.context.sendBroadcast(intent2x1);
                    Intent intent4x1 = new Intent(msg.context, HomeWidget_4x1.class);
                    intent4x1.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
                    msg.context.sendBroadcast(intent4x1);
                    // The notice alert is only shown for a user refresh, when the helper reports
                    // that a notice check is due and the application is not yet initialized.
                    if (HomeWidgetBase.this.refreshRequested && HomeWidgetHelper.needsNoticeCheck()) {
                        if (!CJApplication.getInstance().isInitialized()) {
                            HomeWidgetHelper.showNoticeAlert(msg.context);
                        } else {
                            Log.d(className, "getAppRunning:true");
                        }
                    }
                    break;
                }
                case 10000: {
                    // A success with E_SYSTEM_CHECK as payload only logs. It hands no result to
                    // the application and starts no fetch.
                    if (msg.payload == EventCode.E_SYSTEM_CHECK) {
                        Logger.info(className, "EventCode.E_SYSTEM_CHECK");
                    } else {
                        ServiceParams result = (ServiceParams) msg.secondaryEvent;
                        CJApplication.getInstance().handleResult(result);
                        if (result != null) {
                            String msgCode = result.getMsgCode();
                            String userId = result.getUserId();
                            String phone = result.getCpNo();
                            String telecom = result.getMnoBizCd();
                            String sv_acnt_num = result.getSvAcntNum();
                            // Only code "0" with a non-empty user id continues. The telecom value
                            // is saved for the web view, and the usage fetch starts only if a
                            // phone number is also present.
                            if (msgCode != null && msgCode.equalsIgnoreCase("0")) {
                                if (!TextUtils.isEmpty(userId)) {
                                    CommonPrefs.getPreferences(msg.context).edit().putString("webview_telecom", telecom).apply();
                                    if (!TextUtils.isEmpty(phone)) {
                                        HomeWidgetBase.this.requestData(msg.context, 5000, userId, phone, telecom, sv_acnt_num);
                                        // Returns before hideProgress, so the progress overlay
                                        // stays up until the usage callback finishes the chain.
                                        return false;
                                    }
                                }
                            } else if (msgCode != null && msgCode.equalsIgnoreCase("-2")) {
                                if (HomeWidgetBase.this.refreshRequested) {
                                    HomeWidgetHelper.showRenewTokenAlert(msg.context);
                                } else {
                                    // On a silent update the 2x1 provider asks the 4x1 provider to
                                    // redraw, so both sizes reflect the failed certification.
                                    if (HomeWidgetBase.this.widgetInstance instanceof HomeWidget_2x1) {
                                        Intent intent = new Intent(msg.context, HomeWidget_4x1.class);
                                        intent.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
                                        msg.context.sendBroadcast(intent);
                                    }
                                }
                            } else {
                                if (HomeWidgetBase.this.refreshRequested) {
                                    HomeWidgetHelper.showLoginAlert(msg.context);
                                } else {
                                    if (HomeWidgetBase.this.widgetInstance instanceof HomeWidget_2x1) {
                                        Intent intent = new Intent(msg.context, HomeWidget_4x1.class);
                                        intent.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
                                        msg.context.sendBroadcast(intent);
                                    }
                                }
                            }
                        } else {
                            // A null result only shows the login alert on a user refresh.
                            // Otherwise it falls through to hiding the progress.
                            if (HomeWidgetBase.this.refreshRequested) {
                                HomeWidgetHelper.showLoginAlert(msg.context);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return false;
                }
            }

            HomeWidgetBase.this.hideProgress(msg.context);
            return false;
        }
    };
    /**
     * Handles every failed reply. It alerts only on a user refresh, then redraws this widget, asks
     * the other widget size to redraw, clears the in-progress flag and hides the progress.
     */
    EventListener failureCallback = new EventListener() {
        @Override
        public boolean onEvent(EventMessage msg) {

            Log.d(className, "IWiseCallback:m_iFail");

            // Tags the Crashlytics key so the recorded error code says which widget size saw it.
            String widgetType = widgetInstance instanceof HomeWidget_2x1 ? "2x1" : "4x1";
            if (msg.payload == EventCode.E_SYSTEM_CHECK) {
                Logger.info(className, "EventCode.E_SYSTEM_CHECK");
            } else if (msg.payload == EventCode.E_NETWORK_TIMEOUT) {
                Logger.warn(className, "EventCode.E_NETWORK_TIMEOUT");
                Crashlytics.setString("EventCode", String.format("%s %s", widgetType, "EventCode.E_NETWORK_TIMEOUT"));
                if (HomeWidgetBase.this.refreshRequested) {
                    HomeWidgetHelper.showNetworkErrorAlert(msg.context);
                }
            } else if (msg.payload == EventCode.E_NETWORK_ERROR) {
                Logger.warn(className, "EventCode.E_NETWORK_ERROR");
                Crashlytics.setString("EventCode", String.format("%s %s", widgetType, "EventCode.E_NETWORK_ERROR"));
                if (HomeWidgetBase.this.refreshRequested) {
                    HomeWidgetHelper.showNetworkErrorAlert(msg.context);
                }
            } else if (msg.payload == EventCode.E_NETWORK_PROTOCOL_ERROR) {
                Logger.info(className, "EventCode.E_NETWORK_PROTOCOL_ERROR");
                Crashlytics.setString("EventCode", String.format("%s %s", widgetType, "EventCode.E_NETWORK_PROTOCOL_ERROR"));
                if (HomeWidgetBase.this.refreshRequested) {
                    HomeWidgetHelper.showNetworkErrorAlert(msg.context);
                }
            } else {
                // Payloads such as E_INVALID_DATA and E_INTERNAL_ERROR land here. Only a failed
                // token certification shows the login alert; a failed usage fetch shows nothing.
                int event = (int) msg.event;
                switch (event) {
                    case 10000: {
                        if (HomeWidgetBase.this.refreshRequested) {
                            HomeWidgetHelper.showLoginAlert(msg.context);
                        }
                        break;
                    }
                    default: {
                    }
                    break;
                }
            }

            // Redraws this provider from whatever data is already stored, since no new data
            // arrived.
            HomeWidgetBase.this.renderAll(msg.context);

            // Each size only pokes the other one. This widget was already rendered just above.
            if (HomeWidgetBase.this.widgetInstance instanceof HomeWidget_2x1) {
                Log.d(className, "WiseCallback:m_iFail - FORCE_WIDGET_REDRAW: 41");
                Intent intent4x1 = new Intent(msg.context, HomeWidget_4x1.class);
                intent4x1.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
                msg.context.sendBroadcast(intent4x1);
            } else if (HomeWidgetBase.this.widgetInstance instanceof HomeWidget_4x1) {
                Log.d(className, "WiseCallback:m_iFail - FORCE_WIDGET_REDRAW: 21");
                Intent intent2x1 = new Intent(msg.context, HomeWidget_2x1.class);
                intent2x1.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
                msg.context.sendBroadcast(intent2x1);
            }

            // Cleared after the redraw broadcasts, so later update requests are accepted again.
            HomeWidgetHelper.UPDATE_IN_PROGRESS = false;

            HomeWidgetBase.this.hideProgress(msg.context);
            return false;
        }
    };


    /**
     * Builds a new Volley queue on the application context on each call, so each request gets its
     * own queue.
     */
    public static RequestQueue getRequestQueue(Context context) {
        return Volley.newRequestQueue(context.getApplicationContext());
    }

    protected abstract void redraw(Context context, AppWidgetManager mgr, int[] appWidgetIds);

    protected abstract void renderWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    /**
     * Handles the refresh button. It needs a network connection, a token and auto-login, and it is
     * throttled to one refresh per minute. The actual fetch is delegated to JWidgetService instead
     * of requestData.
     */
    private void doRefresh(final Context context) {
        Log.d(className, "doRefresh()");

        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, "네트워크 연결을 확인해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                powerManager.isPowerSaveMode();
            }
        }

        // Set before any branch below, so alerts raised later by the callbacks during this
        // broadcast are shown.
        refreshRequested = true;

        String userToken = UrlConfig.getToken(context);

        boolean autoLoginChecked = PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", false);

        if (!TextUtils.isEmpty(userToken) && autoLoginChecked) {
            // The stored last-update time defaults to "0", so the first refresh is never
            // throttled.
            String lastUpdateTime = HelloPrefs.getString("widget_usage_last", "0");
            long curTime = System.currentTimeMillis();
            // Example: if the last update was at 1,000,000 ms and now is 1,030,000 ms, the limit
            // is 1,060,000 ms. Now is still below it, so the newest-data toast is shown instead of
            // a refresh.
            long lastTimeLong = Long.parseLong(lastUpdateTime) + 60000L;

            Log.d(className, "CurTime:" + curTime);
            Log.d(className, "LastTime:" + lastTimeLong);
            Log.d(className, "Time:" + (curTime - lastTimeLong));
            if (curTime < lastTimeLong) {
                hideProgress(context);
                Toast.makeText(context, context.getString(R.string.widget_alert_newest_data), Toast.LENGTH_SHORT).show();
            }
            else {
                // From Android O, background service starts need startForegroundService. Older
                // versions use a plain startService. Both pass this provider's simple class name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent i = new Intent(context, JWidgetService.class);
                    i.putExtra("KEY_WIDGET_PROVIDER", className);
                    context.startForegroundService(i);
                } else {
                    Intent i = new Intent(context, JWidgetService.class);
                    i.putExtra("KEY_WIDGET_PROVIDER", className);
                    context.startService(i);
                }
            }
        } else {
            // Without a token or auto-login, the login alert is shown and refreshAll draws the
            // widgets through the subclass redraw hook.
            HomeWidgetHelper.showLoginAlert(context);
            refreshAll(context);
        }

    }

    /**
     * Applies redraw to every instance of this provider class currently on the home screen.
     */
    protected void refreshAll(final Context context) {
        ComponentName thisWidget = new ComponentName(context, getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        redraw(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Starts one request by code: 5000 expects four strings (user id, phone, telecom, account
     * number) and 10000 expects the token. Any other code, a request already in progress, or no
     * network only hides the progress.
     */
    protected void requestData(Context context, int msgWhat, Object... param) {
        if (NetworkUtils.isConnected(context)) {
            if (!HomeWidgetHelper.UPDATE_IN_PROGRESS) {
                if (msgWhat == 5000) {
                    // The flag is set before the request is queued, so a second broadcast arriving
                    // meanwhile is turned away.
                    HomeWidgetHelper.UPDATE_IN_PROGRESS = true;
                    String userId = (String) param[0];
                    String userPhone = (String) param[1];
                    String userTelecom = (String) param[2];
                    String userSvAcntNum = (String) param[3];
                    fetchUsage(context, msgWhat, userId, userPhone, userTelecom, userSvAcntNum);
                    return;
                } else if (msgWhat == 10000) {
                    HomeWidgetHelper.UPDATE_IN_PROGRESS = true;
                    String userToken = (String) param[0];
                    certifyToken(context, msgWhat, userToken);
                    return;
                }
            }
        } else {
            // Without a network the flag is cleared, so the next connected attempt is not blocked
            // by a stale value.
            HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
        }
        hideProgress(context);
    }

    /**
     * Posts the token and reports through the shared callbacks. msg starts as S_SUCCESS with event
     * set to the request code, and the listeners overwrite the payload on failure.
     */
    public void certifyToken(final Context context,
                             final Object event, final String token) {
        final EventMessage msg = new EventMessage();
        msg.context = context;
        msg.event = event;
        msg.payload = EventCode.S_SUCCESS;

        String url = UrlConfig.getTokenWidgetApiUrl();
        Log.d("CLASS_NAME", "WidgetTokenCertifyVolley:" + url);
        // With no URL, the flag is cleared and the method returns without calling either callback
        // or hiding the progress.
        if (TextUtils.isEmpty(url)) {
            HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
        } else {

            Log.d("morgan", "http WidgetTokenCertifyVolley:");
            StringRequest volleyRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(className, "WidgetTokenCertifyVolley onResponse:");

                            // An empty body counts as a protocol error. Otherwise the body is
                            // decoded with TextCodec, then parsed as XML. A null parse result is
                            // reported as invalid data.
                            if (TextUtils.isEmpty(response) || response.length() <= 0) {
                                msg.payload = EventCode.E_NETWORK_PROTOCOL_ERROR;
                                failureCallback.onEvent(msg);
                            } else {
                                response = TextCodec.decode(response);
                                ServiceParams result = XmlBeanParser.parseXml(response, ServiceParams.class);

                                if (result == null) {
                                    msg.payload = EventCode.E_INVALID_DATA;
                                    failureCallback.onEvent(msg);
                                } else {
                                    msg.secondaryEvent = result;
                                    successCallback.onEvent(msg);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(className, "WidgetTokenCertifyVolley onErrorResponse:" + error.getMessage());
                    // Every Volley error, including timeouts, is reported as a protocol error.
                    // This means the failure callback's timeout branch is not reached from here.
                    msg.payload = EventCode.E_NETWORK_PROTOCOL_ERROR;
                    failureCallback.onEvent(msg);
                }
            }) {
                // The form body carries the token plus a fixed extra field. The log line masks the
                // token.
                @Override
                protected Map<String, String> getParams() {
                    Log.d(className, "getParams-token:" + (TextUtils.isEmpty(token) ? "" : "****"));
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("dummy", "dummy");
                    return params;
                }
            };

            Log.d(className, "WidgetTokenCertifyVolley Request:" + url);
            getRequestQueue(context).add(volleyRequest);
        }
    }

    /**
     * Posts the user details to the usage endpoint. The decoded JSON reply is stored and passed to
     * the success callback as msg.secondaryEvent.
     */
    public void fetchUsage(final Context context, final Object event,
                           final String userId,
                           final String userPhone,
                           final String userTelecom,
                           final String userSvAcntNum) {

        final EventMessage msg = new EventMessage();
        msg.context = context;
        msg.event = event;
        msg.payload = EventCode.S_SUCCESS;

        String url = UrlConfig.getInquiryRealuseApiUrl();

        if (TextUtils.isEmpty(url)) {
            HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
            // Unlike certifyToken, an empty URL here also hides the progress.
            hideProgress(msg.context);
        } else {

            Response.Listener<String> successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(className, "WidgetGetUsageVolley onResponse:");

                    // An undecodable body gives no strJson, which is reported as a protocol error
                    // below.
                    String strJson = TextCodec.decode(response);

                    // The stored usage is cleared before parsing. After a failed decode or parse,
                    // the preference stays empty rather than holding the old data.
                    HelloPrefs.putString("widget_usage_info", "");

                    if (TextUtils.isEmpty(strJson) || strJson.length() <= 0) {
                        msg.payload = EventCode.E_NETWORK_PROTOCOL_ERROR;
                        failureCallback.onEvent(msg);
                    } else {
                        try {
                            JSONObject json = new JSONObject(strJson);
                            // An empty object such as "{}" is not stored but still counts as
                            // success and triggers the redraw.
                            if (json.length() > 0) {
                                HelloPrefs.putString("widget_usage_info", Base64Utils.encode(json.toString()));
                            }
                            msg.secondaryEvent = json;
                            msg.payload = EventCode.S_SUCCESS;
                            successCallback.onEvent(msg);
                        } catch (JSONException e) {
                            msg.payload = EventCode.E_INTERNAL_ERROR;
                            failureCallback.onEvent(msg);
                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(className, "WidgetGetUsageVolley onErrorResponse:" + error.getMessage());
                    msg.payload = EventCode.E_NETWORK_PROTOCOL_ERROR;
                    failureCallback.onEvent(msg);
                }
            };

            StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, successListener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", userId);
                    // Phone, telecom and account number are sent Base64-encoded, while the user id
                    // goes as plain text.
                    params.put("tel", Base64Utils.encode(userPhone));
                    params.put("telecom", Base64Utils.encode(userTelecom));
                    // A null account number, or the literal text "null", is sent as an encoded
                    // empty string.
                    params.put("sv_acnt_num", Base64Utils.encode(userSvAcntNum == null || userSvAcntNum.equals("null") ? "" : userSvAcntNum));
                    params.put("version", "1.3.19");
                    params.put("versionCode", String.valueOf(1319));
                    return params;
                }
            };

            Log.d(className, "WidgetGetUsageVolley Request:" + url);
            getRequestQueue(context).add(volleyRequest);
        }
    }

    /**
     * Rebuilds the same component, action and request code that setRedrawAlarm uses. PendingIntent
     * matching ignores extras, so this finds that alarm's intent and cancels it in both
     * AlarmManager and the PendingIntent itself.
     */
    protected void cancelRedrawAlarm(Context context) {
        Intent alarmIntent = new Intent(context, getClass());
        alarmIntent.putExtra("CLASS_NAME", className);
        alarmIntent.setAction(HomeWidgetHelper.ACTION_REDRAW_ALARM);
        // The request code gives each widget class its own PendingIntent slot, so cancelling one
        // size's alarm leaves the other's in place.
        int requestCode = this instanceof HomeWidget_2x1 ? 21 : 41;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        }
    }

    /**
     * Schedules ACTION_REDRAW_ALARM back to this provider class. FLAG_UPDATE_CURRENT means calling
     * it again replaces the same alarm instead of adding a second one.
     */
    protected void setRedrawAlarm(Context context) {
        Log.d(className, "setRedrawAlarm");
        final int MINUTE = 60000;
        final long DELAY_TIME = MINUTE * 1;

        long firstTime = SystemClock.elapsedRealtime();
        firstTime += DELAY_TIME / 12; //5 * 1000

        Intent alarmIntent = new Intent(context, getClass());
        alarmIntent.putExtra("CLASS_NAME", className);
        alarmIntent.setAction(HomeWidgetHelper.ACTION_REDRAW_ALARM);
        int requestCode = this instanceof HomeWidget_2x1 ? 21 : 41;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // ELAPSED_REALTIME_WAKEUP fires on uptime and wakes the device. With DELAY_TIME at
            // 60000 ms, the first alarm comes after 5000 ms and then repeats every minute.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, DELAY_TIME, pendingIntent);
        }
    }

    /**
     * Applies updateWidget to every instance of this provider class.
     */
    protected void updateAll(final Context context) {
        ComponentName thisWidget = new ComponentName(context, getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        updateWidget(context, appWidgetManager, appWidgetIds);
    }

    /**
     * First draws from stored data, then, if a token and auto-login are present, starts the token
     * certification that may refresh the data.
     */
    protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(className, "updateWidget");

        renderWidgets(context, appWidgetManager, appWidgetIds);

        SharedPreferences pref = context.getSharedPreferences("HelloMobile", Context.MODE_PRIVATE);
        // PreferenceUtils is initialized with the "HelloMobile" preferences here, before
        // AUTO_LOGIN_STATUS is read.
        PreferenceUtils.init(pref);
        boolean autoLoginChecked = PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", false);
        String userToken = UrlConfig.getToken(context);
        Log.d(className, "userToken:" + (TextUtils.isEmpty(userToken) ? "" : "****"));
        Log.d(className, "AUTO_LOGIN_STATUS:" + autoLoginChecked);
        if (!TextUtils.isEmpty(userToken) && autoLoginChecked) {
            // Request code 10000 routes to certifyToken. On success, the success callback starts
            // the usage fetch.
            requestData(context, 10000, userToken);
        } else {
            hideProgress(context);
        }
    }

    protected void renderAll(final Context context) {
        ComponentName thisWidget = new ComponentName(context, getClass());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        renderWidgets(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Hides the progress overlay 350 ms later on a Timer thread. The overlay view is set to GONE
     * on every instance of this provider.
     */
    public void hideProgress(final Context context) {

        int layout = 0;
        if (this instanceof HomeWidget_2x1) {
            layout = R.layout.j_widget_2x1;
        } else if (this instanceof HomeWidget_4x1) {
            layout = R.layout.j_widget_4x1;
        }
        final int layout_final = layout;
        final Class<?> widgetClass = getClass();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                final RemoteViews views = new RemoteViews(context.getPackageName(),
                        layout_final);

                views.setViewVisibility(R.id.progressbarback, View.GONE);

                ComponentName thisWidget = new ComponentName(context,
                        widgetClass);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);

                int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
                for (int widgetId : appWidgetIds) {
                    // A partial update changes only the progress view and keeps the rest of the
                    // layout drawn earlier.
                    manager.partiallyUpdateAppWidget(widgetId, views);
                }
                // Cancelling the one-shot Timer ends its thread once the task has run.
                timer.cancel();
            }
        }, 350);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.d(className, "@Override - onAppWidgetOptionsChanged");
        // Resizing a widget redraws it and re-runs the token check for that one widget id.
        updateWidget(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
        Log.d(className, "@Override - onDisabled");
        // Runs when the last instance of this provider is removed, so the minute alarm stops.
        cancelRedrawAlarm(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        String className = getClass().getName();
        Log.d(this.className, "@Override - onEnabled : " + className);

        // Enables this provider's own component, using the fully qualified name held in the local
        // variable, without killing the app. The redraw alarm is then started.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName("com.ixladex.hellomobile", className),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        setRedrawAlarm(context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and the
        // other callbacks. The custom actions are handled below.
        super.onReceive(context, intent);
        Log.d(className, String.format("@Override - onReceive getAction [%s]", intent.getAction()));
        // Reset on every broadcast, so only a REFRESH_CLICK, through doRefresh, turns alerts on.
        refreshRequested = false;

        if (HomeWidgetHelper.ACTION_FORCE_UPDATE.equals(intent.getAction())
                || HomeWidgetHelper.ACTION_SETTING_CHANGED.equals(intent.getAction())
                || HomeWidgetHelper.ACTION_REFRESH_ALARM.equals(intent.getAction())) {
            updateAll(context);
        } else if (HomeWidgetHelper.ACTION_FORCE_REDRAW.equals(intent.getAction())) {
            renderAll(context);
        } else if (HomeWidgetHelper.ACTION_REDRAW_ALARM.equals(intent.getAction())) {
            renderAll(context);

            // The Handler posts to the thread that received the broadcast. The widgets are drawn
            // again 25000 ms after the alarm.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderAll(context);
                }
            }, 25000);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // After an app update the widgets are redrawn and the minute alarm is scheduled again.
            renderAll(context);
            setRedrawAlarm(context);
        } else if (HomeWidgetHelper.ACTION_APP_CALL_CLICK.equals(intent.getAction())) {
            // Launches the app after 250 ms. FLAG_ACTIVITY_NEW_TASK is required because a receiver
            // context is not an activity.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent launchIntent = new Intent(context, LauncherActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }, 250);
        } else if (HomeWidgetHelper.ACTION_CALL_SETTING_CLICK.equals(intent.getAction())) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent launchIntent = new Intent(context, LauncherActivity.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extra asks the launched activity to open the widget settings.
                    launchIntent.putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_SETTING, true);
                    context.startActivity(launchIntent);
                }
            }, 250);
        } else if (HomeWidgetHelper.ACTION_REFRESH_CLICK.equals(intent.getAction())) {
            // Only this branch sets refreshRequested, so only this path shows alerts.
            doRefresh(context);
        } else if(HomeWidgetHelper.ACTION_REFRESH_CLICK_TIMER.equals(intent.getAction())){
            // Lets a timer broadcast clear the overlay without starting any request.
            hideProgress(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(className, "@Override - onUpdate");
        // Widget updates from the system take the same render-then-certify path as the custom
        // update actions.
        updateWidget(context, appWidgetManager, appWidgetIds);
    }

}

/*
 * Builds and fills the RemoteViews of the 2x1 and 4x1 home-screen widgets from settings and usage
 * data kept in HelloPrefs, and starts ActivityHomeWidgetAlert for the alert screens. A refresh
 * first loads a WidgetSetting (update interval, back color, alpha step) and a UsageInfo decoded
 * from a Base64 JSON string. For each widget id it then builds a fresh themed layout, fills the
 * voice, voice-outside, SMS and data cells, and pushes the result with
 * AppWidgetManager.updateAppWidget. When no usage can be read, each id instead gets a placeholder
 * layout showing "- " values. Each layout's buttons broadcast ACTION_APP_CALL_CLICK,
 * ACTION_REFRESH_CLICK and ACTION_CALL_SETTING_CLICK back to the provider class of that widget
 * size.
 */
package com.ixladex.hellomobile.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.util.Base64Utils;
import com.ixladex.hellomobile.util.HelloPrefs;
import com.ixladex.hellomobile.util.JsonFieldReader;
import com.ixladex.hellomobile.util.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds only static members, so every caller in the process shares the public static fields below
 * and no instance state is involved.
 */
public class HomeWidgetHelper {

    /**
     * Log tag used by every Log.d call in this class.
     */
    private static String TAG	= "a";

    /**
     * Broadcast action strings. The build methods set ACTION_APP_CALL_CLICK, ACTION_REFRESH_CLICK
     * and ACTION_CALL_SETTING_CLICK on their PendingIntents, so a receiver has to compare against
     * these exact values to recognise the clicks.
     */
    public static String ACTION_FORCE_UPDATE 		= "com.ixladex.hellomobile.FORCE_WIDGET_UPDATE";
    public static String ACTION_FORCE_REDRAW 		= "com.ixladex.hellomobile.FORCE_WIDGET_REDRAW";
    public static String ACTION_SETTING_CHANGED 	= "com.ixladex.hellomobile.ACTION_WIDGET_SETTING_CHANGED";
    public static String ACTION_APP_CALL_CLICK 		= "com.ixladex.hellomobile.ACTION_WIDGET_CALL_APP_CLICK";
    public static String ACTION_CALL_SETTING_CLICK 	= "com.ixladex.hellomobile.ACTION_WIDGET_CALL_SETTING_CLICK";
    public static String ACTION_REFRESH_CLICK 		= "com.ixladex.hellomobile.ACTION_WIDGET_REFRESH_CLICK";
    public static String ACTION_REFRESH_CLICK_TIMER = "com.ixladex.hellomobile.ACTION_WIDGET_REFRESH_CLICK_TIMER";
    public static String ACTION_REFRESH_ALARM 		= "com.ixladex.hellomobile.ACTION_WIDGET_REFRESH_ALARM";
    public static String ACTION_REDRAW_ALARM 		= "com.ixladex.hellomobile.ACTION_WIDGET_REDRAW_ALARM";

    public static String KEY_CALL_WIDGET_SETTING	= "com.ixladex.hellomobile.INTENT_KEY_CALL_WIDGET_SETTING";
    public static String KEY_CALL_WIDGET_LOGIN		= "com.ixladex.hellomobile.INTENT_KEY_CALL_WIDGET_LOGIN";

    /**
     * Extra key under which each show*Alert method puts one of the VAL_ALERT_TYPE_ values, so the
     * single ActivityHomeWidgetAlert class is started with a different type value for each kind of
     * alert.
     */
    public static String KEY_ALERT_TYPE 				= "com.ixladex.hellomobile.INTENT_KEY_ALERT_TYPE";
    public static String VAL_ALERT_TYPE_RENEW_TOKEN 	= "com.ixladex.hellomobile.INTENT_VAL_ALERT_TYPE_RENEWTOKEN";
    public static String VAL_ALERT_TYPE_LOGIN 			= "com.ixladex.hellomobile.INTENT_VAL_ALERT_TYPE_LOGIN";
    public static String VAL_ALERT_TYPE_NOTICE 			= "com.ixladex.hellomobile.INTENT_VAL_ALERT_TYPE_NOTICE";
    public static String VAL_ALERT_TYPE_NETWORK_ERROR	= "com.ixladex.hellomobile.INTENT_VAL_ALERT_TYPE_NETWORK_ERROR";
    public static String VAL_ALERT_TYPE_NEWEST_DATA		= "com.ixladex.hellomobile.INTENT_VAL_ALERT_TYPE_NEWEST_DATA";
    public static String VAL_ALERT_TYPE_SERVER_CHECK_DATE	= "com.ixladex.hellomobile.INTENT_VAL_ALERT_TYPE_SERVER_CHECK_DATE";	// 서버 점검 시간
    /**
     * Extra key for the free text passed to showMessageAlert, which is the only method here that
     * sets it.
     */
    public static String KEY_ALERT_MSG 					= "com.ixladex.hellomobile.INTENT_KEY_ALERT_MSG";


    // Widget stuff.
    final public static int TEXT_COLOR_GRAY = Color.rgb( 85, 85, 85); //555555
    /**
     * Text color for the black theme. The build methods use TEXT_COLOR_GRAY when the back color is
     * 0 and this value for any other back color.
     */
    final public static int COLOR_WHITE = Color.rgb( 255, 255, 255); //FFFFFF

    public static boolean UPDATE_IN_PROGRESS = false;


    /**
     * Maps a transparency step of 0..10 to an alpha byte of 255..0, each step taking off 10% of
     * 255. For example, 3 gives (100 - 30) * 255 / 100 = 178.5, stored as 178. Values at or below
     * 0 clamp to fully opaque 255, and values at or above 10 clamp to fully transparent 0, so
     * out-of-range input still yields a value in 0..255 and the formula runs only for 1..9.
     */
    public static int percentToAlpha(int percent) {
        int retAlpha = 0;

        if (percent <= 0) retAlpha = 255;		// 불투명...
        else if (percent >= 10) retAlpha = 0;
        else {
            // intValue truncates toward zero rather than rounding, so a step of 5 gives 127.5 and
            // then 127, not 128.
            Float tmp = (100.0f - percent * 10) * 255.0f / 100.0f;
            retAlpha = tmp.intValue();
        }

        return retAlpha;
    }
    /**
     *
     * @return
     * 		Drawable resources
     */
    public static int getStateImageRes(int nThema, int backColorIdx) {
        int retValue = 8;
        if (nThema == 0) {
            if (backColorIdx == 0) {
                retValue = R.drawable.w4_txt_1;
            } else if (backColorIdx == 1) {
                retValue = R.drawable.w4_txt_2;
            } else if (backColorIdx == 2) {
                retValue = R.drawable.w4_txt_3;
            }
        } else {
            if (backColorIdx == 0) {
                retValue = R.drawable.b4_txt_1;
            } else if (backColorIdx == 1) {
                retValue = R.drawable.b4_txt_2;
            } else if (backColorIdx == 2) {
                retValue = R.drawable.b4_txt_3;
            }
        }

        return retValue;
    }
    /**
     * 이미지 리소스 아이디 반환 (해당 이미지가 없으면 0)
     */
    public static int getUsageImageRes( int nThema, String strUsageCode) {
        int resId = 0;
        if (nThema == 0) {
            if (strUsageCode.equalsIgnoreCase("CALL")) {
                resId = 0;
            }
            else if(strUsageCode.equalsIgnoreCase("LCALL")){	//지역국내
                resId = R.drawable.w4_txt_in;
            }
            else if(strUsageCode.equalsIgnoreCase("ICALL")){	//국제전화
                resId = R.drawable.w4_txt_out;
            }
            else if(strUsageCode.equalsIgnoreCase("ACALL")){	//알뜰기타
                // ACALL and WCALL share one drawable, and so do VIDEO and ETC, in both theme sets.
                resId = R.drawable.w4_txt_v;
            }
            else if(strUsageCode.equalsIgnoreCase("WCALL")){	//와이드기타
                resId = R.drawable.w4_txt_v;
            }
            else if(strUsageCode.equalsIgnoreCase("3CALL")){	//3색기타
                resId = 0;
            }
            else if(strUsageCode.equalsIgnoreCase("VIDEO")){	//영상통화
                resId = R.drawable.w4_txt_o;
            }
            else if(strUsageCode.equalsIgnoreCase("ETC")){		//기타통화
                resId = R.drawable.w4_txt_o;
            }
        } else {
            if (strUsageCode.equalsIgnoreCase("CALL")) {
                resId = 0;
            }
            else if(strUsageCode.equalsIgnoreCase("LCALL")){	//지역국내
                resId = R.drawable.b4_txt_in;
            }
            else if(strUsageCode.equalsIgnoreCase("ICALL")){	//국제전화
                resId = R.drawable.b4_txt_out;
            }
            else if(strUsageCode.equalsIgnoreCase("ACALL")){	//알뜰기타
                resId = R.drawable.b4_txt_v;
            }
            else if(strUsageCode.equalsIgnoreCase("WCALL")){	//와이드기타
                resId = R.drawable.b4_txt_v;
            }
            else if(strUsageCode.equalsIgnoreCase("3CALL")){	//3색기타
                resId = 0;
            }
            else if(strUsageCode.equalsIgnoreCase("VIDEO")){	//영상통화
                resId = R.drawable.b4_txt_o;
            }
            else if(strUsageCode.equalsIgnoreCase("ETC")){		//기타통화
                resId = R.drawable.b4_txt_o;
            }
        }

        return resId;
    }

    /**
     * <pre>
     * 	tmpSetting.getBackColor()	Theme: White(0) or Black(1)
     * 	tmpSetting.getAlphaPercent()	Alpha percentage(in 10%)
     * 	bSmsOnly				true: layout without the voice outside row
     * </pre>
     */
    public static RemoteViews build2x1Views(Context context, WidgetSetting tmpSetting, boolean bSmsOnly) {
        RemoteViews views;

        views = new RemoteViews(context.getPackageName(), R.layout.j_widget_2x1);

        // Each button gets a broadcast to HomeWidget_2x1 with request code 0. The three
        // PendingIntents stay separate because PendingIntent matching compares the Intent action,
        // and the three actions differ. With FLAG_UPDATE_CURRENT, a rebuilt intent replaces the
        // extras of a matching existing PendingIntent instead of reusing the old ones.
        Intent intent = new Intent(context, HomeWidget_2x1.class);
        intent.setAction(HomeWidgetHelper.ACTION_APP_CALL_CLICK);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_2x1_app_call_btn, pendingIntent);


        Intent refreshIntent = new Intent(context, HomeWidget_2x1.class);
        refreshIntent.setAction(ACTION_REFRESH_CLICK);

        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_2x1_refresh_btn, pendingUpdateIntent);

        Intent OptionIntent = new Intent(context, HomeWidget_2x1.class);
        OptionIntent.setAction(HomeWidgetHelper.ACTION_CALL_SETTING_CLICK);

        // This call passes FLAG_MUTABLE without FLAG_UPDATE_CURRENT, so if a matching
        // PendingIntent already exists it is returned as it was first created.
        PendingIntent pendingSettingIntent = PendingIntent.getBroadcast(context, 0, OptionIntent, PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_2x1_setting_call_btn, pendingSettingIntent);


        // 배경 및 글자 색 설정
        int nAlpha = percentToAlpha(tmpSetting.getAlphaPercent());

        // The alpha goes on the background image view only, so the text views and button icons are
        // not faded at any transparency step.
        views.setInt(R.id.widget_2x1_main_bg, "setAlpha", nAlpha);

        // Only back color 0 gives the white theme with gray text. A value of 1, or any other value
        // a WidgetSetting might hold, gives the black theme with white text.
        boolean bWhiteThema = tmpSetting.getBackColor() == 0;
        int nThemaColor = bWhiteThema ? TEXT_COLOR_GRAY : COLOR_WHITE;

        Log.d(TAG, "getRemoteViews21 - Alpha:" + nAlpha);
        Log.d(TAG, "getRemoteViews21 - Thema:" + (bWhiteThema ? "White" : "Black"));
        Log.d(TAG, "getRemoteViews21 - nThemaColor:" + nThemaColor);

        // The theme background is set on the same view that received the alpha above, so that
        // alpha applies to whichever of the two drawables is chosen here.
        views.setImageViewResource(R.id.widget_2x1_main_bg, bWhiteThema ? R.drawable.w_home_widget_bg : R.drawable.b_home_widget_bg);

        //	Not transparent
        int resId = 0;
        // Ripple backgrounds are used only when the background is fully opaque (step 0, alpha 255)
        // and the platform is API 21 or newer. Any step from 1 up, or an older platform, falls
        // back to buttonback. resId carries the choice to the settings button, which is set after
        // the if/else so it gets a background on both paths.
        if (nAlpha >= 255 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resId = R.drawable.ripple_btn_white;

            views.setInt(R.id.widget_2x1_app_call_btn, "setBackgroundResource", bWhiteThema ? R.drawable.ripple_btn_white : R.drawable.ripple_btn_balck);
            views.setInt(R.id.widget_2x1_refresh_btn, "setBackgroundResource", bWhiteThema ? R.drawable.ripple_btn_white : R.drawable.ripple_btn_balck);

            if( !bWhiteThema ) {
                resId = R.drawable.ripple_btn_balck;
            }
        } else {
            resId = R.drawable.buttonback;

            views.setInt(R.id.widget_2x1_app_call_btn, "setBackgroundResource", R.drawable.buttonback);
            views.setInt(R.id.widget_2x1_refresh_btn, "setBackgroundResource", R.drawable.buttonback);
        }
        views.setInt(R.id.widget_2x1_setting_call_btn, "setBackgroundResource", resId);
        views.setInt(R.id.widget_2x1_div_vertical_img, "setBackgroundColor", context.getResources().getColor(bWhiteThema ? R.color.line_thema_white : R.color.line_thema_black));

        // Button icons are set as the ImageView foreground images, so the backgrounds chosen above
        // stay in place underneath them.
        views.setImageViewResource(R.id.widget_2x1_app_call_btn, bWhiteThema ? R.drawable.w2_logo : R.drawable.b2_logo);
        views.setImageViewResource(R.id.widget_2x1_refresh_btn, bWhiteThema ? R.drawable.w2_icon_back : R.drawable.b2_icon_back);
        views.setImageViewResource(R.id.widget_2x1_setting_call_btn, bWhiteThema ? R.drawable.w2_icon_set : R.drawable.b2_icon_set);

        // Layout without the voice outside row
        if ( bSmsOnly ) {
            // Row layout type1 has no voice-outside cells, so only the voice-inside, data and SMS
            // texts are colored on this path.
            RemoteViews smsLinearLayoutView = new RemoteViews(context.getPackageName(), R.layout.j_widget_2x1_type1);
            // removeAllViews before addView leaves the container holding exactly one row layout,
            // whichever branch runs. RemoteViews applies its actions in the order they were added,
            // so the divider and text-color calls below run after the row is already in the view
            // hierarchy.
            views.removeAllViews(R.id.j_widget_2x1_type_linear);
            views.addView(R.id.j_widget_2x1_type_linear, smsLinearLayoutView);
            views.setInt(R.id.widget_2x1_hor_div_img1, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_h : R.drawable.b_line_dot_h);
            views.setInt(R.id.widget_2x1_hor_div_img2, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_h : R.drawable.b_line_dot_h);

            views.setTextColor(R.id.widget_2x1_voice_inside_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_voice_inside_unit_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_data_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_data_unit_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_sms_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_sms_unit_txt, nThemaColor);
        }
        // Layout with the voice outside row
        else {
            // Row layout type2 adds the voice-outside cells and a vertical dotted divider, so all
            // eight value and unit texts are colored on this path.
            RemoteViews iwnLinearLayoutView = new RemoteViews(context.getPackageName(), R.layout.j_widget_2x1_type2);
            views.removeAllViews(R.id.j_widget_2x1_type_linear);
            views.addView(R.id.j_widget_2x1_type_linear, iwnLinearLayoutView);
            views.setInt(R.id.widget_2x1_hor_div_img1, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_h : R.drawable.b_line_dot_h);
            views.setInt(R.id.widget_2x1_hor_div_img2, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_h : R.drawable.b_line_dot_h);
            views.setInt(R.id.widget_2x1_vertical_div_img, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_v : R.drawable.b_line_dot_v);

            views.setTextColor(R.id.widget_2x1_voice_inside_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_voice_inside_unit_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_voice_outside_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_voice_outside_unit_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_sms_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_sms_unit_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_data_val_txt, nThemaColor);
            views.setTextColor(R.id.widget_2x1_data_unit_txt, nThemaColor);
        }

        return views;
    }

    /**
     * Reads the widget settings from HelloPrefs. A stored value must be a decimal integer, or
     * Integer.parseInt throws NumberFormatException out of this method. An empty value, or one
     * outside its range, leaves that value of the WidgetSetting as it was constructed.
     */
    public static WidgetSetting loadWidgetSettings() {
        String strTmp;
        WidgetSetting tmpSetting;

        // HelloPrefs.getValue returns strings; each is parsed and range-checked below before it
        // reaches the WidgetSetting.
        strTmp = HelloPrefs.getValue("update_interval");
        final String strUpdateInterval = strTmp;

        strTmp = HelloPrefs.getValue("back_color");
        final String strBackColor = strTmp;

        strTmp = HelloPrefs.getValue("alpha_percent");
        final String strAlphaPercent = strTmp;


        // The freshly constructed WidgetSetting supplies the value for every setting the checks
        // below skip.
        tmpSetting = new WidgetSetting();


        if (!TextUtils.isEmpty(strUpdateInterval)) {
            int nValue = Integer.parseInt(strUpdateInterval);
            // The update interval accepts 0..3 and is applied through onUpdateIntervalChange.
            if (nValue >= 0 && nValue <= 3) {
                tmpSetting.onUpdateIntervalChange(nValue);
            }
        }
        if (!TextUtils.isEmpty(strBackColor)) {
            int nValue = Integer.parseInt(strBackColor);
            // 0 and 1 are the only accepted back colors. The build methods treat 0 as the white
            // theme and anything else as the black theme.
            if (nValue >= 0 && nValue <= 1) {
                tmpSetting.setBackColor(nValue);
            }
        }
        if (!TextUtils.isEmpty(strAlphaPercent)) {
            int nValue = Integer.parseInt(strAlphaPercent);
            // 0..10 are the steps that percentToAlpha maps. For example, a stored "4" gives an
            // alpha of (100 - 40) * 255 / 100 = 153, and "10" makes the background fully
            // transparent.
            if (nValue >= 0 && nValue <= 10) {
                tmpSetting.setAlphaPercent(nValue);
            }
        }

        return tmpSetting;
    }

    /**
     * 10자리 숫자 쉼표 출력하려면?
     */
    public static String formatNumber(String remain) {

        // Parses remain as an int and groups its digits in threes using DecimalFormat "#,###" with
        // the default locale's symbols; where that locale groups with commas, "1234567" becomes
        // "1,234,567". The input must be a plain integer string: a comma, a decimal point or a
        // value outside the int range makes parseInt throw NumberFormatException. The refresh
        // methods pass String.valueOf of an int cast, which always meets this.
        int val = Integer.parseInt(remain);
        DecimalFormat formatter = new DecimalFormat("#,###");
        String retVal = formatter.format(val);

        return retVal;
    }

    /**
     * Starts the alert activity with the login type. FLAG_ACTIVITY_NEW_TASK is required because
     * Android rejects startActivity from a non-Activity context, such as a broadcast receiver's
     * context, unless that flag is set.
     */
    public static void showLoginAlert(Context context) {
        Intent toLogin = new Intent(context, ActivityHomeWidgetAlert.class);
        toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toLogin.putExtra(KEY_ALERT_TYPE, VAL_ALERT_TYPE_LOGIN);
        context.startActivity(toLogin);
    }

    /**
     * Loads the stored settings and then draws placeholders on every given id. Like
     * loadWidgetSettings, it can throw if a stored setting is not a decimal integer.
     */
    public static void showPlaceholders2x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetSetting tmpSetting = HomeWidgetHelper.loadWidgetSettings();
        updatePlaceholders2x1(context, appWidgetManager, appWidgetIds, tmpSetting);
    }

    /**
     * Draws each id with the SMS-only row layout and "- " in the voice, SMS and data values. State
     * badges are GONE, which frees their space, while unit texts are INVISIBLE, which keeps their
     * space so each value stays in its usual place. Each id gets its own RemoteViews, and an empty
     * array updates nothing.
     */
    public static void updatePlaceholders2x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, WidgetSetting tmpSetting) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, String.format("initWidgetData21 ID:[%d]", appWidgetId));

            // Passing true selects the type1 row, so the placeholder state shows no voice-outside
            // cells.
            RemoteViews views = HomeWidgetHelper.build2x1Views(context, tmpSetting, true);
            views.setViewVisibility(R.id.widget_2x1_voice_inside_state_img, View.GONE);
            views.setViewVisibility(R.id.widget_2x1_voice_inside_val_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widget_2x1_voice_inside_unit_txt, View.INVISIBLE);

            views.setViewVisibility(R.id.widget_2x1_sms_state_img, View.GONE);
            views.setViewVisibility(R.id.widget_2x1_sms_val_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widget_2x1_sms_unit_txt, View.INVISIBLE);

            views.setViewVisibility(R.id.widget_2x1_data_state_img, View.GONE);
            views.setViewVisibility(R.id.widget_2x1_data_val_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widget_2x1_data_unit_txt, View.INVISIBLE);

            views.setTextViewText(R.id.widget_2x1_voice_inside_val_txt, "- ");
            views.setTextViewText(R.id.widget_2x1_sms_val_txt, "- ");
            views.setTextViewText(R.id.widget_2x1_data_val_txt, "- ");

            // updateAppWidget replaces the widget's whole content with these views rather than
            // merging them with what was shown before.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Sends strMsg under KEY_ALERT_MSG together with the server-check alert type, and uses
     * FLAG_ACTIVITY_NEW_TASK for the same reason as showLoginAlert.
     */
    public static void showMessageAlert(Context context, String strMsg) {
        Intent toLogin = new Intent(context, ActivityHomeWidgetAlert.class);
        toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toLogin.putExtra(KEY_ALERT_TYPE, HomeWidgetHelper.VAL_ALERT_TYPE_SERVER_CHECK_DATE);
        toLogin.putExtra(KEY_ALERT_MSG, strMsg);
        context.startActivity(toLogin);
    }

    /**
     * <pre>
     * 	tmpSetting.getBackColor()	Theme: White(0) or Black(1)
     * 	tmpSetting.getAlphaPercent()	Alpha percentage(in 10%)
     * </pre>
     */
    public static RemoteViews build4x1Views(Context context, WidgetSetting tmpSetting, boolean bSmsOnly) {
        // Create new views
        RemoteViews views;


        // The 4x1 frame has one fixed row layout: no inner row is swapped in as in build2x1Views.
        // Callers show or hide the voice-outside cells through widget_4x1_voice_outside_ll
        // instead.
        views = new RemoteViews(context.getPackageName(), R.layout.j_widget_4x1);

        // These are the same three broadcasts as in the 2x1 build, but aimed at HomeWidget_4x1, so
        // each widget size's provider receives its own clicks. The request code and flag reasoning
        // is the same.
        Intent intent = new Intent(context, HomeWidget_4x1.class);
        intent.setAction(HomeWidgetHelper.ACTION_APP_CALL_CLICK);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_4x1_app_call_btn, pendingIntent);


        Intent refreshIntent = new Intent(context, HomeWidget_4x1.class);
        refreshIntent.setAction(ACTION_REFRESH_CLICK);

        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_4x1_refresh_btn, pendingUpdateIntent);

        Intent OptionIntent = new Intent(context, HomeWidget_4x1.class);
        OptionIntent.setAction(HomeWidgetHelper.ACTION_CALL_SETTING_CLICK);

        // As in the 2x1 build, this call has no FLAG_UPDATE_CURRENT, so an existing matching
        // PendingIntent is returned unchanged.
        PendingIntent pendingSettingIntent = PendingIntent.getBroadcast(context, 0, OptionIntent, PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.widget_4x1_setting_call_btn, pendingSettingIntent);


        // 배경 및 글자 색 설정
        int nAlpha = percentToAlpha(tmpSetting.getAlphaPercent());

        // The alpha is applied only to the background view, as in the 2x1 build.
        views.setInt(R.id.widget_4x1_main_bg, "setAlpha", nAlpha);

        boolean bWhiteThema = tmpSetting.getBackColor() == 0;
        int nThemaColor = bWhiteThema ? TEXT_COLOR_GRAY : COLOR_WHITE;

        Log.d(TAG, "getRemoteViews41 - Alpha:" + nAlpha);
        Log.d(TAG, "getRemoteViews41 - Thema:" + (bWhiteThema ? "White" : "Black"));
        Log.d(TAG, "getRemoteViews41 - nThemaColor:" + nThemaColor);

        views.setImageViewResource(R.id.widget_4x1_main_bg, bWhiteThema ? R.drawable.w_home_widget_bg : R.drawable.b_home_widget_bg);


        //	Not transparent
        int resId = 0;
        // This is the same opacity test as in the 2x1 build: ripples appear only at alpha 255 on
        // API 21 or newer, and buttonback is used in every other case.
        if (nAlpha >= 255 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resId = R.drawable.ripple_btn_white;

            views.setInt(R.id.widget_4x1_app_call_btn, "setBackgroundResource", bWhiteThema ? R.drawable.ripple_btn_white : R.drawable.ripple_btn_balck);
            views.setInt(R.id.widget_4x1_refresh_btn, "setBackgroundResource", bWhiteThema ? R.drawable.ripple_btn_white : R.drawable.ripple_btn_balck);

            if( !bWhiteThema ) {
                resId = R.drawable.ripple_btn_balck;
            }
        } else {
            resId = R.drawable.buttonback;

            views.setInt(R.id.widget_4x1_app_call_btn, "setBackgroundResource", R.drawable.buttonback);
            views.setInt(R.id.widget_4x1_refresh_btn, "setBackgroundResource", R.drawable.buttonback);
        }
        views.setInt(R.id.widget_4x1_setting_call_btn, "setBackgroundResource", resId);
        // The horizontal divider takes a plain theme color, while the three vertical dividers take
        // dotted drawables chosen per theme.
        views.setInt(R.id.widget_4x1_div_hor_img, "setBackgroundColor", context.getResources().getColor(bWhiteThema ? R.color.line_thema_white : R.color.line_thema_black));
        views.setInt(R.id.widget_4x1_vertical_div_1_img, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_v : R.drawable.b_line_dot_v);
        views.setInt(R.id.widget_4x1_vertical_div_2_img, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_v : R.drawable.b_line_dot_v);
        views.setInt(R.id.widget_4x1_vertical_div_3_img, "setBackgroundResource", bWhiteThema ? R.drawable.w_line_dot_v : R.drawable.b_line_dot_v);

        views.setImageViewResource(R.id.widget_4x1_app_call_btn, bWhiteThema ? R.drawable.w4_logo : R.drawable.b4_logo);
        views.setImageViewResource(R.id.widget_4x1_refresh_btn, bWhiteThema ? R.drawable.w4_icon_back : R.drawable.b4_icon_back);
        views.setImageViewResource(R.id.widget_4x1_setting_call_btn, bWhiteThema ? R.drawable.w4_icon_set : R.drawable.b4_icon_set);

        // All eight texts get the theme color even when the caller later hides the voice-outside
        // group, so showing that group again needs no extra color call.
        views.setTextColor(R.id.widget_4x1_voice_inside_val_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_voice_inside_unit_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_voice_outside_val_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_voice_outside_unit_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_sms_val_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_sms_unit_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_data_val_txt, nThemaColor);
        views.setTextColor(R.id.widget_4x1_data_unit_txt, nThemaColor);

        return views;
    }

    /**
     * Loads the stored usage info, or returns null if there is none or it cannot be read.
     */
    public static UsageInfo loadUsageInfo() {
        String strTmp;
        UsageInfo usageInfo = null;

        // The stored value is expected to be a Base64 string that decodes to a single JSON object
        // holding the four usage sections.
        strTmp = HelloPrefs.getValue("widget_usage_info");
        final String strMobileUsageInfo = strTmp;

        // An empty stored value leaves usageInfo null, so "nothing stored" and "unreadable" both
        // reach callers as null.
        if (!TextUtils.isEmpty(strMobileUsageInfo)) {
            try {
                // A decode or JSON failure anywhere in this block returns null, never a
                // half-filled UsageInfo.
                String strJson = Base64Utils.decode(strMobileUsageInfo);

                // new JSONObject throws JSONException on malformed text, which the catch below
                // turns into a null return.
                JSONObject jo = new JSONObject(strJson);
                // The UsageInfo is created only after the JSON parses, so the catch never sees a
                // partly built object escape.
                usageInfo = new UsageInfo();
                // ETC_USAGE is the voice outside usage.
                usageInfo.setVoiceUsage(JsonFieldReader.getObject(jo, "VOICE_USAGE"));
                // The ETC_USAGE section decides the layout in the refresh methods: a null or empty
                // section there means the layout without the voice-outside row.
                usageInfo.setEtcUsage(JsonFieldReader.getObject(jo, "ETC_USAGE"));
                usageInfo.setSmsUsage(JsonFieldReader.getObject(jo, "SMS_USAGE"));
                usageInfo.setDataUsage(JsonFieldReader.getObject(jo, "DATA_USAGE"));
            } catch (Exception e) {
                // The stack trace goes to standard error rather than through Log with TAG; the
                // failure is then reported to callers as null.
                e.printStackTrace();
                return null;
            }
        }

        return usageInfo;
    }

    /**
     * Same launch as showLoginAlert, but with the network error type.
     */
    public static void showNetworkErrorAlert(Context context) {
        Intent toLogin = new Intent(context, ActivityHomeWidgetAlert.class);
        toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toLogin.putExtra(KEY_ALERT_TYPE, VAL_ALERT_TYPE_NETWORK_ERROR);
        context.startActivity(toLogin);
    }

    /**
     * Loads the stored settings and then draws the 4x1 placeholders on every given id.
     */
    public static void showPlaceholders4x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetSetting tmpSetting = HomeWidgetHelper.loadWidgetSettings();
        updatePlaceholders4x1(context, appWidgetManager, appWidgetIds, tmpSetting);
    }

    /**
     * Builds each id with the SMS-only flag, hides the whole voice-outside group and the
     * voice-inside label image, and puts "- " in the voice, data and SMS values. The voice-inside
     * badge is GONE, while the data and SMS badges are INVISIBLE and keep their space, so those
     * two cells keep their width. Unit texts are INVISIBLE for the same reason.
     */
    public static void updatePlaceholders4x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, WidgetSetting tmpSetting) {
        for (int appWidgetId : appWidgetIds) {
            Log.d(TAG, String.format("initWidgetData41 ID:[%d]", appWidgetId));

            RemoteViews views = HomeWidgetHelper.build4x1Views(context, tmpSetting, true);
            views.setViewVisibility(R.id.widget_4x1_voice_outside_ll, View.GONE);

            views.setViewVisibility(R.id.widget_4x1_voice_inside_img, View.GONE);
            views.setViewVisibility(R.id.widget_4x1_voice_inside_state_img, View.GONE);
            views.setViewVisibility(R.id.widget_4x1_voice_inside_val_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widget_4x1_voice_inside_unit_txt, View.INVISIBLE);

            views.setViewVisibility(R.id.widget_4x1_data_state_img, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_4x1_data_val_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widget_4x1_data_unit_txt, View.INVISIBLE);

            views.setViewVisibility(R.id.widget_4x1_sms_state_img, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_4x1_sms_val_txt, View.VISIBLE);
            views.setViewVisibility(R.id.widget_4x1_sms_unit_txt, View.INVISIBLE);

            views.setTextViewText(R.id.widget_4x1_voice_inside_val_txt, "- ");
            views.setTextViewText(R.id.widget_4x1_data_val_txt, "- ");
            views.setTextViewText(R.id.widget_4x1_sms_val_txt, "- ");

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Same launch as showLoginAlert, but with the notice type.
     */
    public static void showNoticeAlert(Context context) {
        Intent toLogin = new Intent(context, ActivityHomeWidgetAlert.class);
        toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toLogin.putExtra(KEY_ALERT_TYPE, VAL_ALERT_TYPE_NOTICE);
        context.startActivity(toLogin);
    }
    /**
     * Returns true when notice_check_state is empty or differs from today's date formatted as
     * yyyyMMdd, and false only when it equals today's string. Because the comparison is between
     * strings, a stored value in any other format always differs and so always returns true. This
     * method only reads the preference and never stores a new date.
     */
    public static boolean needsNoticeCheck() {
        String strTmp = HelloPrefs.getValue("notice_check_state");
        if(!TextUtils.isEmpty(strTmp)) { // 값이 있는 경우
            // 설정 값이 있는 경우엔, 날짜가 바뀐 경우에만 처리...
            Calendar tmpCal = Calendar.getInstance(); // 오늘 날짜
            // Calendar.getInstance and SimpleDateFormat use the default time zone, so the day
            // boundary follows the device setting.
            String strToday = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(tmpCal.getTime());

            if(!TextUtils.isEmpty(strToday) && !strToday.equalsIgnoreCase(strTmp)) {
                return true;
            }
        } else { // 최초인 경우엔 걍 띄워주고...
            return true;
        }
        return false;
    }

    /**
     * Same launch as showLoginAlert, but with the token renewal type.
     */
    public static void showRenewTokenAlert(Context context) {
        Intent intent = new Intent(context, ActivityHomeWidgetAlert.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_ALERT_TYPE, VAL_ALERT_TYPE_RENEW_TOKEN);
        context.startActivity(intent);
    }

    /**
     * Draws live usage into each 2x1 id. Settings and usage are loaded once and shared by all ids,
     * while a new RemoteViews is built per id, so theme colors from build2x1Views replace any
     * over-usage color left from an earlier draw. Each cell follows one pattern: an UNLIMIT of "Y"
     * shows UNLIMITTEXT alone; otherwise the comma-stripped OVER and REMAIN numbers decide between
     * showing the over badge with OVER and the normal badge with REMAIN.
     */
    public static void refreshWidgets2x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean bSmsOnly;
        WidgetSetting tmpSetting = HomeWidgetHelper.loadWidgetSettings();
        UsageInfo usageInfo = loadUsageInfo();
        // A null UsageInfo means nothing readable is stored. Every id then gets the "- " placeholders
        // drawn with the current settings.
        if (usageInfo == null) { // Maybe logged out.
            updatePlaceholders2x1(context, appWidgetManager, appWidgetIds, tmpSetting);
            return;
        }

        // A missing or empty ETC_USAGE selects the layout without the voice-outside row. The same
        // flag goes to build2x1Views and guards the voice-outside filling, so the layout and the
        // cells filled always agree.
        bSmsOnly = usageInfo.getEtcUsage() == null || usageInfo.getEtcUsage().length() == 0;

        for (int appWidgetId : appWidgetIds) {
            Log.d(HomeWidgetHelper.TAG, String.format("setWidgetData21 ID:[%d]", appWidgetId));

            RemoteViews views = HomeWidgetHelper.build2x1Views(context, tmpSetting, bSmsOnly);

            // Voice inside.
            String strUsageCode = JsonFieldReader.getString(usageInfo.getVoiceUsage(), "TITLE_CODE");
            // These start empty and are reassigned for each cell; each metered branch overwrites
            // all four before using them.
            String strTotal = "";
            String strUsed = "";
            String strOver = "";
            String strRemain = "";
            String strUnlimitYN		= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "UNLIMIT");		//무제한 표시 유무
            String strUnlimitText	= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "UNLIMITTEXT");	//무제한시 표시할 문자
            // The voice label image is shown only when a voice-outside row exists and the code has
            // a drawable. The null check guards getUsageImageRes, which calls equalsIgnoreCase on
            // the code.
            if (!bSmsOnly && strUsageCode != null && HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode) > 0) {
                views.setViewVisibility(R.id.widget_2x1_voice_inside_img, View.VISIBLE);
                views.setImageViewResource(R.id.widget_2x1_voice_inside_img, HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode));
            }

            // "Y".equals is null-safe, so a missing UNLIMIT falls through to the metered branch.
            // In the unlimited branch the badge is INVISIBLE and keeps its space, while the unit
            // is GONE so the unlimited text can use that room.
            if("Y".equals(strUnlimitYN)){
                views.setViewVisibility(R.id.widget_2x1_voice_inside_state_img, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_2x1_voice_inside_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_voice_inside_unit_txt, View.GONE);
                views.setTextViewText(R.id.widget_2x1_voice_inside_val_txt, strUnlimitText);
            } else {
                views.setViewVisibility(R.id.widget_2x1_voice_inside_state_img, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_voice_inside_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_voice_inside_unit_txt, View.VISIBLE);

                strTotal	= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "TOTAL");
                strUsed		= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "USED");
                strOver		= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "OVER");
                strRemain	= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "REMAIN");
                // Commas are stripped so PreferenceUtils.toFloat sees a plain number. For example,
                // "1,234" becomes 1234 and formatNumber shows it again as "1,234". replace needs
                // each field to come back non-null.
                strTotal	= strTotal.replace(",", "");
                strUsed		= strUsed.replace(",", "");
                strOver		= strOver.replace(",", "");
                strRemain	= strRemain.replace(",", "");

                // PreferenceUtils.toFloat converts each cleaned string; only fOver and fRemain
                // decide what is shown in this cell.
                float fTotal	= PreferenceUtils.toFloat(strTotal);
                float fUsed		= PreferenceUtils.toFloat(strUsed);
                float fOver		= PreferenceUtils.toFloat(strOver);
                float fRemain	= PreferenceUtils.toFloat(strRemain);

                // Any OVER above zero takes precedence over REMAIN: the over badge (index 2) and
                // the OVER amount are shown in a fixed highlight color. The int cast truncates, so
                // an OVER of 12.7 shows as "12".
                if(fOver > 0){
                    views.setImageViewResource(R.id.widget_2x1_voice_inside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                    views.setTextViewText(R.id.widget_2x1_voice_inside_val_txt, formatNumber(String.valueOf((int)fOver)));
                    views.setTextColor(R.id.widget_2x1_voice_inside_val_txt, Color.parseColor("#e6007e"));
                } else {
                    // Otherwise the normal badge (index 0) and REMAIN are shown, and the text
                    // keeps the theme color set by build2x1Views. A REMAIN of 1234.9 shows as
                    // "1,234".
                    views.setImageViewResource(R.id.widget_2x1_voice_inside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                    views.setTextViewText(R.id.widget_2x1_voice_inside_val_txt, formatNumber(String.valueOf((int)fRemain)));
                }
            }

            // 전체통화
            strUsageCode = JsonFieldReader.getString(usageInfo.getEtcUsage(), "TITLE_CODE");
            strUnlimitYN	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "UNLIMIT");
            strUnlimitText	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "UNLIMITTEXT");
            // Only the type2 row contains voice-outside views, so this whole cell is skipped when
            // bSmsOnly.
            if (!bSmsOnly) {
                if (strUsageCode != null && HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode) > 0) {
                    views.setImageViewResource(R.id.widget_2x1_voice_outside_img, HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode));
                }

                // This is the same unlimited-versus-metered split as the voice-inside cell,
                // applied to the voice-outside ids.
                if("Y".equals(strUnlimitYN)){
                    views.setViewVisibility(R.id.widget_2x1_voice_outside_state_img, View.INVISIBLE);
                    views.setViewVisibility(R.id.widget_2x1_voice_outside_unit_txt, View.GONE);
                    views.setTextViewText(R.id.widget_2x1_voice_outside_val_txt, strUnlimitText);
                } else {
                    views.setViewVisibility(R.id.widget_2x1_voice_outside_state_img, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_2x1_voice_outside_unit_txt, View.VISIBLE);
                    strTotal	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "TOTAL");
                    strUsed		= JsonFieldReader.getString(usageInfo.getEtcUsage(), "USED");
                    strOver		= JsonFieldReader.getString(usageInfo.getEtcUsage(), "OVER");
                    strRemain	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "REMAIN");
                    strTotal	= strTotal.replace(",", "");
                    strUsed		= strUsed.replace(",", "");
                    strOver		= strOver.replace(",", "");
                    strRemain	= strRemain.replace(",", "");

                    float fTotal	= PreferenceUtils.toFloat(strTotal);
                    float fUsed		= PreferenceUtils.toFloat(strUsed);
                    float fOver		= PreferenceUtils.toFloat(strOver);
                    float fRemain	= PreferenceUtils.toFloat(strRemain);

                    // OVER above zero again takes precedence over REMAIN, with the same badge
                    // index and highlight color as the voice-inside cell.
                    if(fOver > 0){
                        views.setImageViewResource(R.id.widget_2x1_voice_outside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                        views.setTextViewText(R.id.widget_2x1_voice_outside_val_txt, formatNumber(String.valueOf((int)fOver)));
                        views.setTextColor(R.id.widget_2x1_voice_outside_val_txt, Color.parseColor("#e6007e"));
                    } else {
                        views.setImageViewResource(R.id.widget_2x1_voice_outside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                        views.setTextViewText(R.id.widget_2x1_voice_outside_val_txt, formatNumber(String.valueOf((int)fRemain)));
                    }
                }
            }

            // Sms
            strUsageCode = JsonFieldReader.getString(usageInfo.getSmsUsage(), "TITLE_CODE");
            strUnlimitYN	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "UNLIMIT");
            strUnlimitText	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "UNLIMITTEXT");
            // UNIT is shown as the SMS unit text and is also compared with R.string.won below, so
            // it must be non-null in the metered branch, where equals is called on it.
            String strCount = JsonFieldReader.getString(usageInfo.getSmsUsage(), "UNIT");
            if("Y".equals(strUnlimitYN)){
                views.setViewVisibility(R.id.widget_2x1_sms_state_img, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_2x1_sms_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_sms_unit_txt, View.GONE);
                views.setTextViewText(R.id.widget_2x1_sms_val_txt, strUnlimitText);
            } else {
                views.setViewVisibility(R.id.widget_2x1_sms_state_img, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_sms_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_sms_unit_txt, View.VISIBLE);
                views.setTextViewText(R.id.widget_2x1_sms_unit_txt, strCount);

                // SMS reads REMAIN before OVER, unlike the other cells; each field is read
                // independently, so the order has no effect.
                strTotal	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "TOTAL");
                strUsed		= JsonFieldReader.getString(usageInfo.getSmsUsage(), "USED");
                strRemain	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "REMAIN");
                strOver		= JsonFieldReader.getString(usageInfo.getSmsUsage(), "OVER");
                strTotal	= strTotal.replace(",", "");
                strUsed		= strUsed.replace(",", "");
                strRemain	= strRemain.replace(",", "");
                strOver		= strOver.replace(",", "");

                float fTotal	= PreferenceUtils.toFloat(strTotal);
                float fUsed		= PreferenceUtils.toFloat(strUsed);
                float fRemain	= PreferenceUtils.toFloat(strRemain);
                float fOver		= PreferenceUtils.toFloat(strOver);

                if(fOver > 0){
                    views.setImageViewResource(R.id.widget_2x1_sms_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                    views.setTextViewText(R.id.widget_2x1_sms_val_txt, formatNumber(String.valueOf((int)fOver)));
                    views.setTextColor(R.id.widget_2x1_sms_val_txt, Color.parseColor("#e6007e"));
                } else {
                    // When OVER is not above zero, a unit equal to the R.string.won text combined
                    // with a REMAIN of exactly 0 shows " - " with the over badge and highlight
                    // color instead of a number. Any other unit, or any REMAIN other than 0, shows
                    // REMAIN with the normal badge.
                    if (strCount.equals(context.getString(R.string.won)) && fRemain == 0) {
                        views.setImageViewResource(R.id.widget_2x1_sms_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                        views.setTextViewText(R.id.widget_2x1_sms_val_txt, " - ");
                        views.setTextColor(R.id.widget_2x1_sms_val_txt, Color.parseColor("#e6007e"));
                    } else {
                        views.setImageViewResource(R.id.widget_2x1_sms_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                        views.setTextViewText(R.id.widget_2x1_sms_val_txt, formatNumber(String.valueOf((int)fRemain)));
                    }
                }
            }

            // Data.
            strUsageCode = JsonFieldReader.getString(usageInfo.getDataUsage(), "TITLE_CODE");
            strUnlimitYN	= JsonFieldReader.getString(usageInfo.getDataUsage(), "UNLIMIT");
            strUnlimitText	= JsonFieldReader.getString(usageInfo.getDataUsage(), "UNLIMITTEXT");
            // The data cell uses the same split; its unit text is not set here, so the unit shown
            // is whatever text the layout holds.
            if("Y".equals(strUnlimitYN)){
                views.setViewVisibility(R.id.widget_2x1_data_state_img, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_2x1_data_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_data_unit_txt, View.GONE);
                views.setTextViewText(R.id.widget_2x1_data_val_txt, strUnlimitText);
            } else {
                views.setViewVisibility(R.id.widget_2x1_data_state_img, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_data_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_2x1_data_unit_txt, View.VISIBLE);

                strTotal	= JsonFieldReader.getString(usageInfo.getDataUsage(), "TOTAL");
                strUsed		= JsonFieldReader.getString(usageInfo.getDataUsage(), "USED");
                strOver		= JsonFieldReader.getString(usageInfo.getDataUsage(), "OVER");
                strRemain	= JsonFieldReader.getString(usageInfo.getDataUsage(), "REMAIN");
                strTotal	= strTotal.replace(",", "");
                strUsed		= strUsed.replace(",", "");
                strOver		= strOver.replace(",", "");
                strRemain	= strRemain.replace(",", "");

                float fTotal	= PreferenceUtils.toFloat(strTotal);
                float fUsed		= PreferenceUtils.toFloat(strUsed);
                float fOver		= PreferenceUtils.toFloat(strOver);
                float fRemain	= PreferenceUtils.toFloat(strRemain);

                // OVER above zero shows the over badge and the OVER amount in the highlight color;
                // otherwise REMAIN is shown with the normal badge.
                if(fOver > 0){
                    views.setImageViewResource(R.id.widget_2x1_data_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                    views.setTextViewText(R.id.widget_2x1_data_val_txt, formatNumber(String.valueOf((int)fOver)));
                    views.setTextColor(R.id.widget_2x1_data_val_txt, Color.parseColor("#e6007e"));


                } else {
                    views.setImageViewResource(R.id.widget_2x1_data_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                    views.setTextViewText(R.id.widget_2x1_data_val_txt, formatNumber(String.valueOf((int)fRemain)));

                }
            }

            // One push per id, made after all four cells have been set on that id's views.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
    /**
     * Follows the same flow as refreshWidgets2x1 for the 4x1 ids. The 4x1 layout always contains
     * the voice-outside group, so here bSmsOnly controls the visibility of
     * widget_4x1_voice_outside_ll and of the voice label image rather than choosing a layout.
     */
    public static void refreshWidgets4x1(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean bSmsOnly;
        WidgetSetting tmpSetting = HomeWidgetHelper.loadWidgetSettings();
        UsageInfo usageInfo = loadUsageInfo();
        // With no readable usage, the placeholders are drawn with the settings already loaded, so
        // HelloPrefs is not read a second time.
        if (usageInfo == null) { // Maybe logged out.
            updatePlaceholders4x1(context, appWidgetManager, appWidgetIds, tmpSetting);
            return;
        }

        // A missing or empty ETC_USAGE marks the SMS-only case, which hides the voice-outside
        // group and the voice label image below.
        bSmsOnly = usageInfo.getEtcUsage() == null || usageInfo.getEtcUsage().length() == 0;

        for (int appWidgetId : appWidgetIds) {
            Log.d(HomeWidgetHelper.TAG, String.format("setWidgetData41 ID:[%d]", appWidgetId));

            RemoteViews views = HomeWidgetHelper.build4x1Views(context, tmpSetting, bSmsOnly);

            // Voice inside.
            String strUsageCode = JsonFieldReader.getString(usageInfo.getVoiceUsage(), "TITLE_CODE");
            String strTotal = "";
            String strUsed = "";
            String strOver = "";
            String strRemain = "";
            String strUnlimitYN		= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "UNLIMIT");		//무제한 표시 유무
            String strUnlimitText	= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "UNLIMITTEXT");	//무제한시 표시할 문자
            // Without a voice-outside row, the voice label image is GONE. With one, the image is
            // made visible and is replaced only when the code has a drawable; otherwise the
            // layout's default image stays.
            if (!bSmsOnly) {
                views.setViewVisibility(R.id.widget_4x1_voice_inside_img, View.VISIBLE);
                if (strUsageCode != null && HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode) > 0) {
                    views.setImageViewResource(R.id.widget_4x1_voice_inside_img, HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode));
                }
            } else {
                views.setViewVisibility(R.id.widget_4x1_voice_inside_img, View.GONE);
            }

            if("Y".equals(strUnlimitYN)){
                views.setViewVisibility(R.id.widget_4x1_voice_inside_state_img, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_4x1_voice_inside_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_voice_inside_unit_txt, View.GONE);
                views.setTextViewText(R.id.widget_4x1_voice_inside_val_txt, strUnlimitText);
            } else {
                // In the SMS-only case the badge stays INVISIBLE even on the metered path,
                // although its image resource is still set below.
                views.setViewVisibility(R.id.widget_4x1_voice_inside_state_img, bSmsOnly ? View.INVISIBLE :  View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_voice_inside_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_voice_inside_unit_txt, View.VISIBLE);

                strTotal	= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "TOTAL");
                strUsed		= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "USED");
                strOver		= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "OVER");
                strRemain	= JsonFieldReader.getString(usageInfo.getVoiceUsage(), "REMAIN");
                strTotal	= strTotal.replace(",", "");
                strUsed		= strUsed.replace(",", "");
                strOver		= strOver.replace(",", "");
                strRemain	= strRemain.replace(",", "");

                float fTotal	= PreferenceUtils.toFloat(strTotal);
                float fUsed		= PreferenceUtils.toFloat(strUsed);
                float fOver		= PreferenceUtils.toFloat(strOver);
                float fRemain	= PreferenceUtils.toFloat(strRemain);

                // OVER above zero shows the over badge (index 2) and the truncated OVER amount in
                // the highlight color; otherwise REMAIN is shown with badge index 0.
                if(fOver > 0){
                    views.setImageViewResource(R.id.widget_4x1_voice_inside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                    views.setTextViewText(R.id.widget_4x1_voice_inside_val_txt, formatNumber(String.valueOf((int)fOver)));
                    views.setTextColor(R.id.widget_4x1_voice_inside_val_txt, Color.parseColor("#e6007e"));
                } else {
                    views.setImageViewResource(R.id.widget_4x1_voice_inside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                    views.setTextViewText(R.id.widget_4x1_voice_inside_val_txt, formatNumber(String.valueOf((int)fRemain)));

                }
            }

            // 전체통화
            if (bSmsOnly) {
                // GONE removes the whole voice-outside group from the row rather than only hiding
                // its contents.
                views.setViewVisibility(R.id.widget_4x1_voice_outside_ll, View.GONE);
            } else {
                // Visibility is set explicitly on this path so the group shows on every refresh,
                // independent of the layout's default.
                views.setViewVisibility(R.id.widget_4x1_voice_outside_ll, View.VISIBLE);
                strUsageCode = JsonFieldReader.getString(usageInfo.getEtcUsage(), "TITLE_CODE");
                strUnlimitYN	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "UNLIMIT");
                strUnlimitText	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "UNLIMITTEXT");

                if (strUsageCode != null && HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode) > 0) {
                    views.setImageViewResource(R.id.widget_4x1_voice_outside_img, HomeWidgetHelper.getUsageImageRes(tmpSetting.getBackColor(), strUsageCode));
                }
                // This is the same unlimited-versus-metered split as the voice-inside cell,
                // applied to the voice-outside ids.
                if("Y".equals(strUnlimitYN)){
                    views.setViewVisibility(R.id.widget_4x1_voice_outside_state_img, View.INVISIBLE);
                    views.setViewVisibility(R.id.widget_4x1_voice_outside_unit_txt, View.GONE);
                    views.setTextViewText(R.id.widget_4x1_voice_outside_val_txt, strUnlimitText);
                } else {
                    views.setViewVisibility(R.id.widget_4x1_voice_outside_state_img, View.VISIBLE);
                    views.setViewVisibility(R.id.widget_4x1_voice_outside_unit_txt, View.VISIBLE);

                    strTotal	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "TOTAL");
                    strUsed		= JsonFieldReader.getString(usageInfo.getEtcUsage(), "USED");
                    strOver		= JsonFieldReader.getString(usageInfo.getEtcUsage(), "OVER");
                    strRemain	= JsonFieldReader.getString(usageInfo.getEtcUsage(), "REMAIN");
                    strTotal	= strTotal.replace(",", "");
                    strUsed		= strUsed.replace(",", "");
                    strOver		= strOver.replace(",", "");
                    strRemain	= strRemain.replace(",", "");

                    float fTotal	= PreferenceUtils.toFloat(strTotal);
                    float fUsed		= PreferenceUtils.toFloat(strUsed);
                    float fOver		= PreferenceUtils.toFloat(strOver);
                    float fRemain	= PreferenceUtils.toFloat(strRemain);

                    if(fOver > 0){
                        views.setImageViewResource(R.id.widget_4x1_voice_outside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(), 2));
                        views.setTextViewText(R.id.widget_4x1_voice_outside_val_txt, formatNumber(String.valueOf((int)fOver)));
                        views.setTextColor(R.id.widget_4x1_voice_outside_val_txt, Color.parseColor("#e6007e"));
                    } else {
                        views.setImageViewResource(R.id.widget_4x1_voice_outside_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(), 0));
                        views.setTextViewText(R.id.widget_4x1_voice_outside_val_txt, formatNumber(String.valueOf((int)fRemain)));

                    }
                }
            }

            // Sms
            strUsageCode = JsonFieldReader.getString(usageInfo.getSmsUsage(), "TITLE_CODE");
            strUnlimitYN	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "UNLIMIT");
            strUnlimitText	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "UNLIMITTEXT");
            String strCount = JsonFieldReader.getString(usageInfo.getSmsUsage(), "UNIT");
            if("Y".equals(strUnlimitYN)){
                views.setViewVisibility(R.id.widget_4x1_sms_state_img, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_4x1_sms_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_sms_unit_txt, View.GONE);
                views.setTextViewText(R.id.widget_4x1_sms_val_txt, strUnlimitText);
            } else {
                views.setViewVisibility(R.id.widget_4x1_sms_state_img, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_sms_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_sms_unit_txt, View.VISIBLE);
                // The SMS unit text comes from the server-supplied UNIT field, unlike the data
                // cell, whose unit text is left as the layout has it.
                views.setTextViewText(R.id.widget_4x1_sms_unit_txt, strCount);

                strTotal	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "TOTAL");
                strUsed		= JsonFieldReader.getString(usageInfo.getSmsUsage(), "USED");
                strRemain	= JsonFieldReader.getString(usageInfo.getSmsUsage(), "REMAIN");
                strOver		= JsonFieldReader.getString(usageInfo.getSmsUsage(), "OVER");
                strTotal	= strTotal.replace(",", "");
                strUsed		= strUsed.replace(",", "");
                strRemain	= strRemain.replace(",", "");
                strOver		= strOver.replace(",", "");

                float fTotal	= PreferenceUtils.toFloat(strTotal);
                float fUsed		= PreferenceUtils.toFloat(strUsed);
                float fRemain	= PreferenceUtils.toFloat(strRemain);
                float fOver		= PreferenceUtils.toFloat(strOver);

                if(fOver > 0){
                    views.setImageViewResource(R.id.widget_4x1_sms_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                    views.setTextViewText(R.id.widget_4x1_sms_val_txt, formatNumber(String.valueOf((int)fOver)));
                    views.setTextColor(R.id.widget_4x1_sms_val_txt, Color.parseColor("#e6007e"));
                } else {

                    // This is the same R.string.won and zero-REMAIN case as in the 2x1 refresh: it
                    // shows " - " in the highlight color with the over badge.
                    if (strCount.equals(context.getString(R.string.won)) && fRemain == 0) {
                        views.setImageViewResource(R.id.widget_4x1_sms_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                        views.setTextViewText(R.id.widget_4x1_sms_val_txt, " - ");
                        views.setTextColor(R.id.widget_4x1_sms_val_txt, Color.parseColor("#e6007e"));
                    } else {
                        views.setImageViewResource(R.id.widget_4x1_sms_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                        views.setTextViewText(R.id.widget_4x1_sms_val_txt, formatNumber(String.valueOf((int)fRemain)));
                    }
                }
            }

            // Data.
            strUsageCode = JsonFieldReader.getString(usageInfo.getDataUsage(), "TITLE_CODE");
            strUnlimitYN	= JsonFieldReader.getString(usageInfo.getDataUsage(), "UNLIMIT");
            strUnlimitText	= JsonFieldReader.getString(usageInfo.getDataUsage(), "UNLIMITTEXT");
            // The data cell uses the same split as the other cells: "Y" shows the unlimited text,
            // and otherwise OVER or REMAIN decides the badge and the number.
            if("Y".equals(strUnlimitYN)){
                views.setViewVisibility(R.id.widget_4x1_data_state_img, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_4x1_data_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_data_unit_txt, View.GONE);
                views.setTextViewText(R.id.widget_4x1_data_val_txt, strUnlimitText);
            } else {
                views.setViewVisibility(R.id.widget_4x1_data_state_img, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_data_val_txt, View.VISIBLE);
                views.setViewVisibility(R.id.widget_4x1_data_unit_txt, View.VISIBLE);

                strTotal	= JsonFieldReader.getString(usageInfo.getDataUsage(), "TOTAL");
                strUsed		= JsonFieldReader.getString(usageInfo.getDataUsage(), "USED");
                strOver		= JsonFieldReader.getString(usageInfo.getDataUsage(), "OVER");
                strRemain	= JsonFieldReader.getString(usageInfo.getDataUsage(), "REMAIN");
                strTotal	= strTotal.replace(",", "");
                strUsed		= strUsed.replace(",", "");
                strOver		= strOver.replace(",", "");
                strRemain	= strRemain.replace(",", "");

                float fTotal	= PreferenceUtils.toFloat(strTotal);
                float fUsed		= PreferenceUtils.toFloat(strUsed);
                float fOver		= PreferenceUtils.toFloat(strOver);
                float fRemain	= PreferenceUtils.toFloat(strRemain);

                if(fOver > 0){
                    views.setImageViewResource(R.id.widget_4x1_data_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),2));
                    views.setTextViewText(R.id.widget_4x1_data_val_txt, formatNumber(String.valueOf((int)fOver)));
                    views.setTextColor(R.id.widget_4x1_data_val_txt, Color.parseColor("#e6007e"));
                } else {
                    views.setImageViewResource(R.id.widget_4x1_data_state_img, HomeWidgetHelper.getStateImageRes(tmpSetting.getBackColor(),0));
                    views.setTextViewText(R.id.widget_4x1_data_val_txt, formatNumber(String.valueOf((int)fRemain)));


                }
            }

            // One push per id, made after all four cells have been set on that id's views.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}

/*
 * Refreshes this app's home screen widgets by first showing a progress overlay, then checking the
 * server with TelecomCheckTask, then running two chained POST requests: token certification (type
 * 10) and, if that succeeds, a usage query (type 20). Each request hands a VolleyResult to
 * mIVolleyCallback, which shows alerts, redraws both widget sizes from stored data and may start
 * the next request. The static flag HomeWidgetHelper.UPDATE_IN_PROGRESS is shared state: it is set
 * before each request is queued and cleared on every outcome, so overlapping refreshes fall
 * through to scheduleRedraw. Every path ends in scheduleRedraw, which hides the overlay after 100
 * ms and, on Android O and later, stops the service.
 */
package com.ixladex.hellomobile.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.common.CJApplication;
import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.common.EventCode;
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
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JWidgetService extends Service {

    private static final String logTag = JWidgetService.class.getSimpleName();

	public JWidgetService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(logTag, "onCreate()");

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		// Package-added broadcasts carry a package: URI, so this filter needs the data scheme to
		// match them.
		filter.addDataScheme("package");

		// Registered in onCreate and unregistered in onDestroy. Boot broadcasts carry no package
		// data, so the boot action has a filter of its own. The calls must stay paired, or
		// unregisterReceiver throws.
		registerReceiver(packageReceiver, filter);
		registerReceiver(packageReceiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy()");
		unregisterReceiver(packageReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(logTag, "onStartCommand()");
		// With no provider extra, including a null intent on a system restart, the service only
		// asks both widget sizes to force-redraw and makes no network call.
		if(intent != null && intent.hasExtra("KEY_WIDGET_PROVIDER")) {
			String strProvider = intent.getStringExtra("KEY_WIDGET_PROVIDER");

			redrawWidget(this, strProvider);

			// The server check reports back through serverCheckListener, which decides between a
			// full update and hiding the overlay.
			TelecomCheckTask task = new TelecomCheckTask(this, strProvider, this.serverCheckListener);
			task.execute();

			// Runs after the task is started; below Android O the method does nothing and the
			// service is not put in the foreground.
			startForegroundNotification();
		} else {
			sendWidgetBroadcasts(this);
		}

		// The base Service implementation returns a sticky start mode, so a restarted service may
		// receive the null intent that the else branch handles.
		return super.onStartCommand(intent, flags, startId);
	}

	private void startForegroundNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				final String channelId = "hello_mobile_service_channel";
				NotificationChannel channel = new NotificationChannel(channelId, "hello_mobile", NotificationManager.IMPORTANCE_LOW);
				channel.enableVibration(false);
				channel.setSound(null, null);
				// Creating a channel with an id that already exists does not add a second channel,
				// so calling this on every start is harmless.
				notificationManager.createNotificationChannel(channel);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
				builder.setSmallIcon(R.drawable.icon);
				builder.setContentTitle("HelloMobile");

				Notification notification = builder.build();
				// The fixed id means repeated starts replace the same notification rather than
				// stacking new ones.
				final int NOTIFICATION_ID = 1;
				startForeground(NOTIFICATION_ID, notification);
			}
		}
	}

	/**
	 * Uses explicit intents, so only the two widget provider classes receive ACTION_FORCE_REDRAW.
	 */
	private void sendWidgetBroadcasts(Context context) {
		Intent intentWidget = new Intent(context, HomeWidget_2x1.class);
		intentWidget.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
		context.sendBroadcast(intentWidget);

		Intent intentWidget_4x1 = new Intent(context, HomeWidget_4x1.class);
		intentWidget_4x1.setAction(HomeWidgetHelper.ACTION_FORCE_REDRAW);
		context.sendBroadcast(intentWidget_4x1);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(logTag, "mBroadcastReceiver::onReceive() : " + action);

			if(Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action) ||
					Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) ) {
				sendWidgetBroadcasts(context);
			}
		}
	};

	//AsyncTask로 telecom check하고 결과를 전달받음
	TelecomCheckTask.ResultCallback serverCheckListener = new TelecomCheckTask.ResultCallback() {
		// A true result leads to the token and usage chain; false shows a network alert and only
		// hides the overlay, passing the service itself as the context.
		@Override
		public void onFinished(Context context, String provider, boolean onResult) {
			Log.d(logTag, "http onResultCheckServer:" + onResult);
			// 서버 접속 가능할 때
			if(onResult) {
				updateWidget(context, provider);
			} else {
				String strMessage = context.getString(R.string.widget_alert_network_error);
				HomeWidgetHelper.showMessageAlert(context.getApplicationContext(), strMessage);
				scheduleRedraw(JWidgetService.this, provider);
			}
		}
	};


	/**
	 * First redraws the matching widget size from what is already stored, then decides whether to
	 * go online. A provider name matching neither size redraws nothing here but still goes on to
	 * the token check. Network requests start only when a token exists and the auto-login flag is
	 * true; otherwise the overlay is hidden.
	 */
	private void updateWidget(Context context, String providerName)
	{
		Log.d(logTag, "updateWidget");

		if(HomeWidget_2x1.class.getSimpleName().equalsIgnoreCase(providerName)) {
			updateWidget2x1(context);
		} else if(HomeWidget_4x1.class.getSimpleName().equalsIgnoreCase(providerName)) {
			updateWidget4x1(context);
		}

		String PREFS_NAME = "HelloMobile";
		PreferenceUtils.setPreferences(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));

		boolean autoLoginStatus = PreferenceUtils.getBoolean("AUTO_LOGIN_STATUS", false);

		//userToken null체크
		String userToken = UrlConfig.getToken(context);
		Log.d(logTag, "userToken:" + (TextUtils.isEmpty(userToken) ? "empty" : "***"));
		Log.d(logTag, "AUTO_LOGIN_STATUS:" + autoLoginStatus);

		if(TextUtils.isEmpty(userToken) || !autoLoginStatus) {
			scheduleRedraw(context, providerName);
		} else {
			// The argument order matters: requestUpdate reads params[0] as the provider and
			// params[1] as the token.
			requestUpdate(context, 10, providerName, userToken);
		}
	}

	protected void updateWidget2x1(Context context) {
		ComponentName component = new ComponentName(context, HomeWidget_2x1.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int [] appWidgetIds = appWidgetManager.getAppWidgetIds(component);
		HomeWidgetHelper.refreshWidgets2x1(context, appWidgetManager, appWidgetIds);
	}

	protected void updateWidget4x1(Context context) {
		ComponentName component = new ComponentName(context, HomeWidget_4x1.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int [] appWidgetIds = appWidgetManager.getAppWidgetIds(component);
		HomeWidgetHelper.refreshWidgets4x1(context, appWidgetManager, appWidgetIds);
	}

	// type 10: token 인증, type 20: 사용량 조회
	protected void requestUpdate(Context context, int type, String... params)
	{
		// When offline, the flag is cleared and the overlay hidden without any request being
		// queued.
		boolean valid = NetworkUtils.isNetworkAvailable(context);
		if(!valid) {
			HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
			String providerName = params[0];
			scheduleRedraw(context, providerName);
			return;
		}

		// When a request is already pending, or the type is neither 10 nor 20, control falls to
		// the scheduleRedraw call below, which only hides the overlay. For example, a second
		// refresh that arrives while certification is in flight ends there.
		if(!HomeWidgetHelper.UPDATE_IN_PROGRESS)
		{
			if(type == 10)
			{
				// The flag is raised before the request is queued, so any call made while it is
				// pending takes the fall-through path.
				HomeWidgetHelper.UPDATE_IN_PROGRESS = true;
				String providerName = params[0];
				String userToken = params[1];
				certifyToken(context, type, providerName, userToken);
				return;
			}
			else if(type == 20)
			{
				HomeWidgetHelper.UPDATE_IN_PROGRESS = true;
				// Type 20 expects exactly five params in the order provider, userId, tel, telecom,
				// svAcntNum, as passed from onResultSuccess; fewer would throw an index error.
				fetchUsage(context, type, params[0], params[1], params[2], params[3], params[4]);
				return;
			}
		}

		scheduleRedraw(context, params[0]);
	}

	//token 인증
	public void certifyToken(Context context, int resultCode, final String provider, final String token)
	{
		// The VolleyResult carries the context and the request type (10 here) to mIVolleyCallback,
		// which branches on resultCode; eventCode starts as success and is overwritten on each
		// failure path.
		final VolleyResult result = new VolleyResult();
		result.context = context;
		result.resultCode = resultCode;
		result.eventCode = EventCode.S_SUCCESS;

		String url = UrlConfig.getTokenWidgetApiUrl();
		Log.d(logTag, "WidgetTokenCertifyVolley:" + url);
		// With no endpoint configured, the flag is cleared and the overlay hidden without a
		// request.
		if(TextUtils.isEmpty(url)) {
			HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
			scheduleRedraw(result.context, provider);
			return;
		}

		Response.Listener<String> responseListener = new Response.Listener<String>(){
			@Override
			public void onResponse(String responseString) {
				Log.d(logTag, "WidgetTokenCertifyVolley onResponse:");
				if(responseString!= null && responseString.length() > 0)
				{
					// The body is decoded with TextCodec before XML parsing. A null parse becomes
					// E_INVALID_DATA, which onResultFail treats as a token failure: because
					// resultCode is 10, the login alert is shown.
					String xmlString = TextCodec.decode(responseString);
					ServiceParams parsed = XmlBeanParser.parseXml(xmlString, ServiceParams.class);
					if(parsed == null) {
						result.eventCode = EventCode.E_INVALID_DATA;
						mIVolleyCallback.onResultFail(result, provider);
						return;
					}
					result.data = parsed;

					mIVolleyCallback.onResultSuccess(result, provider);

				} else {
					//응답 데이터가 없음
					result.eventCode = EventCode.E_NETWORK_PROTOCOL_ERROR;
					// An empty body is reported as a protocol error, which onResultFail turns into
					// the network error alert.
					mIVolleyCallback.onResultFail(result, provider);
					return;

				}
			}
		};

		Response.ErrorListener responseErrListener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) 	{
				Log.d(logTag, "WidgetTokenCertifyVolley onErrorResponse:" + error.getMessage());
				result.eventCode = EventCode.E_NETWORK_PROTOCOL_ERROR;
				mIVolleyCallback.onResultFail(result, provider);
			}
		};

		// Volley sends the map from getParams as the form body of the POST: the token plus a fixed
		// dummy field.
		StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, responseErrListener) {
			@Override
			protected Map<String, String> getParams() {
				
				Log.d(logTag, "getParams-token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				
				map.put("dummy", "dummy");
				
				return map;
			}
		};

		// Each call creates a new request queue from the application context rather than the
		// passed context.
		Volley.newRequestQueue(context.getApplicationContext()).add(request);
	}

	//hello mobile information
	public void fetchUsage(Context context, int resultCode, final String provider, String userId, String tel, String telecom, String svAcntNum)
	{
		// resultCode 20 routes the outcome to the usage branch of onResultSuccess, and a failure
		// never shows the login alert.
		final VolleyResult result = new VolleyResult();
		result.context = context;
		result.resultCode = resultCode;
		result.eventCode = EventCode.S_SUCCESS;


		String url = UrlConfig.getInquiryRealuseApiUrl();

		if(TextUtils.isEmpty(url)) {
			HomeWidgetHelper.UPDATE_IN_PROGRESS = false;
			scheduleRedraw(result.context, provider);
			return;
		}

		Response.Listener<String> responseListener = new Response.Listener<String>()
		{
			@Override
			public void onResponse(String responseString)
			{
				Log.d(logTag, "WidgetGetUsageVolley onResponse:");
				String body = TextCodec.decode(responseString);
				// The stored usage info is cleared before parsing, so an empty or unparsable
				// response leaves it empty instead of stale.
				HelloPrefs.put("widget_usage_info", "");

				if(!TextUtils.isEmpty(body)) {
					try {
						JSONObject cpData = new JSONObject(body);
						// Only a non-empty object is stored, Base64-encoded. An empty object such
						// as {} is still reported as success, with nothing stored.
						if(cpData.length() > 0) {
							HelloPrefs.put("widget_usage_info", Base64Utils.encode(cpData.toString()));
						}
						result.data = cpData;
						result.eventCode = EventCode.S_SUCCESS;
						mIVolleyCallback.onResultSuccess(result, provider);
					} catch (JSONException e) {
						e.printStackTrace();
						// E_INTERNAL_ERROR reaches the else branch of onResultFail; because
						// resultCode is 20, no alert is shown and the widgets are simply redrawn.
						result.eventCode = EventCode.E_INTERNAL_ERROR;
						mIVolleyCallback.onResultFail(result, provider);
					}
				} else {
					result.eventCode = EventCode.E_NETWORK_PROTOCOL_ERROR;
					mIVolleyCallback.onResultFail(result, provider);
				}
			}
		};

		Response.ErrorListener responseErrListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.d(logTag, "WidgetGetUsageVolley onErrorResponse:" + error.getMessage());
				result.eventCode = EventCode.E_NETWORK_PROTOCOL_ERROR;
				mIVolleyCallback.onResultFail(result, provider);
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, responseErrListener) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();

				// userid is sent as is, while tel, telecom and sv_acnt_num are Base64-encoded. A
				// null account number or the literal text "null" is sent as an encoded empty
				// string; version and versionCode are fixed values.
				map.put("userid", userId);
				map.put("tel", Base64Utils.encode(tel));
				map.put("telecom", Base64Utils.encode(telecom));
				String sv_acnt_num = "";
				if(svAcntNum != null && !svAcntNum.equals("null")) {
					sv_acnt_num = svAcntNum;
				}
				map.put("sv_acnt_num", Base64Utils.encode(sv_acnt_num));

				String version = "1.3.19";
				map.put("version", version);
				map.put("versionCode", String.valueOf(1319));

				return map;

			}
		};

		Volley.newRequestQueue(context.getApplicationContext()).add(request);
	}

	/**
	 * Any name other than the 2x1 class name, compared case-insensitively and including null, is
	 * treated as the 4x1 widget. The partial update only shows progressbarback and keeps the rest
	 * of each widget's views.
	 */
	public void redrawWidget(Context context, String providerName) {
		int layoutId;
		Class provider;
		if(HomeWidget_2x1.class.getSimpleName().equalsIgnoreCase(providerName)) {
			layoutId = R.layout.j_widget_2x1;
			provider = HomeWidget_2x1.class;
		} else {
			layoutId = R.layout.j_widget_4x1;
			provider = HomeWidget_4x1.class;
		}

		RemoteViews rvWidget = new RemoteViews(context.getPackageName(), layoutId);

		rvWidget.setViewVisibility(R.id.progressbarback, View.VISIBLE);

		ComponentName component = new ComponentName(context, provider);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(component);

		for (int appWidgetId : appWidgetIds) {
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rvWidget);
		}
	}

	/**
	 * Uses the same name-to-size mapping as redrawWidget. It runs once on a Timer thread after 100
	 * ms and hides the overlay on every instance of that size; cancelling the timer ends its
	 * thread. On Android O and later it then stops the service that startForegroundNotification
	 * put in the foreground, while older versions leave the service running.
	 */
	public void scheduleRedraw(final Context context, final String providerName) {
		int layoutId;
		final Class providerType;
		if(HomeWidget_2x1.class.getSimpleName().equalsIgnoreCase(providerName)) {
			layoutId = R.layout.j_widget_2x1;
			providerType = HomeWidget_2x1.class;
		} else {
			layoutId = R.layout.j_widget_4x1;
			providerType = HomeWidget_4x1.class;
		}

		final int finalLayoutId = layoutId;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				RemoteViews rvWidget = new RemoteViews(context.getPackageName(), finalLayoutId);
				rvWidget.setViewVisibility(R.id.progressbarback, View.GONE);
				ComponentName component = new ComponentName(context, providerType);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(component);

				for (int appWidgetId : appWidgetIds) {
					appWidgetManager.partiallyUpdateAppWidget(appWidgetId, rvWidget);
				}
				timer.cancel();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					stopSelf();
				}
			}
		}, 100);
	}

	/**
	 * data holds a ServiceParams for type 10 and a JSONObject for type 20, and the success
	 * branches cast it accordingly.
	 */
	public class VolleyResult {
		public Context context;
		public int resultCode;
		public EventCode eventCode;
		public Object data;  // ServiceParams
	}

	/**
	 * Both methods of mIVolleyCallback always return false, and the callers in this class do not
	 * use the value.
	 */
	public interface VolleyCallback {
		boolean onResultFail(VolleyResult result, String provider);   // not handled if return false
		boolean onResultSuccess(VolleyResult result, String provider);   // not handled if return false
	}

	VolleyCallback mIVolleyCallback = new VolleyCallback() {

		@Override
		public boolean onResultFail(VolleyResult result, String provider) {
			Log.d(logTag, "mIVolleyCallback:onResultFail");
			// This flag only labels the Crashlytics key; the widget updates below still cover both
			// sizes.
			boolean is_2x1 = HomeWidget_2x1.class.getSimpleName().equalsIgnoreCase(provider);		//false 이면 4x1

			// This class produces E_INVALID_DATA, E_NETWORK_PROTOCOL_ERROR and E_INTERNAL_ERROR. A
			// protocol error shows the network alert, and the other two go to the else branch,
			// where only a type 10 request shows the login alert.
			if(result.eventCode == EventCode.E_SYSTEM_CHECK)
			{
				Logger.info(logTag, "EventCode.E_SYSTEM_CHECK");
			}
			else if(result.eventCode  == EventCode.E_NETWORK_TIMEOUT)
			{
				Logger.warn(logTag, "EventCode.E_NETWORK_TIMEOUT");
				Crashlytics.setString("EventCode", String.format("%s EventCode.E_NETWORK_TIMEOUT", is_2x1?"2x1":"4x1") );

				HomeWidgetHelper.showNetworkErrorAlert(result.context);
			}
			else if(result.eventCode  == EventCode.E_NETWORK_ERROR)
			{
				Logger.warn(logTag, "EventCode.E_NETWORK_ERROR");
				Crashlytics.setString("EventCode", String.format("%s EventCode.E_NETWORK_ERROR", is_2x1?"2x1":"4x1") );

				HomeWidgetHelper.showNetworkErrorAlert(result.context);
			}
			else if(result.eventCode  == EventCode.E_NETWORK_PROTOCOL_ERROR)
			{
				Logger.info(logTag, "EventCode.E_NETWORK_PROTOCOL_ERROR");

				Crashlytics.setString("EventCode",String.format("%s EventCode.E_NETWORK_PROTOCOL_ERROR", is_2x1?"2x1":"4x1"));

				HomeWidgetHelper.showNetworkErrorAlert(result.context);
			}
			else
			{
				// token 인증 실패
				if (result.resultCode == 10) {
					HomeWidgetHelper.showLoginAlert(result.context);
				}
			}

			// Whatever the code, both sizes are redrawn from stored data, the overlay is hidden
			// and the flag is cleared.
			updateWidget2x1(result.context);
			updateWidget4x1(result.context);

			scheduleRedraw(result.context, provider);
			HomeWidgetHelper.UPDATE_IN_PROGRESS = false;

			return false; //not handled
		}


		@Override
		public boolean onResultSuccess(VolleyResult result, String provider) {
			Log.d(logTag, "mIVolleyCallback:onResultSuccess");

			// The flag is cleared first so that the chained type 20 request can pass the guard in
			// requestUpdate.
			HomeWidgetHelper.UPDATE_IN_PROGRESS = false;

			//account 정보 수신
			switch (result.resultCode) {
				case 10:   // user certification
				{
					if (result.eventCode == EventCode.E_SYSTEM_CHECK) {
						Log.d(logTag, "EventCode.E_SYSTEM_CHECK");
					} else {
						ServiceParams params = (ServiceParams) result.data;
						CJApplication.getInstance().handleResult(params);
						if(params!=null) {
							String msgCode = params.getMsgCode();
							String userId = params.getUserId();
							String telNum = params.getCpNo();
							String mnoBizCd = params.getMnoBizCd();
							String svAcntNum = params.getSvAcntNum();

							//msgCode 0 이면 성공
							if (msgCode != null && msgCode.equalsIgnoreCase("0")) {
								if (!TextUtils.isEmpty(userId)) {
									// The carrier code is saved for the web view before the usage
									// request is made.
									CommonPrefs.getPreferences(result.context).edit().putString("webview_telecom", mnoBizCd).apply();

									if (!TextUtils.isEmpty(telNum))
									{
										requestUpdate(result.context, 20, provider, userId, telNum, mnoBizCd, svAcntNum);
										return false; //use fetchUsage
									}
								}

							} else if ( msgCode != null && msgCode.equalsIgnoreCase("-2") ){
								HomeWidgetHelper.showRenewTokenAlert(result.context);
							} else {
								HomeWidgetHelper.showLoginAlert(result.context);
							}
						}
						else
						{
							HomeWidgetHelper.showLoginAlert(result.context);
						}
					}
				}
				break;

				case 20:   // usage information
				{
					// fetchUsage stores the parsed JSONObject here; it is never null on the
					// success path.
					JSONObject cpData = (JSONObject) result.data;

					CJApplication.getInstance().handleJson(cpData);

					Log.d(logTag, "SPT_USAGE - FORCE_WIDGET_REDRAW");
					updateWidget2x1(result.context);
					updateWidget4x1(result.context);

					long curTS = System.currentTimeMillis();
					// Locale.US keeps the stored millisecond timestamp in ASCII digits.
					HelloPrefs.put("widget_usage_last", String.format(Locale.US, "%d", curTS));

					// The notice alert needs both the helper's check and an application that is
					// not yet initialized.
					if (HomeWidgetHelper.needsNoticeCheck())
					{
						if (!CJApplication.getInstance().isInitialized()) {
							HomeWidgetHelper.showNoticeAlert(result.context);
						}
					}
				}
				break;

				default:
					// Any other request type returns without scheduleRedraw, so the overlay is not
					// hidden on this path.
					return false;
			}

			// Reached after usage results and after certification outcomes that do not chain a
			// usage request.
			scheduleRedraw(result.context, provider);

			return false; //not handled
		}
	};
}

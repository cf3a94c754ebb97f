/*
 * Checks a server status endpoint in the background and reacts on the UI thread. doInBackground
 * builds a GET URL from UrlConfig.getChkDateUrl() plus the saved telecom preference, and returns
 * the body or one of the sentinels "", "Exception" or "URL_ERROR". onPostExecute splits that
 * string on "^^" and then shows an alert, starts LauncherActivity, or marks the check failed. It
 * then reports to the ResultCallback with the tag given at construction. The Context is held
 * weakly, so results are dropped once it has been collected.
 */
package com.ixladex.hellomobile.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixladex.hellomobile.LauncherActivity;
import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.common.CommonPrefs;
import com.ixladex.hellomobile.f.UrlConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;

public class TelecomCheckTask extends AsyncTask<String,Void,String> {

	/**
	 * Receives the context, the caller's tag and whether the response was unusable; isFail is
	 * false on the alert and relaunch paths.
	 */
	public interface ResultCallback {
		public void onFinished(Context context,String tag,boolean isFail);
	}

	/**
	 * Weak, so a pending task does not keep an Activity or other Context from being collected.
	 */
	private WeakReference<Context> contextRef;
	private String tag;
	private ResultCallback callback;

	public TelecomCheckTask(Context context, String tag,ResultCallback callback){
		this.contextRef = new WeakReference<Context>(context);
		this.tag=tag;
		this.callback=callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String contentAsString = null;
		Log.d("dana","http doInBackground_1:" );
		HttpURLConnection conn = null;
		try {
			// An unset preference yields an empty value and a URL ending in "?telecom="; the value
			// is appended as is, without URL encoding.
			String telecom = CommonPrefs.getPreferences().getString("webview_telecom", "");
			String strUrl = UrlConfig.getChkDateUrl() + "?telecom=" + telecom;
			// A leading "/" means the base address is only a path, which URL cannot parse without
			// a protocol; the "URL_ERROR" sentinel makes onPostExecute open LauncherActivity
			// instead.
			if (strUrl.startsWith("/")) return "URL_ERROR";
			Log.d("dana","http doInBackground_1:" +strUrl );
			URL url = new URL(strUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/html");
			// add timeout
            conn.setConnectTimeout(2500 /* milliseconds */);
            conn.setReadTimeout(25000 /* milliseconds */);
			// No request body: output on would turn the GET into a POST.
			conn.setDoOutput(false);
			conn.setDoInput(true);
			Log.d("dana","http doInBackground_2:" );
			// This call sends the request, and any network error or timeout throws into the catch
			// below.
			int responseCode = conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK) { // check server status.
				Log.d("dana","http doInBackground_3:" );
				// save response string as stream
				InputStream inputStream = conn.getInputStream();
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
				String line;
				while ((line = reader.readLine()) != null) {
					// Each line keeps a trailing "\n", so even a one-line body ends with a
					// newline.
					sb.append(line + "\n");
				}
				reader.close();
				conn.disconnect();
				Log.d("dana","http doInBackground_4:" );
				contentAsString = sb.toString();
			}
			else {
				Log.d("dana","http doInBackground_else:" + responseCode);
				conn.disconnect();
				// An empty result is shorter than five characters, so onPostExecute treats it as a
				// failure.
				contentAsString = "";

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("dana","http doInBackground_Exception:" + e.getMessage());
			if (conn != null) conn.disconnect();
			// This sentinel is nine characters long, so it passes the length check and maps to the
			// network-error alert.
			contentAsString = "Exception";
		}
		
		return contentAsString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("dana","http onPostExecute:");
		Context context = contextRef.get();
		// Nothing can be shown or updated once the context has been collected.
		if (context == null) return;
		boolean isFail=false;
		
		String message ="";
		// The length test runs before trimming. Body "T^^T" arrives as "T^^T\n" (five characters),
		// passes, splits into two fields and shows the fixed maintenance notice, while "" fails.
		if(result!=null && result.length()>=5) {
			// Trimmed first, so the newline after the last line is not part of the last field.
			String resultArray[] = result.trim().split("\\^\\^");
			// A first field of "T", in any case, means an alert is shown; the second field decides
			// where its text comes from.
			if (resultArray[0].equalsIgnoreCase("T")) {
				if (resultArray[1].equalsIgnoreCase("T")) {
					if (resultArray.length >= 5) {
						// The fifth field carries a URL-encoded message; when it is empty, the
						// built-in system-check notice is used.
						if (TextUtils.isEmpty(resultArray[4])) {
							message = "안정된 서비스 제공을 위한 시스템 점검중입니다.\n작업 시간 동안 서비스 이용이 제한 되오니 양해 부탁 드립니다.";
						} else {
							try {
								// URL decoding turns "+" into a space and %XX sequences into UTF-8
								// characters.
								message = URLDecoder.decode(resultArray[4], "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								message = "안정된 서비스 제공을 위한 시스템 점검중입니다.\n작업 시간 동안 서비스 이용이 제한 되오니 양해 부탁 드립니다";
							}
						}
					} else {
						message = "안정된 서비스 제공을 위한 시스템 점검중입니다.\n작업 시간 동안 서비스 이용이 제한 되오니 양해 부탁 드립니다.";
					}
				} else {
					// Otherwise the message comes from the fourth field, falling back to the
					// string resource when it is absent or decodes to empty.
					try {
						message = resultArray.length >= 4 ? URLDecoder.decode(resultArray[3], "UTF-8") : "";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						message = context.getString(R.string.dialog_network_system_check_msg);
					}
					if (TextUtils.isEmpty(message)) {
						message = context.getString(R.string.dialog_network_system_check_msg);
					}
				}
				HomeWidgetHelper.showMessageAlert(context, message);
			} else if (resultArray[0].equalsIgnoreCase("Exception")) {
				Log.d("dana", "http onPostExecute:Exception!");
				message = context.getString(R.string.widget_alert_network_error);
				HomeWidgetHelper.showMessageAlert(context, message);
			} else if (resultArray[0].equalsIgnoreCase("URL_ERROR")) {
				Log.d("dana", "http onPostExecute:URL_ERROR!");
				// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for
				// example when the task is started from a widget.
				Intent intent = new Intent(context, LauncherActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else{
				// Any other first field, such as the start of an HTML error page, counts as a
				// failure.
				isFail=true;
			}
		}
		else{
			isFail=true;
		}

		// The callback runs on every path that has a context.
		if(callback!=null){
			callback.onFinished(context,tag,isFail);
		}

	}


}

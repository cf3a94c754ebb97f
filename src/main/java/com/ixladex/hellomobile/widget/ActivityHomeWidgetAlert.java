/*
 * Shows one home-widget alert dialog over a blurred, titleless window and finishes when the dialog
 * is answered or cancelled. onResume reads the alert-type extra and calls the matching show
 * method. Each show method returns early if the activity is finishing or its dialog is already
 * visible. Otherwise it builds the dialog and stores it in a field that its button handlers use to
 * dismiss it. The login prompts send the user to LauncherActivity in a new task with
 * KEY_CALL_WIDGET_LOGIN set.
 */
package com.ixladex.hellomobile.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.crashlytics.android.Crashlytics;
import com.ixladex.hellomobile.HelloMainActivity;
import com.ixladex.hellomobile.LauncherActivity;
import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.common.CJApplication;
import com.ixladex.hellomobile.util.HelloPrefs;
import com.ixladex.hellomobile.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ActivityHomeWidgetAlert extends Activity {

	private static String tag = ActivityHomeWidgetAlert.class.getSimpleName();

	/**
	 * Each show method keeps its dialog in one of these fields so that a repeat call while it is
	 * visible is skipped; the auto-login and login-expired dialogs share loginDialog, so a visible
	 * one blocks the other.
	 */
	AlertDialog loginDialog;
	AlertDialog networkErrorDialog;
	AlertDialog newestDataDialog;
	AlertDialog noticeDialog;
	AlertDialog protocolErrorDialog;
	/**
	 * Assigned when the notice layout is inflated and read by the notice's confirm button.
	 */
	private CheckBox dontShowCheckBox;

	/**
	 * Returns false at once when unchecked; otherwise formats the current date as yyyyMMdd in the
	 * default locale and asks HelloPrefs.isSameDate whether the value under pref_key matches it.
	 */
	private boolean isShownToday(String pref_key, boolean isChecked) {

		if (!isChecked)
			return false;

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String today = df.format(cal.getTime());
		return HelloPrefs.isSameDate(pref_key, today);
	}

	/**
	 * Looks only at the top activity of the first running task. LauncherActivity or
	 * HelloMainActivity there, matched by full class name, counts as not covered and returns false.
	 */
	private boolean isOtherActivityOnTop() {

		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = mActivityManager.getRunningTasks(1).get(0);
		if (task.topActivity.getClassName().equals(LauncherActivity.class.getName()))
			return false;
		if (task.topActivity.getClassName().equals(HelloMainActivity.class.getName()))
			return false;
		return true;

	}

	/**
	 * Confirm opens LauncherActivity flagged for widget login and then dismisses and finishes;
	 * cancel only dismisses and finishes.
	 */
	public void showAutoLoginDialog() {

		if (isFinishing()) {
			return;
		}
		if (loginDialog != null && loginDialog.isShowing()) {
			// There is an dialog already displayed. Don't create another
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(ActivityHomeWidgetAlert.this, LauncherActivity.class);
				// LauncherActivity starts as a new task rather than inside this alert's task,
				// which is finished just below.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_LOGIN, true);
				startActivity(intent);

				if (loginDialog != null)
					loginDialog.dismiss();

				finish();
			}
		});

		builder.setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) { 
				if (loginDialog != null)
					loginDialog.dismiss();
				finish();
			}
		});

		// Back or an outside touch also ends in finish(), so every way out of the dialog closes
		// the activity.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (noticeDialog != null)
					noticeDialog.dismiss();
				finish();
			}
		});

		builder.setTitle("로그인");
		builder.setMessage("자동로그인 설정 및 로그인을 하셔야 사용이 가능합니다.\n확인을 누르면 로그인 페이지로 이동합니다.");

		loginDialog = builder.create();
		loginDialog.show();
	}

	/**
	 * Shows the caller's text, which onResume takes from KEY_ALERT_MSG, under the shared
	 * protocol-error title; its single button dismisses the dialog and finishes.
	 */
	public void showProtocolErrorDialog(String desctipt) {

		if (isFinishing()) {
			return;
		}

		if (protocolErrorDialog != null && protocolErrorDialog.isShowing()) {
			// There is an dialog already displayed. Don't create another
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (protocolErrorDialog != null)
					protocolErrorDialog.dismiss();
				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (noticeDialog != null)
					noticeDialog.dismiss();
				finish();
			}
		});

		builder.setTitle(getString(R.string.dialog_network_protocol_error_title));
		builder.setMessage(desctipt);

		protocolErrorDialog = builder.create();
		protocolErrorDialog.show();
	}

	/**
	 * Uses the same title as the protocol-error dialog, with a fixed network-error message.
	 */
	public void showNetworkErrorDialog() {

		if (isFinishing()) {
			return;
		}

		if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
			// There is an dialog already displayed. Don't create another
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (networkErrorDialog != null)
					networkErrorDialog.dismiss();
				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (noticeDialog != null)
					noticeDialog.dismiss();
				finish();
			}
		});

		builder.setTitle(getString(R.string.dialog_network_protocol_error_title));
		builder.setMessage(getString(R.string.widget_alert_network_error));

		networkErrorDialog = builder.create();
		networkErrorDialog.show();
		// Each display is also sent to Crashlytics as a non-fatal exception.
		Crashlytics.logException(new Exception("NetWorkAlert showed!!"));
	}

	/**
	 * Has the same single-button, finish-on-exit shape as the error dialogs, with a newest-data
	 * message.
	 */
	public void showNewestDataDialog() {

		if (isFinishing()) {
			return;
		}

		if (newestDataDialog != null && newestDataDialog.isShowing()) {
			// There is an dialog already displayed. Don't create another
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				if (newestDataDialog != null)
					newestDataDialog.dismiss();

				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (noticeDialog != null)
					noticeDialog.dismiss();
				finish();
			}
		});

		builder.setTitle(getString(R.string.dialog_network_protocol_error_title));
		builder.setMessage(getString(R.string.widget_alert_newest_data));
		newestDataDialog = builder.create();
		newestDataDialog.show();
	}

	/**
	 * Builds the notice from a custom layout that holds a don't-show-again checkbox.
	 */
	public void showNoticeDialog() {

		if (isFinishing()) {

			return;
		}

		if (noticeDialog != null && noticeDialog.isShowing()) {

			return;
		}
		LayoutInflater oInflater = getLayoutInflater();

		View oView = oInflater.inflate(R.layout.dialog_layout_widget_notice, null);

		dontShowCheckBox = oView.findViewById(R.id.cb_check_dont_see);
		dontShowCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(oView);
		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Passes the checkbox state under the key notice_check_state; an unchecked box
				// makes isShownToday return without reading preferences.
				isShownToday("notice_check_state",
						dontShowCheckBox.isChecked());
				if (noticeDialog != null)
					noticeDialog.dismiss();

				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (noticeDialog != null)
					noticeDialog.dismiss();
				finish();
			}
		});

		builder.setTitle("사용상의 주의");

		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Behaves like showAutoLoginDialog but explains that login data is gone after long disuse;
	 * because it shares loginDialog, it is skipped while an auto-login dialog is showing.
	 */
	public void showLoginExpiredDialog() {

		if (isFinishing()) {
			return;
		}
		if (loginDialog != null && loginDialog.isShowing()) {
			// There is an dialog already displayed. Don't create another
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(ActivityHomeWidgetAlert.this, LauncherActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(HomeWidgetHelper.KEY_CALL_WIDGET_LOGIN, true);
				startActivity(intent);

				if (loginDialog != null)
					loginDialog.dismiss();

				finish();
			}
		});

		builder.setNegativeButton(getString(R.string.title_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) { 
				if (loginDialog != null)
					loginDialog.dismiss();
				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				if (noticeDialog != null)
					noticeDialog.dismiss();
				finish();
			}
		});

		builder.setTitle("로그인");
		builder.setMessage("장시간 미사용으로 로그인 정보가 존재하지 않습니다.\n앱을 실행하시고 로그인 확인 후 다시 시도해 주시기 바랍니다.");
		loginDialog = builder.create();
		loginDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Blurs whatever is behind this window.
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// requestWindowFeature must run before any content is set; no content view is ever set, so
		// the dialog is the only UI.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Dispatches on KEY_ALERT_TYPE, compared case-insensitively; a missing or unknown type logs an
	 * error and finishes.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// finish() does not return here, so the dispatch below still runs; each show method then
		// sees isFinishing() as true and returns without showing a dialog.
		if (CJApplication.getInstance().isInitialized()) {

			Log.d(tag, "getAppRunning() - true");
			finish();
		}

		Intent intent = getIntent();
		String alertType = intent.getStringExtra(HomeWidgetHelper.KEY_ALERT_TYPE);
		if (TextUtils.isEmpty(alertType)) {

			Logger.error(tag, "No alert type!");
			finish();
			return;
		}

		if (alertType.equalsIgnoreCase(HomeWidgetHelper.VAL_ALERT_TYPE_LOGIN)) {

			showAutoLoginDialog();
		} else if (alertType.equalsIgnoreCase(HomeWidgetHelper.VAL_ALERT_TYPE_NOTICE)) {

			// The notice is shown only when an activity other than LauncherActivity or
			// HelloMainActivity is on top; otherwise the alert just finishes.
			if (isOtherActivityOnTop()) {

				showNoticeDialog();
			} else {

				Log.d(tag, "Runing Activity");
				finish();
			}
		} else if (alertType.equalsIgnoreCase(HomeWidgetHelper.VAL_ALERT_TYPE_NETWORK_ERROR)) {

			showNetworkErrorDialog();
		} else if (alertType.equalsIgnoreCase(HomeWidgetHelper.VAL_ALERT_TYPE_NEWEST_DATA)) {

			showNewestDataDialog();
		} else if (alertType.equalsIgnoreCase(HomeWidgetHelper.VAL_ALERT_TYPE_SERVER_CHECK_DATE)) {

			// getStringExtra yields null when the extra is absent, and that null becomes the
			// dialog message.
			String alertMsg = intent.getStringExtra(HomeWidgetHelper.KEY_ALERT_MSG);
			showProtocolErrorDialog(alertMsg);
		} else if (alertType.equalsIgnoreCase(HomeWidgetHelper.VAL_ALERT_TYPE_RENEW_TOKEN)) {

			showLoginExpiredDialog();
		} else {

			Logger.error(tag, "Invalid alert type!");
			finish();
		}
	}
}

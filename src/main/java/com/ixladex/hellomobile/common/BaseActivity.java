/*
 * Base Activity that subclasses extend to get shared dialogs, broadcast receivers, event handling
 * and the agreement and permission flow. onCreate calls SessionHelper.init and then initBase,
 * which sets up preferences and network helpers and registers receivers chosen by receiverMask,
 * plus a kill receiver that finishes the activity on two app broadcasts. Events arrive through
 * onEvent, which finds an EventCode and passes it to handleEvent; error, network and login codes
 * become alerts. Alerts share the single dialog field, so a new alert dismisses the previous one.
 * The agreement flow runs showAgreementDialog, then checkPermissions, then
 * onRequestPermissionsResult, then handlePermissionGrant, and ends in agreementCallback.onResult.
 */
package com.ixladex.hellomobile.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pririra.launcher.PririraConstants;
import com.pririra.launcher.LauncherLinker;
import com.pririra.launcher.LauncherListener;
import com.ixladex.hellomobile.AgreementCallback;
import com.ixladex.hellomobile.AgreementChoiceListener;
import com.ixladex.hellomobile.AgreementDialog;
import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.f.UrlConfig;
import com.ixladex.hellomobile.util.ActivityReceiver;
import com.ixladex.hellomobile.util.LoadingDialog;
import com.ixladex.hellomobile.util.Logger;
import com.ixladex.hellomobile.util.NetworkReceiver;
import com.ixladex.hellomobile.util.NetworkUtils;
import com.ixladex.hellomobile.util.PreferenceUtils;
import com.ixladex.hellomobile.util.SessionHelper;
import com.ixladex.hellomobile.widget.Widget_GNB;

/**
 * BaseActivity.java
 * - 공통 다이얼로그, 리시버, 권한 처리를 제공하는 기본 Activity
 */
public class BaseActivity extends
		Activity implements EventListener, LauncherListener, ActivityCompat.OnRequestPermissionsResultCallback {

	// Content View
	protected Widget_GNB contentLayout;

	// Loading Dialog
	protected LoadingDialog loadingDialog;

	// Alert Dialog
	protected Dialog dialog;

	// Receivers
	protected ActivityReceiver activityReceiver;
	protected NetworkReceiver networkReceiver;
	protected KillReceiver killReceiver;
	/**
	 * Bits tested by createDialog; showAlert passes positiveFlag alone, so its alerts have only a
	 * 확인 button.
	 */
	public static int positiveFlag = 0x00000001;
	public static int negativeFlag = 0x00000002;

	// Menu
	protected int menuResId;
	protected String menuItemTitle1;
	protected String menuItemTitle2;

	// bit 1: ActivityReceiver, bit 4: NetworkReceiver
	protected int receiverMask = 1;
	/**
	 * When true, KillReceiver ignores the GNB kill action but still finishes on the protocol-error
	 * action; initBase resets it to false, so a subclass must set it after initBase has run.
	 */
	protected boolean keepAlive = false;

	/**
	 * Ready-made listener that finishes this activity on any button; finish() dismisses the
	 * dialogs first.
	 */
	protected DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialogInterface, int i) {
			BaseActivity.this.finish();
		}
	};

	/**
	 * Wraps the code in the event slot and runs it through onEvent at once, on the calling thread;
	 * the loading dialog's back key uses this.
	 */
	private void postEvent(EventCode arg_event) {
		EventMessage msg = new EventMessage(arg_event);
		onEvent(msg);
	}

	/**
	 * @param event
	 * @return true: 개별 activity에서 event를 처리해야하는 경우 false: 개별 activity에서 더이상
	 *         event처리가 불필요한 경우
	 */
	private boolean handleEvent(EventCode event) {

		// ////////////////////////////////////////////////////////
		// ERROR Handling
		// ////////////////////////////////////////////////////////
		switch (event) {
			case E_INVALID_DATA:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_unknown, null);
			// A back key on the loading dialog ends handling here and shows no alert.
			case I_LOADING_DLG_CANCEL:
				return false;
			// Each error code below shows a one-button alert with the default title and a message
			// chosen by the code, then returns false; showAlert hides any loading dialog first.
			case E_INTERNAL_ERROR:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_internal, null);
				return false;
			case E_UNKNOWN_ERROR:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_unknown, null);
				return false;
			case A_NETWORK_NOT_CONNECTED:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_network_not_connected, null);
				return false;
			case A_NETWORK_CHANGED:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_network_changed, null);
				return false;
			case A_NETWORK_DISCONNECTED:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_network_disconnected, null);
				return false;
			case E_NETWORK_ERROR:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_network_error, null);
				return false;
			case E_INTERNAL_SERVER_ERROR:
				showAlert(R.string.alert_title_default,
					R.string.alert_message_internal_server_error, null);
				return false;
			case EV_LOGIN_FAIL:
				showAlert(R.string.alert_title_default,
					R.string.cjlogin_login_fail, null);
				return false;
			case EV_LOGIN_FAIL_ID:
				showAlert(R.string.alert_title_default,
				 R.string.cjlogin_wrong_id, null);
				return false;
			case EV_LOGIN_FAIL_PW:
				showAlert(R.string.alert_title_default,
						R.string.cjlogin_wrong_pw, null);
				return false;
			case EV_LOGIN_FAIL_SERVICE:
				showAlert(R.string.alert_title_default,
						R.string.cjlogin_wrong_service, null);
				return false;
			case EV_LOGIN_FAIL_IPIN:
				showAlert(R.string.alert_title_default,
						R.string.cjlogin_wrong_ipin, null);
				return false;
			case EV_LOGIN_FAIL_RETIRE:
				showAlert(R.string.alert_title_default,
						R.string.cjlogin_wrong_member, null);
				return false;
		}

		// 공통동작
		switch (event) {
			// This switch is reached only for codes that the error switch did not return from.
			case A_NETWORK_CONNECTED:
				return true;// 네트워크 연결되는경우 받는다.
			case EV_UI_BACK_PRESSED:
				onBackPressed();
				return false;
			case EV_EXIT:
				finish();
				return false;
			// dismissDialogs also unregisters the activity and network receivers, so they stop on
			// this event.
			case EV_UI_ONDESTROY:
				dismissDialogs();
				return false;
		}

		// Codes with no case above, such as E_NETWORK_TIMEOUT or EV_LOGIN_FAIL_DORMANCY, fall
		// through to true with no action.
		return true;
	}

	/**
	 * Dismisses dialogs and releases the mask-based receivers, then calls the framework finish
	 * directly; the kill receiver stays registered until onDestroy.
	 */
	private void forceFinish() {
		dismissDialogs();
		super.finish();
	}

	// kill 요청 broadcast를 받으면 activity를 종료한다.
	class KillReceiver extends BroadcastReceiver {
		/**
		 * Returns early once the activity is finishing, so a second kill broadcast does not finish
		 * it again.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isFinishing()) {
				return;
			}
			if (context == null || intent == null) {
				return;
			}
			// The GNB action is skipped while keepAlive is true, the protocol-error action
			// finishes the activity, and any other action is ignored.
			if ("com.ixladex.hellomobile.request.kill.from.gnb".equals(intent
					.getAction())) {
				if (keepAlive) {
					return;
				}
			} else if (!"com.ixladex.hellomobile.request.kill.from.network.protocol.error"
					.equals(intent.getAction())) {
				return;
			}
			forceFinish();
		}
	}

	private void registerReceivers() {

		// Releases receivers from an earlier call so the mask-based receivers are not registered
		// twice.
		unregisterReceivers();

		// With the default mask 1, only ActivityReceiver is registered; a subclass that sets 5
		// (1|4) before onCreate also gets NetworkReceiver, because 5 & 4 = 4.
		if ((receiverMask & 1) != 0) {
			activityReceiver = new ActivityReceiver(this);
			ContextCompat.registerReceiver(this, activityReceiver, activityReceiver.getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		if ((receiverMask & 4) != 0) {
			networkReceiver = new NetworkReceiver(this);
			// Registered with the plain framework call and no export flag, using the receiver's
			// own filter.
			registerReceiver(networkReceiver, networkReceiver.getIntentFilter());
		}
		// The kill receiver is registered whatever the mask is, for this app's broadcasts only.
		// unregisterReceivers does not touch it, so it stays active until onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixladex.hellomobile.request.kill.from.gnb");
		intentFilter
				.addAction("com.ixladex.hellomobile.request.kill.from.network.protocol.error");
		killReceiver = new KillReceiver();
		ContextCompat.registerReceiver(this, killReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * @param title
	 * @param message
	 * @param flag
	 * @param onClickListener
	 * @return
	 */
	public Dialog createDialog(int title, int message, int flag,
			DialogInterface.OnClickListener onClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(title));
		builder.setMessage(getString(message));
		if ((BaseActivity.positiveFlag & flag) != 0) {
			builder.setPositiveButton("확인", onClickListener);
		}

		if ((BaseActivity.negativeFlag & flag) != 0) {
			builder.setNegativeButton("취소", onClickListener);
		}
		return builder.create();
	}

	/**
	 * Any BaseActivity in this app whose kill receiver is registered finishes on this action, this
	 * one included, unless it is already finishing; keepAlive does not block it.
	 */
	public void sendKillBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.ixladex.hellomobile.request.kill.from.network.protocol.error");
		sendBroadcast(intent);
	}

	public void showAlert(int title, int message,
			DialogInterface.OnClickListener onClickListener) {
		try {
			setLoadingVisible(false);

			// Only one alert is tracked, so a showing one is dismissed before the field is
			// overwritten; otherwise it would stay on screen with no reference.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = createDialog(title, message, BaseActivity.positiveFlag,
					onClickListener);
			// While finishing, the dialog is still built and stored but not shown.
			if (!BaseActivity.this.isFinishing()) {
				dialog.show();
			}

		} catch (Exception ex) {
			Logger.e(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Set by showAgreementDialog; the overlay prompt and the agree and deny messages call it
	 * without a null check, so that method must run before them.
	 */
	protected AgreementCallback agreementCallback;

	/**
	 * Agreeing continues to checkPermissions; refusing goes through handlePermissionGrant(false)
	 * to the deny message and onResult(false, false). The dialog cannot be cancelled, so the user
	 * has to choose.
	 */
	protected void showAgreementDialog(final AgreementCallback callback) {
		agreementCallback = callback;

		AgreementDialog agreementDialog = new AgreementDialog(this,
				new AgreementChoiceListener() {

					@Override
					public void onChoice(boolean isAgree) {
						if (isAgree) {
							checkPermissions();
						} else {
							handlePermissionGrant(false);
						}
					}
				}, true, UrlConfig.pririraAgreeUrl);

		agreementDialog.setCancelable(false);
		agreementDialog.show();
	} // showAgreementDialog

	/**
	 * One button in the negative slot with a plain-string title; not cancellable, so only the
	 * button closes it. Exceptions are dropped silently.
	 */
	public void showMessageDialog(final String title, final String message,
			final String buttonTitle,
			final DialogInterface.OnClickListener onClickListener) {
		try {

			setLoadingVisible(false);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = createNegativeDialog(title, message, buttonTitle,
					onClickListener);
			dialog.setCancelable(false);
			if (!BaseActivity.this.isFinishing()) {
				dialog.show();
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Cancellable, so the back key or an outside touch calls onCancelListener; both buttons report
	 * to the same onClickListener.
	 */
	public void showConfirmDialog(final String title, final String message,
			final String clickBuntonTitle, final String cancelBuntonTitle,
			final DialogInterface.OnClickListener onClickListener,
			final DialogInterface.OnCancelListener onCancelListener) {
		try {

			setLoadingVisible(false);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = createTwoButtonDialog(title, message, clickBuntonTitle,
					cancelBuntonTitle, onClickListener, onCancelListener);
			dialog.setCancelable(true);
			if (!BaseActivity.this.isFinishing()) {
				dialog.show();
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * 앱실행을 위한 필요 권한을 받았는지 체크하여 각 activity에서 처리 가능하도록 boolean처리 기능.
	 */
	protected void handlePermissionGrant(boolean arg_isGrant) {
		// On API 23 and above without the overlay permission, the user is asked about it before
		// the agreement is stored; below API 23 the grant leads straight to the agree message.
		if (arg_isGrant) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !Settings.canDrawOverlays(BaseActivity.this)) {
				// The cancel text is passed as the positive button title and the setting text as
				// the negative one, so the setting button arrives as BUTTON_NEGATIVE.
				showConfirmDialog(
						getString(R.string.dialog_overlaysetting_title),
						getString(R.string.dialog_overlaysetting_msg),
						getString(R.string.dialog_overlaysetting_cancel),
						getString(R.string.dialog_overlaysetting_setting),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (DialogInterface.BUTTON_NEGATIVE == which) {
									// Reports agreed with the second flag true; unlike
									// showAgreeMessage, this path does not store "Y" through
									// setUserAgreements.
									agreementCallback.onResult(true, true);
								} else {
									showDenyMessage();
								}
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the prompt counts as a refusal.
								showDenyMessage();
							}
						});
			} else {
				// 동의과정 (true, false)
				showAgreeMessage();
			}
		} else {
			showDenyMessage();
		}
	}

	/**
	 * Looks for an EventCode first in event, then in secondaryEvent, then in payload. Returns
	 * false only for the two menu codes and true on every other path, including messages that
	 * carry no EventCode.
	 */
	@Override
	public boolean onEvent(EventMessage msg) {

		Object event = null;
		if (msg.event instanceof EventCode) {
			event = msg.event;
			switch ((EventCode) event) {
				case EV_UI_CREATE_OPTION_MENU:
					// The payload must be a Menu here and a MenuItem below, or the cast throws.
					onCreateOptionsMenu((Menu) msg.payload);
					return false;

				case EV_UI_OPTION_ITEM_SELECTED:
					onOptionsItemSelected((MenuItem) msg.payload);
					return false;

				default:
					event = msg.event;
			}
		} else if (msg.secondaryEvent instanceof EventCode) {
			event = msg.secondaryEvent;
			handleEvent((EventCode) event);
			return true;
		} else {
			// Payload is the last fallback; a non-EventCode payload ends with true and no action.
			event = msg.payload;
			if (!(event instanceof EventCode)) {
				return true;
			}
		}
		handleEvent((EventCode) event);
		return true;
	}

	/**
	 * Single button placed in the negative slot, with title and message given as plain strings
	 * instead of resource ids.
	 */
	public Dialog createNegativeDialog(String title, String message,
			String buttonTitle,
			DialogInterface.OnClickListener onClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(buttonTitle, onClickListener);

		return builder.create();
	}

	/**
	 * The first button title goes on the positive slot and the second on the negative slot, both
	 * with the same listener; the cancel listener is attached only when given.
	 */
	public Dialog createTwoButtonDialog(String title, String message,
			String clickBuntonTitle, String cancelBuntonTitle,
			DialogInterface.OnClickListener onClickListener,
			DialogInterface.OnCancelListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(clickBuntonTitle, onClickListener);
		builder.setNegativeButton(cancelBuntonTitle, onClickListener);
		if (onCancelListener != null) {
			builder.setOnCancelListener(onCancelListener);
		}
		return builder.create();
	}

	/**
	 * Null until initBase; the agree and deny messages pass it to UrlConfig.setUserAgreements.
	 */
	Context hostContext;

	/**
	 * Runs from onCreate, so receiverMask must be set before super.onCreate for the mask to take
	 * effect.
	 */
	protected void initBase() {
		Logger.d("[Acme]",
				" url : ================================================== "
						+ getClass().getSimpleName());
		hostContext = this;
		keepAlive = false;
		// Preferences are set only once per process. They must exist before PreferenceUtils.load and
		// init, and receivers are registered last.
		if (PreferenceUtils.getPreferences() == null) {
			PreferenceUtils.setPreferences(getSharedPreferences("HelloMobile",
					Context.MODE_PRIVATE));
		}
		NetworkUtils.init(this);
		PreferenceUtils.load(this);
		PreferenceUtils.init(this);
		registerReceivers();
	}

	/**
	 * 실행중에 오래 걸리는 작업을 수행하기 전에 이 함수를 호출해 주어야 한다.
	 * 
	 * @param isVisible
	 */
	public void setLoadingVisible(boolean isVisible) {

		if (isVisible) {
			if (contentLayout != null) {
				contentLayout.setEnabled(false);
			}
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK
										&& event.getRepeatCount() == 0
										&& event.getAction() == KeyEvent.ACTION_UP) {
									postEvent(EventCode.I_LOADING_DLG_CANCEL);
								}
								return false;
							}
						});
			}
			if (!BaseActivity.this.isFinishing()) {
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		} else {
			if (contentLayout != null) {
				contentLayout.setEnabled(true);
			}
			// While finishing, the dialog is left to dismissDialogs, which finish and onDestroy
			// call.
			if (!BaseActivity.this.isFinishing()) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}
	}

	protected LauncherLinker launcherLinker;

	/**
	 * 콜게이트를 초기화하고, 부족한 권한이 있으면 요청한다.
	 */
	protected void checkPermissions() {
		// The linker is reused across calls, but the SDK is initialised on each call.
		if (launcherLinker == null) {
			launcherLinker = new LauncherLinker(getApplicationContext(), this);
		}

		launcherLinker.initPririraSDK(
				"YOUR_PRIRIRA_CUSTOMER_ID",
				PririraConstants.PRIRIRA_PRODUCTION_SERVER

		);

		int nVersion = Build.VERSION.SDK_INT;

		// Android 버전 체크
		if (nVersion >= Build.VERSION_CODES.TIRAMISU) {
			if ((checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
					|| (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED)
					|| (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
					|| (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
				requestPermissions(
						new String[] { Manifest.permission.POST_NOTIFICATIONS,
								Manifest.permission.READ_PHONE_STATE,
								Manifest.permission.READ_PHONE_NUMBERS,
								Manifest.permission.WRITE_EXTERNAL_STORAGE },
						1000);
				// The flow continues in onRequestPermissionsResult once the user answers.
				return;
			}
		} else if (nVersion >= Build.VERSION_CODES.R) {
			if ((checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)
					|| (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED)
					|| (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)) {
				requestPermissions(new String[] {
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_PHONE_NUMBERS,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1000);
				return;
			}
		} else if (nVersion >= Build.VERSION_CODES.M) {
			if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
					|| (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED)) {
				requestPermissions(new String[] {
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
				return;
			}
		}
		// Reached when nothing is missing, so no system prompt appears.
		handlePermissionGrant(true);
	}

	/**
	 * @param isVisible
	 *            : 화면 Disable 유무. (Loading Dialog를 보여지게 함.)
	 */
	public void setLoading(boolean isVisible) {

		if (isVisible) {
			if (contentLayout != null) {
				contentLayout.setEnabled(false);
			}
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setBackKeyEnabled(false);
			}
			if (!BaseActivity.this.isFinishing()) {
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					try {
						loadingDialog.show();
					} catch (Exception e) {
					}
				}
			}
		} else {
			if (contentLayout != null) {
				contentLayout.setEnabled(true);
			}
			if (!BaseActivity.this.isFinishing()) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}
	}

	/*
	 * @see com.pririra.launcher.LauncherListener#recvLauncherResult(int,
	 * java.lang.String)
	 */
	@Override
	public void recvLauncherResult(int result_key, String resultStr) {

	} // recvLauncherResult

	/**
	 * 동의 여부(Y)를 저장하고 안내 후 결과를 callback에 전달한다.
	 */
	protected void showAgreeMessage() {

		// Stores "Y" before the message; the callback waits until the button is pressed.
		UrlConfig.setUserAgreements(hostContext, "Y");
		showMessageDialog("", getString(R.string.dialog_agreements_agree),
				getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// Ends the plain agreement path with agreed true and the second flag
						// false.
						agreementCallback.onResult(true, false);
					}

				});

	}

	protected void showDenyMessage() {
		// Stores "N" and reports onResult(false, false) once the button is pressed.
		UrlConfig.setUserAgreements(hostContext, "N");
		showMessageDialog("", getString(R.string.dialog_agreements_deny),
				getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						agreementCallback.onResult(false, false);
					}
				});
	}

	// Dismiss All Dialogs
	protected void dismissDialogs() {
		// Also stops the activity and network receivers, so any path that dismisses dialogs ends
		// those broadcasts; the kill receiver is untouched.
		unregisterReceivers();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// Cleared even when not showing, so the next show builds a fresh dialog.
		loadingDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	@Override
	public void finish() {
		// Dismisses dialogs before the window goes away, so none stay attached to a finished
		// activity.
		dismissDialogs();
		super.finish();
	}

	/**
	 * The null checks let it run repeatedly, since registerReceivers and dismissDialogs both call
	 * it.
	 */
	protected void unregisterReceivers() {
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
		if (activityReceiver != null) {
			unregisterReceiver(activityReceiver);
		}
		networkReceiver = null;
		activityReceiver = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SessionHelper.init(this);
		// Base 초기화 함수
		initBase();
		// Restores the base URL that onSaveInstanceState stored under "myhello", after initBase
		// has run.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("myhello")) {

			UrlConfig.setBaseUrl(savedInstanceState.getString("myhello"));
			Logger.d("onCreate savedInstanceState !!base url : "
					+ UrlConfig.baseUrl);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A menu resource takes precedence; otherwise up to two plain-title items are added,
		// skipping null or empty titles. Returning true lets the menu show.
		if (menuResId > 0) {
			getMenuInflater().inflate(menuResId, menu);
		} else {
			if (menuItemTitle1 != null && menuItemTitle1.length() > 0) {
				menu.add(menuItemTitle1);
			}
			if (menuItemTitle2 != null && menuItemTitle2.length() > 0) {
				menu.add(menuItemTitle2);
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		dismissDialogs();

		// The kill receiver is released only here, matching its registration in registerReceivers.
		if (killReceiver != null) {
			unregisterReceiver(killReceiver);
			killReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		int nPermissionAgree = 0;
		boolean isFinishAlert = false;

		// Counts grants among the four known permissions. An empty result, as when the request is
		// interrupted, counts 0 and leads to the deny path.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];

			if (permission.equals(Manifest.permission.READ_PHONE_STATE)
					|| permission
							.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					|| permission.equals(Manifest.permission.READ_PHONE_NUMBERS)
					|| permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {

				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					nPermissionAgree++;
				}

			}
		}

		// At least two counted grants count as success. For example, on API 33, granting phone
		// state and notifications but denying numbers and storage gives 2 and continues; a single
		// grant takes the deny path.
		if (nPermissionAgree >= 2) {
			isFinishAlert = true;

			if (launcherLinker == null) {
				launcherLinker = new LauncherLinker(getApplicationContext(),
						this);
			}

			// Initialises the SDK again now that the permissions are granted.
			launcherLinker.initPririraSDK(
					"YOUR_PRIRIRA_CUSTOMER_ID",
					PririraConstants.PRIRIRA_PRODUCTION_SERVER);

		}

		// Feeds the same path used when no request was needed.
		handlePermissionGrant(isFinishAlert);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("myhello")) {

			// Assigns the field directly instead of using setBaseUrl as onCreate does; a saved
			// null finishes the activity.
			UrlConfig.baseUrl = savedInstanceState.getString("myhello");
			Logger.d("onRestoreInstanceState !!base url : " + UrlConfig.baseUrl);

			if (UrlConfig.baseUrl == null) {
				BaseActivity.this.finish();
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing 0, 0 turns off the transition animation each time the activity resumes.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Logger.d("onSaveInstanceState !!base url : " + UrlConfig.baseUrl);
		// UrlConfig.baseUrl is static and is lost if the process dies, so it is kept in the bundle
		// and read back in onCreate and onRestoreInstanceState.
		outState.putString("myhello", UrlConfig.baseUrl);
		super.onSaveInstanceState(outState);
	}

} // BaseActivity

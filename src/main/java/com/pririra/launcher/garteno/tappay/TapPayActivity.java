/*
 * Runs a card-payment page in a WebView and connects it to the device's NFC reader, vibrator and
 * Korean text-to-speech. onCreate builds the views, NFC dispatch settings and receivers, then
 * POSTs to the page, which calls back into the public methods such as beginPayment,
 * handlePayloadJson and updateNfcState. A tapped card reaches onNewIntent while tag dispatch is
 * on; the card SDK decodes it, and the result goes back to the page as a javascript: URL posted on
 * the WebView's thread. Field values are encoded one per SDK callback, in a chain, before the page
 * gets them. The finish methods all end in exitApp, which tears down receivers and dispatch and
 * ends the process.
 */
package com.pririra.launcher.garteno.tappay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.b.a.Logger;
import c.b.a.AppConstants;

import com.pririra.launcher.CallQuestServiceInfo;
import com.pririra.launcher.LauncherLinker;
import com.pririra.launcher.jsg.JSCallFun;
import com.pririra.launcher.jsg.JSCallFun_NFC;
import com.garteno.enc.GartenoENC;
import com.garteno.enc.model.ResultError;
import com.garteno.enc.model.ResultResponse;
import com.garteno.nfc.GartenoNFC;
import com.garteno.nfc.mysdk.api.model.TagDecoderError;
import com.garteno.nfc.mysdk.api.model.TagDecoderResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.launcher.UpdateWorker;
import app.launcher.NfcTagReceiver;
import app.launcher.OverlayWindow;
import app.launcher.ReferenceHolder;
import app.launcher.Payload;
import app.launcher.NameComparator;
import app.launcher.RefreshListener;
import app.launcher.TagDispatchReceiver;
import app.launcher.BackgroundSync;
import app.launcher.SyncGate;
import app.launcher.StringUtils;
import app.launcher.TapPayReceiver;
import app.launcher.ConsoleChromeClient;
import app.launcher.XorDecoder;
import app.launcher.TextStyle;
import app.launcher.RemoteConfig;
import app.launcher.LocalPayReceiver;
import app.launcher.CryptoUtils;
import app.launcher.StringDecoder;
import app.launcher.LauncherManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TapPayActivity extends Activity implements RefreshListener {
	public static final String storageKey = StringUtils.xorDecode("");

	/**
	 * Static, so it is shared by every instance; set through setSharedHandler, and onResume
	 * returns early while it is null.
	 */
	private static Handler sharedHandler = null;
	/**
	 * Registered in onCreate and cleared by unregisterTagReceiver; null means nothing is
	 * registered.
	 */
	private TagDispatchReceiver tagReceiver = null;

	/**
	 * Null on a device without NFC. The four dispatch fields below are built once in setupNfc and
	 * handed unchanged to enableForegroundDispatch.
	 */
	private NfcAdapter nfcAdapter = null;
	private IntentFilter[] intentFilters = null;
	private String[][] techLists = null;
	private PendingIntent pendingIntent = null;

	/**
	 * True from enableTagDispatch until disableTagDispatch. onResume restores dispatch when it is
	 * set, and onNewIntent ignores tags when it is clear.
	 */
	private boolean foregroundDispatchActive = false;
	private RefreshListener listener = null;
	/**
	 * Replaced on each handlePayloadJson call. encodeFieldAt then overwrites its values in place,
	 * so the object finally sent to the page keeps the original keys with encoded values.
	 */
	private JSONObject resultJson = null;
	private WebView webView = null;

	/**
	 * Transaction id from the last successful card read, used as the key for getEncodedData. It
	 * stays null until a card has been read.
	 */
	private String encodedKey = null;
	private byte[] savedBytes = null;
	/**
	 * Read from the launching intent's data URI. When present it is POSTed to the page, and card
	 * taps are handled only while it is non-null.
	 */
	private String queryParam = null;

	/**
	 * Both are set by beginPayment. The card token goes into the card-read script, and the session
	 * id goes into the decode-error script.
	 */
	private String cardToken = null;
	private String sessionId = null;

	private boolean nfcReadSuccess = false;
	/**
	 * Last state string from updateNfcState; onActivityResult does nothing while it is blank.
	 */
	private String nfcData = null;
	private boolean paused = false;

	/**
	 * URL of the last finished page, passed as the message when the page is refreshed or
	 * dismissed.
	 */
	private String currentUrl = null;

	private Context appContext = null;

	/**
	 * onResume sends message 6 when successPending is set and 5 otherwise, but only while
	 * resumeReady is true.
	 */
	private boolean resumeReady = false;
	private boolean successPending = false;
	/**
	 * Set before the NFC settings screen is opened and cleared on every resume.
	 */
	private boolean awaitingNfcEnable = false;

	private Vibrator vibrator = null;
	private TextToSpeech tts = null;
	/**
	 * True only once the engine has initialised with Korean available; speak and stopSpeech check
	 * it.
	 */
	private boolean ttsReady = false;

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so the two calls
	 * stay paired.
	 */
	private TapPayReceiver nfcStateReceiver = null;

	/**
	 * Registered through LocalBroadcastManager only between onResume and onPause, while
	 * payReceiver stays registered from onCreate to onDestroy.
	 */
	private final BroadcastReceiver nfcTagReceiver = new NfcTagReceiver(this);
	private final BroadcastReceiver payReceiver = new LocalPayReceiver(this);

	/**
	 * Static accessors like this one let the anonymous callbacks and helper classes reach private
	 * state; the setters return the value they store.
	 */
	public static String getSessionId(TapPayActivity self)
	{
		return self.sessionId;
	}

	/**
	 * Clearing the field makes a second call do nothing. The catch absorbs the exception Android
	 * throws for a receiver that is no longer registered. This is called from onCreate, exitApp
	 * and onDestroy.
	 */
	private void unregisterTagReceiver(){
		try {
			if (tagReceiver != null) {
				unregisterReceiver(tagReceiver);
				tagReceiver = null;
			}
		}catch(Exception e){
			// receiver may already be unregistered
		}
	}

	/**
	 * Posts to the WebView so the script runs on its thread. The NFC state is read when the post
	 * runs, not when it is queued.
	 */
	private void sendToWeb(String jsArg) {
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode("")+jsArg);
		if (webView == null) return;

		webView.post(new Runnable() {
			@Override
			public void run() {
				// Checked again because the runnable runs later than the check above.
				if(webView == null) return;

				boolean hasNfc = true;
				boolean isEnable;
				String success = NameComparator.decodeXor("");
				String fake = JSCallFun_NFC.unscrambleString("");

				// The adapter is looked up fresh here, not taken from the field. No adapter gives
				// hasNfc=false and isEnable=false; an adapter that is switched off gives true and
				// false.
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getAppContext(TapPayActivity.this));
				if (nfcAdapter != null) {
					success = NameComparator.decodeXor("");
					isEnable = nfcAdapter.isEnabled();
				} else {
					isEnable = false;
					hasNfc = false;
				}

				webView.loadUrl(JSCallFun_NFC.unscrambleString("")+jsArg+NameComparator.decodeXor("")+hasNfc+JSCallFun_NFC.unscrambleString("")+isEnable+NameComparator.decodeXor(""));
			}
		});
	}

	public static String getNfcData(TapPayActivity self)
	{
		return self.nfcData;
	}

	public static String setCurrentUrl(TapPayActivity self, String v)
	{
		self.currentUrl=v;
		return v;
	}

	public static boolean setNfcReadSuccess(TapPayActivity self, boolean v)
	{
		self.nfcReadSuccess=v;
		return v;
	}

	private void startFadeIn(){
		try {
			// Fades the page from fully transparent to opaque over 500 ms, slowing toward the end.
			// A failure is only logged, so onCreate carries on.
			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(500);

			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			webView.startAnimation(animation);
		}catch(Exception e){
			Logger.error(XorDecoder.decode(""), e.getMessage());
		}
	}

	public static Context getAppContext(TapPayActivity self)
	{
		return self.appContext;
	}

	public static NfcAdapter getNfcAdapter(TapPayActivity self)
	{
		return self.nfcAdapter;
	}

	public static Vibrator getVibrator(TapPayActivity self)
	{
		return self.vibrator;
	}

	public static TextToSpeech getTts(TapPayActivity self)
	{
		return self.tts;
	}

	public static WebView getWebView(TapPayActivity self)
	{
		return self.webView;
	}

	public static String getCardToken(TapPayActivity self)
	{
		return self.cardToken;
	}

	public static String setEncodedKey(TapPayActivity self, String v)
	{
		self.encodedKey=v;
		return v;
	}

	public static RefreshListener getListener(TapPayActivity self)
	{
		return self.listener;
	}

	public static JSONObject getResultJson(TapPayActivity self)
	{
		return self.resultJson;
	}


	public static void setSharedHandler(Handler handler){
		sharedHandler = handler;
	}

	/**
	 * Static bridge the SDK callback uses to move the chain on to the next index.
	 */
	public static void encodeNextField(TapPayActivity self, GartenoENC gartenoENC, ArrayList<String> dataSet, ArrayList<String> mSet, int index, String jsArg){
		self.encodeFieldAt(gartenoENC, dataSet, mSet, index, jsArg);
	}

	public static void forwardToWeb(TapPayActivity self, String jsArg)
	{
		self.sendToWeb(jsArg);
	}

	// Encodes the values one at a time; after the last one the collected result is passed to the page.
	private void encodeFieldAt(GartenoENC gartenoENC, ArrayList<String> dataSet, ArrayList<String> mSet, int index, String jsArg){
		// Precondition: dataSet and mSet are parallel lists and index is within them. An empty
		// payload throws on get(0), which handlePayloadJson catches. The request starts before
		// this step's listener is attached to the same GartenoENC instance, and each step replaces
		// the listener with one bound to its own index.
		gartenoENC.getEncodedData(Build.VERSION.SDK_INT,encodedKey,mSet.get(index));

		gartenoENC.setBackKeyData(new GartenoENC.BackKeyDataListener() {
			@Override
			public void backKeyResult(ResultResponse backKeyData) {

				try {
					String current = StringDecoder.decode("");
					String pre = StringUtils.xorDecode("");
					Logger.debug(current,pre+dataSet.get(index));

					// Overwrites the plain value under the same key. Example with keys a and b:
					// step 0 stores a's encoded value, and since 2 != 1 it moves to step 1; step 1
					// stores b's, and since 2 == 2 it sends the whole object.
					getResultJson(TapPayActivity.this).put(dataSet.get(index), backKeyData.getEncodedData());
				} catch (JSONException e) {
					Logger.printStackTrace(e);
				}

				if(dataSet.size() == (index+1)){
					if(webView == null) return;

					webView.post(new Runnable() {
						@Override
						public void run() {
							if(webView == null) return;

							String col = TextStyle.xorDecode("");
							Logger.debug(BackgroundSync.decodeString(""), col+ getResultJson(TapPayActivity.this).toString());

							String json = BackgroundSync.decodeString("")+jsArg+TextStyle.xorDecode("")+ getResultJson(TapPayActivity.this).toString()+
									BackgroundSync.decodeString("");
							webView.loadUrl(json);
						}
					});

				}else{
					// The chain advances only from inside the callback, so there is one SDK call
					// at a time, and a field count of n means n nested steps.
					encodeNextField( TapPayActivity.this, gartenoENC, dataSet, mSet, index+1, jsArg);
				}

			}

			@Override
			public void backErrorResult(ResultError errorData) {
				String pre = StringUtils.xorDecode("");
				Logger.debug(StringDecoder.decode(""),pre+errorData.getErrorCode()+StringDecoder.decode("")+errorData.getErrorMessage());
				// The field that could not be encoded is left out (a null value removes it), and the
				// encoding goes on, so the page still gets its answer.
				backKeyResult(new ResultResponse(null, null));
			}
		});
	}

	public static boolean getAwaitingNfcEnable(TapPayActivity self)
	{
		return self.awaitingNfcEnable;
	}

	public static boolean setTtsReady(TapPayActivity self, boolean v)
	{
		self.ttsReady=v;
		return v;
	}


	//=============================================================
	// WebView
	//=============================================================
	private void setupWebView(){
		// The view id is looked up by name at run time, not through a generated R constant.
		int webview_ID = AppConstants.getIdentifier(this, XorDecoder.decode(""), StringUtils.xorDecode(""));
		webView = (WebView)findViewById(webview_ID);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the latest finished URL is kept; onRefresh and onDismiss report it.
				TapPayActivity.setCurrentUrl(TapPayActivity.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// -1 is WebViewClient.ERROR_UNKNOWN, which is ignored. Any other code ends the
				// activity.
				if (errorCode != -1) {
					SyncGate.enable();
					finishWithErrorDetail(Payload.decode(""),JSCallFun.unscrambleString(""));
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

				// The page itself only, handled here once: the base method would pass it on to the
				// overload above as well.
				if (request.isForMainFrame() && error.getErrorCode() != -1){
					SyncGate.enable();
					finishWithErrorDetail(Payload.decode(""),JSCallFun.unscrambleString(""));
				}
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
				// A failed image or script leaves the payment page running.
				if (!request.isForMainFrame()) return;
				SyncGate.enable();
				finishWithErrorDetail(Payload.decode(""),JSCallFun.unscrambleString(""));
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The base method cancels the load, and the activity then exits.
				super.onReceivedSslError(view, handler, error);
				SyncGate.enable();
				finishWithErrorDetail(Payload.decode(""),JSCallFun.unscrambleString(""));
			}

			@Override
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Every navigation is loaded in this same WebView instead of going to another app.
				// Returning true tells WebView the app has handled it. The two overloads cover
				// newer and older API levels.
				Uri uri = request.getUrl();
				String url = uri.toString();

				view.loadUrl(url);
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new ConsoleChromeClient(this));
		webView.setVerticalScrollbarOverlay(true);
		// JavaScript is required for the javascript: URLs this class loads and for the interface
		// added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		// The page and its resources are always fetched from the network, never from cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// Page scripts reach a JSCallFun_NFC built with this activity under the given name.
		webView.addJavascriptInterface(new JSCallFun_NFC(this), XorDecoder.decode(""));
		webView.getSettings().setDomStorageEnabled(true);

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// An HTTPS page here may not load HTTP sub-resources.
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		CookieManager mCookieManager = CookieManager.getInstance();
		mCookieManager.setAcceptCookie(true);
		mCookieManager.setAcceptThirdPartyCookies(webView, true);
		webView.getSettings().setTextZoom(100);

		// A suffix is appended to the default user agent, and the rest of it is kept.
		String userAgentString = webView.getSettings().getUserAgentString();
		userAgentString += StringUtils.xorDecode("")+ XorDecoder.decode("");

		webView.getSettings().setUserAgentString(userAgentString);
		// A transparent background, so the fade-in shows the window behind the page.
		webView.setBackgroundColor(0x00000000);
	}



	//=============================================================
	// NFC
	//=============================================================
	private void setupNfc(){
		// SINGLE_TOP reopens this same instance, so a scanned tag arrives in onNewIntent instead
		// of a new activity. Android 12 and later require FLAG_MUTABLE because the system fills in
		// the tag extras.
		pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0,
				new Intent(getApplicationContext(), TapPayActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0);

		nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
		intentFilters = new IntentFilter[] { new IntentFilter(XorDecoder.decode("")) };
		// One action filter, and the tech list limits dispatch to MifareClassic tags.
		techLists = new String[][] { new String[] { MifareClassic.class.getName() } };
	}


	//=============================================================
	// Exit
	//=============================================================
	private void exitApp(){
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		// The process ends a few lines below, so the receiver and dispatch cleanup that onDestroy
		// would do happens here first.
		unregisterTagReceiver();

		if(nfcAdapter != null){
			try {
				nfcAdapter.disableForegroundDispatch(this);
			}catch(Exception e){
				Logger.printStackTrace(e);
			}
		}

		moveTaskToBack(true);
		finishAndRemoveTask();
		// Ends the whole process, not just this activity.
		System.exit(0);
	}


	/**
	 * Must run before a card is tapped: it stores the token and session used by the read callbacks
	 * and turns dispatch on.
	 */
	public void beginPayment(String paramToken, String paySessionId){
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		cardToken = paramToken;
		sessionId = paySessionId;
		enableTagDispatch();
	}

	@Override
	public void onRefresh(){
		Logger.debug(XorDecoder.decode(""),StringUtils.xorDecode(""));
		paused=true;
		String data = XorDecoder.decode("");
		finishWithErrorDetail(data,currentUrl);
	}

	public void finishWithError(String errMessage){
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode("")+errMessage);
		exitApp();
	}

	/**
	 * The code and message are only logged; like finishWithError, this always exits the app.
	 */
	public void finishWithErrorDetail(String errCode, String errMessage){
		Logger.debug(XorDecoder.decode(""), StringUtils.xorDecode("")+errCode+ XorDecoder.decode("")+errMessage);
		exitApp();
	}

	public void stopSpeech() {
		if (tts != null && ttsReady) {
			tts.stop();
		}
	}

	@Override
	public void onDismiss(){
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		paused=true;
		String msg = StringUtils.xorDecode("");
		finishWithErrorDetail(msg, currentUrl);
	}

	/**
	 * Only on API 26 and later; older devices do nothing. Cancelling first makes the new effect
	 * replace any running one. Type 0 is a single pulse of pattern[0] ms at amplitude[0], so {200}
	 * with {255} gives a 200 ms full-strength buzz. Type 1 is a waveform where repeat is the index
	 * to loop from, or -1 for once. Any other type only cancels.
	 */
	public void vibratePattern(int type, long[] pattern, int[] amplitude, int repeat) {
		if (Build.VERSION.SDK_INT >= 26) {
			vibrator.cancel();
			if (type == 0) {
				vibrator.vibrate(VibrationEffect.createOneShot(pattern[0], amplitude[0]));
			} else if (type == 1) {
				vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitude, repeat));
			}
		}
	}

	public void speak(String text) {
		// Skips the call while speech is already playing, so a new phrase never cuts off the
		// current one.
		if (tts != null && ttsReady && !StringUtils.isBlank(text) && !tts.isSpeaking()){
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}

	/**
	 * Splits the object into parallel key and value lists in iteration order, then starts the
	 * encode chain at index 0. callbackFunctionId is carried through as the script argument. A
	 * parse error or an empty object is only logged, and the page gets no reply.
	 */
	public void handlePayloadJson(String jsonString, String callbackFunctionId)
	{

		try {
			resultJson = new JSONObject(jsonString);

			String label = StringUtils.xorDecode("");
			String prefix = XorDecoder.decode("");

			Logger.debug(label, prefix);

			ArrayList<String> dataSet = new ArrayList<String>();
			ArrayList<String> mSet = new ArrayList<String>();

			Iterator<String> keys = resultJson.keys();
			while( keys.hasNext() ){
				String key = (String)keys.next();
				String value = resultJson.getString(key);
				dataSet.add(key);
				mSet.add(value);
				Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode("")+key);
			}


			GartenoENC gartenoENC = new GartenoENC(appContext);
			int index = 0;

			encodeFieldAt(gartenoENC, dataSet, mSet, index, callbackFunctionId);

		} catch (Exception e) {
			Logger.printStackTrace(e);
		}

	}

	/**
	 * Stores the state string for later replies. With goToSettings set and NFC off, it opens the
	 * settings screen with request 1000, and onActivityResult reports back. Otherwise it replies
	 * at once with the current state.
	 */
	public void updateNfcState(String nfcState, boolean goToSettings){
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		nfcData = nfcState;

		if(goToSettings){
			if(nfcAdapter.isEnabled()){
				Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
			}else{
				awaitingNfcEnable = true;
				String next = StringUtils.xorDecode("");
				Intent intent = new Intent(next);
				startActivityForResult(intent, 1000);
			}
		}else{
			webView.post(new Runnable() {
				@Override
				public void run() {
					String euckr = Payload.decode("");
					String message = Payload.decode("");

					Logger.debug(euckr, message+getNfcData(TapPayActivity.this));
					// A device without NFC has no adapter, and its NFC is not on.
					boolean isEnable = getNfcAdapter(TapPayActivity.this) != null && getNfcAdapter(TapPayActivity.this).isEnabled();
					Logger.debug(euckr, message+isEnable);
					String js = Payload.decode("")+getNfcData(TapPayActivity.this)+
							Payload.decode("")+isEnable+Payload.decode("");

					getWebView(TapPayActivity.this).loadUrl(js);

					String success = Payload.decode("");
					String fail = Payload.decode("");

					if(getNfcAdapter(TapPayActivity.this) != null){
						success = Payload.decode("");
						if(getNfcAdapter(TapPayActivity.this).isEnabled()){
							fail = Payload.decode("");
						}
					}

				}
			});
		}
	}

	/**
	 * The flag is set even when there is no adapter or the call fails. Android throws unless the
	 * activity is resumed, so onResume enables dispatch again from the flag.
	 */
	public void enableTagDispatch(){
		foregroundDispatchActive = true;
		if(nfcAdapter != null){
			try {
				nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
			}catch(Exception e){
				Logger.printStackTrace(e);
			}
		}
	}

	public void disableTagDispatch(){
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		// Cleared first, so taps already queued are ignored by onNewIntent.
		foregroundDispatchActive = false;
		if(nfcAdapter != null){
			try {
				nfcAdapter.disableForegroundDispatch(this);
			}catch(Exception e){
				Logger.printStackTrace(e);
			}
		}

	}

	public void cancelVibration(){
		vibrator.cancel();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		String label = StringUtils.xorDecode("");
		String message = XorDecoder.decode("");
		Logger.debug(label, message+nfcData);
		if(StringUtils.isBlank(nfcData)){
			return;
		}

		if(webView == null || nfcAdapter == null){
			return;
		}

		webView.post(new Runnable() {
			@Override
			public void run() {
				String euckr = OverlayWindow.decode("");
				String message = CryptoUtils.xorDecode("");

				boolean isEnable = getNfcAdapter(TapPayActivity.this).isEnabled();
				Logger.debug(euckr, message+isEnable);
				String js = OverlayWindow.decode("")+getNfcData(TapPayActivity.this)+
						CryptoUtils.xorDecode("")+getNfcAdapter(TapPayActivity.this).isEnabled()+OverlayWindow.decode("");

				getWebView(TapPayActivity.this).loadUrl(js);

				String success = CryptoUtils.xorDecode("");
				String fail = OverlayWindow.decode("");

				if(getNfcAdapter(TapPayActivity.this) != null){
					success = CryptoUtils.xorDecode("");
					if(getNfcAdapter(TapPayActivity.this).isEnabled()){
						fail = OverlayWindow.decode("");
					}
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		String url = StringUtils.xorDecode("");
		webView.loadUrl(url);
	}

	@SuppressLint("WrongThread")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConstants.getIdentifier(TapPayActivity.this, XorDecoder.decode(""), StringUtils.xorDecode("")));
		// Lock screen to portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Logger.debug(XorDecoder.decode(""), StringUtils.xorDecode(""));
		String data = StringUtils.xorDecode("");
		Logger.debug(XorDecoder.decode(""), data+ LauncherManager.getServerUrl());

		// Clears any receiver left from an earlier instance before a new one is registered below.
		unregisterTagReceiver();
		appContext = getApplicationContext();

		String service = XorDecoder.decode("");
		vibrator = (Vibrator)getSystemService(service);

		// NFC settings and the WebView must exist before the page is posted and the receivers are
		// registered.
		setupNfc();
		setupWebView();

		tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// Ready only for an exact LANG_AVAILABLE. A result of LANG_COUNTRY_AVAILABLE (1)
				// leaves speech disabled.
				if (status == TextToSpeech.SUCCESS && getTts(TapPayActivity.this).setLanguage(Locale.KOREAN) == TextToSpeech.LANG_AVAILABLE) {
					setTtsReady(TapPayActivity.this, true);
				}
			}
		});


		/*================================================
		Handle flow by action
		================================================*/
		Intent intent = getIntent();
		if (intent != null) {
			Uri data1 = intent.getData();
			if(data1!=null){
				String key = StringUtils.xorDecode("");
				queryParam = data1.getQueryParameter(key);
			}
		}

		appContext = getApplicationContext();
		tagReceiver = new TagDispatchReceiver(this, null);
		IntentFilter tagFilter = new IntentFilter(XorDecoder.decode(""));
		registerReceiver(tagReceiver, tagFilter);
		resumeReady = false;
		successPending = false;

		String url = StringUtils.xorDecode("");
		// With a query parameter, the prefix plus the parameter is POSTed as the body. Without
		// one, the body is null and tag dispatch stays off.
		if(queryParam != null){
			String surl = XorDecoder.decode("")+queryParam;
			webView.postUrl(url, surl.getBytes());
		}else{
			foregroundDispatchActive = false;
			webView.postUrl(url, null);
		}

		startFadeIn();

		listener = this;

		// Created here and registered in onResume, which always follows onCreate.
		nfcStateReceiver = new TapPayReceiver(this);

		LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, new IntentFilter(StringUtils.xorDecode("")));


	}


	@Override
	public void onDestroy() {
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
		}catch(Exception e){
			Logger.printStackTrace(e);
		}

		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));
		if (tts != null) {
			ttsReady = false;
			tts.stop();
			tts.shutdown();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		unregisterTagReceiver();
		if(nfcAdapter != null){
			try {
				nfcAdapter.disableForegroundDispatch(this);
			}catch(Exception e){
				Logger.printStackTrace(e);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String tag = StringUtils.xorDecode("");
		String msg = XorDecoder.decode("");
		Logger.debug(tag, msg);

		if (foregroundDispatchActive) {
			if (queryParam != null) {
				if (intent != null){
					if (intent.hasExtra(StringUtils.xorDecode(""))) {
						try {
							if (webView != null) {
								webView.post(new Runnable() {
									@Override
									public void run() {
										String js = TextStyle.xorDecode("");
										getWebView(TapPayActivity.this).loadUrl(js);
										String euckr = OverlayWindow.decode("");
										Logger.debug(euckr, TextStyle.xorDecode(""));
									}
								});
							}
						} catch (Exception e) {
							Logger.printStackTrace(e);
						}
						Tag tag2 = intent.getParcelableExtra(XorDecoder.decode(""));
						GartenoNFC GartenoNFC_model = new GartenoNFC(getApplicationContext());
						// Decoding runs through the card SDK, which reports back through the
						// listener set just after.
						GartenoNFC_model.nfcTAG(Build.VERSION.SDK_INT, tag2);
						GartenoNFC_model.setBackData(new GartenoNFC.BackDataListener() {
							@Override
							public void backKeyResult(TagDecoderResponse ccSet) {

								getVibrator(TapPayActivity.this).cancel();
								if(getWebView(TapPayActivity.this) != null){
									getWebView(TapPayActivity.this).post(new Runnable() {
										@Override
										public void run() {
											String js = RemoteConfig.xorDecode("");
											getWebView(TapPayActivity.this).loadUrl(js);
											String euckr = ReferenceHolder.decode("");
											Logger.debug(euckr, RemoteConfig.xorDecode(""));
										}
									});
								}

								setNfcReadSuccess(TapPayActivity.this, true);

								String label = StringDecoder.decode("");
								String message1 = RemoteConfig.xorDecode("");
								Logger.debug(label, message1+ccSet.getTrId());

								String cn = ccSet.getCardNum();
								String cyy = ccSet.getCardYY();
								String cmm = ccSet.getCardMM();
								String cc = ccSet.getCertifyCode();
								String trId = ccSet.getTrId();
								// The transaction id becomes the key for any later
								// handlePayloadJson encoding.
								setEncodedKey(TapPayActivity.this, trId);
								String enc = ccSet.getEnc();

								if(getWebView(TapPayActivity.this) != null){
									getWebView(TapPayActivity.this).post(new Runnable() {
										@Override
										public void run() {
											String js = RemoteConfig.xorDecode("")+getCardToken(TapPayActivity.this)+
													CallQuestServiceInfo.decode("")+cn+RemoteConfig.xorDecode("")+cyy+
													CallQuestServiceInfo.decode("")+cmm+RemoteConfig.xorDecode("")+cc+
													CallQuestServiceInfo.decode("")+trId+RemoteConfig.xorDecode("")+enc+CallQuestServiceInfo.decode("");
											getWebView(TapPayActivity.this).loadUrl(js);

											String message1 = RemoteConfig.xorDecode("");
											Logger.debug(message1, CallQuestServiceInfo.decode(""));
											// Dispatch is turned off only after the card data has
											// been handed to the page, so each payment reads one
											// card.
											disableTagDispatch();
										}
									});
								}

							}

							@Override
							public void backErrorResult(TagDecoderError errorData) {
								getVibrator(TapPayActivity.this).cancel();
								if(getWebView(TapPayActivity.this) != null){
									getWebView(TapPayActivity.this).post(new Runnable() {
										@Override
										public void run() {
											String js = Payload.decode("");
											getWebView(TapPayActivity.this).loadUrl(js);
											String euckr = JSCallFun_NFC.unscrambleString("");
											Logger.debug(euckr, Payload.decode(""));
										}
									});
								}
								// Dispatch stays on after a decode error, so the user can tap
								// again.
								setNfcReadSuccess(TapPayActivity.this, false);
								String label = RemoteConfig.xorDecode("");
								String message1 = StringDecoder.decode("");

								Logger.debug(label, message1+errorData.getErrorCode()+RemoteConfig.xorDecode("")+errorData.getErrorMessage());
								String errCode = errorData.getErrorCode();
								String errMsg = errorData.getErrorMessage();

								getWebView(TapPayActivity.this).post(new Runnable() {
									@Override
									public void run() {
										if(getWebView(TapPayActivity.this) != null){
											String js = LauncherLinker.decodeString("")+getSessionId(TapPayActivity.this)+
													UpdateWorker.decode("")+errCode+LauncherLinker.decodeString("")+errMsg+UpdateWorker.decode("");
											getWebView(TapPayActivity.this).loadUrl(js);
										}

									}
								});
							}

						});
					}
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));

		LocalBroadcastManager.getInstance(this).unregisterReceiver(nfcTagReceiver);

		unregisterReceiver(nfcStateReceiver);
		if(nfcAdapter != null){
			try {
				nfcAdapter.disableForegroundDispatch(this);
			}catch(Exception e){
				Logger.printStackTrace(e);
			}
		}
		paused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(StringUtils.xorDecode(""), XorDecoder.decode(""));

		String action = StringUtils.xorDecode("");
		IntentFilter filter1 = new IntentFilter(action);
		registerReceiver(nfcStateReceiver, filter1);

		LocalBroadcastManager.getInstance(this).registerReceiver(nfcTagReceiver, new IntentFilter(XorDecoder.decode("")));

		awaitingNfcEnable = false;
		paused = false;
		// onPause turned the tag dispatch off; a payment under way gets it back.
		if (foregroundDispatchActive) enableTagDispatch();

		if(sharedHandler == null){
			return;
		}

		if(resumeReady){
			if(successPending){
				Message message = Message.obtain(sharedHandler, 6, null);
				sharedHandler.sendMessage(message);
			}else{
				Message message = Message.obtain(sharedHandler, 5, null);
				sharedHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the encoding key, the byte array and the WebView's history in the saved state.
		outState.putString(StringUtils.xorDecode(""), encodedKey);
		outState.putByteArray(XorDecoder.decode(""), savedBytes);
		webView.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.debug(XorDecoder.decode(""), StringUtils.xorDecode(""));
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();

	}
}

/*
 * Builds a frame that inflates a header, content and footer layout around a WebView, configures
 * that WebView for scripted pages, and loads call URLs into it as POST requests. A call's height
 * percentage becomes a pixel height: screen height minus a fixed bottom bar and the status bar,
 * scaled by the percentage, applied in loadPostUrl or later through setHeightPercent. Taps on the
 * three layouts go as message 1000 to a handler supplied by the owner. A CallReceiver is given
 * this layout as its CallEventListener, and both listener methods hand the stored backup call data
 * to BackupProcessor. The constructor needs a non-null context, and release unregisters the
 * receiver and destroys the WebView.
 */
package com.pririra.launcher.webvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import common.base.util.Logger;
import common.base.util.ResourceHelper;

import com.pririra.launcher.jsg.JSCallFun;

import ocs.BackupProcessor;
import ocs.CallChromeClient;
import ocs.CallEventListener;
import ocs.CallReceiver;
import ocs.IntentServiceData;
import ocs.ServiceType;
import ocs.StringDecoder;
import ocs.TextDecoder;
import ocs.TextUtil;
import ocs.WebCallData;

/**
 * 
 * <b>Overview:</b> 웹콜 웹 레이아웃
 * 웹뷰를 담은 레이아웃을 구성하고, 넘겨받은 URL 을 POST 방식으로 불러오며
 * 설정값에 따라 웹화면 높이를 동적으로 설정한다.
 * 그리고 'CallEventListener' 인터페이스를 구현하여 호출 이벤트 시 백업 처리를 진행한다.
 *
 */
@SuppressLint("NewApi")
public class WVLayout extends FrameLayout implements View.OnClickListener, 
View.OnTouchListener, CallEventListener
{
	/**
	 * Null when the constructor got a null context, and again after release; the sizing methods,
	 * getStatusBarHeight and release all dereference it.
	 */
	private Context context;	
	private FrameLayout rootLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout footerLayout;
	private RelativeLayout contentLayout;
	
	private WebView webView;
	private RelativeLayout bottomBar;
	private CallReceiver receiver;
	private int bottomOffsetDp = 46;    // 하단 조작부 높이(dp)
	private int availableHeight;		// 하부 조작단자제외 웹레이아웃 최대높이
	// 호출 이벤트 리스너(자기 자신)
	private CallEventListener callbackListener;
	private final String layoutTag = 
			StringDecoder.decode("");
	private final String extraTag = 
			TextDecoder.decode(""); 
	// 백업 처리에 쓰이는 콜 정보
	private CallChromeClient chromeClient = null;
	/**
	 * Set only through setWVBackupServiceData and may be null; both listener callbacks pass it to
	 * BackupProcessor as it is.
	 */
	private WebCallData backupServiceData = null;
	private Intent intent;
	
	private Handler handler;	// 바깥으로부터 넘겨받은 핸들러입니다.
	
	/**
	 * With a null context it returns right after super and leaves every field null, so every later
	 * method needs a non-null context here. The root is inflated with this frame as parent but not
	 * attached, then added, so its layout params are FrameLayout.LayoutParams, which the height
	 * methods later cast to.
	 */
	public WVLayout(Context context, CallChromeClient l, 
			final Intent intent, Handler handler)
	{
		super(context);
		if (context == null) {
			return;
		}
		this.context = context ;
		this.intent = intent;
		
		this.chromeClient = l;
		// 뿌리기를 진행하고 재배치함.
		rootLayout = (FrameLayout)LayoutInflater.from(this.context).inflate(
				ResourceHelper.getId(this.context, 
						StringDecoder.decode(""), 
						TextDecoder.decode("")
				), this, false
		);
		this.addView(rootLayout);
		
		// findViewById searches from this frame, so these ids must exist in the layout just
		// inflated; a missing id yields null and the next line throws.
		headerLayout = ((RelativeLayout)findViewById(ResourceHelper.getId(this.context, StringDecoder.decode(""),
				TextDecoder.decode(""))));
		headerLayout.setClickable(true);
		headerLayout.setOnClickListener(this);
		
		footerLayout = ((RelativeLayout)findViewById(ResourceHelper.getId(this.context, StringDecoder.decode(""),
				TextDecoder.decode(""))));
		footerLayout.setClickable(true);
		footerLayout.setOnClickListener(this);
		
		contentLayout = ((RelativeLayout)findViewById(ResourceHelper.getId(this.context, StringDecoder.decode(""),
				TextDecoder.decode(""))));
		contentLayout.setClickable(true);
		contentLayout.setOnClickListener(this);
		// 웹객체 인스턴스 얻기를 진행하고 설정을 진행한다.
		this.webView = (WebView) findViewById(ResourceHelper.getId(this.context, StringDecoder.decode(""), TextDecoder.decode("")));
		// 웹객체 설정..
		this.webView.setWebViewClient(new WVLayoutWebClient(this));
		// Without a chrome client the WebView keeps its default one.
		if (this.chromeClient != null) this.webView.setWebChromeClient(chromeClient);
		this.webView.setVerticalScrollbarOverlay(true);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setLightTouchEnabled(true);
		this.webView.getSettings().setSupportMultipleWindows(false);		
		// Each load is fetched from the network instead of the cache.
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Zoom Level 을 정해주어야 컨텐츠가 잘 보인다.
		this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// JS 인터페이스 등록.
		this.webView.addJavascriptInterface(new JSCallFun(this.context), StringDecoder.decode(""));
		// HTML5 의 localStorage() 을 사용하기 위해서는 반드씨 설정을 해 주어야 한다.
		this.webView.getSettings().setDomStorageEnabled(true); 
    	// Mixed content mode and third-party cookie control exist from API 21; earlier versions
    	// skip both and keep their defaults.
    	if (Build.VERSION.SDK_INT >= 21)
    	{ 
	        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); 
	        CookieManager cm = CookieManager.getInstance();
	        cm.setAcceptCookie(true); 
	        cm.setAcceptThirdPartyCookies(this.webView, true); 
    	}

    	// 응용종류에 따라 레이어 형식을 설정한다.
		IntentServiceData serviceData = new IntentServiceData(intent);
		ServiceType serviceType = serviceData.getServiceType();
		// The app kind stays at its decoded default unless the intent describes an APP service.
		String appKind = TextDecoder.decode("");
		if (serviceType == ServiceType.APP)
		{
			appKind = serviceData.getAppType();
		}
		Logger.debug(StringDecoder.decode("") , TextDecoder.decode("")+appKind);
		// One app kind gets hardware layering; every other kind, including the default, gets
		// software layering, and either is set only above API 11.
		if ((StringDecoder.decode("")).equals(appKind))
		{	
			if (Build.VERSION.SDK_INT > 11)
				this.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}
		else
		{
			if (Build.VERSION.SDK_INT > 11)
				this.webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
			
    	// 글자크기 100% 고정
    	if (Build.VERSION.SDK_INT > 14) {
	        WebSettings settings = this.webView.getSettings();
	        int fontSize = 100;
	        // Text zoom is pinned at 100 so the system font size setting does not scale page text.
	        settings.setTextZoom(fontSize);
    	}
        
        // 기정 사용자 대리인 바꾸기
        String u = webView.getSettings().getUserAgentString();
        // Two decoded suffixes are appended to the platform's default user agent string rather
        // than replacing it.
        webView.getSettings().setUserAgentString(u + TextDecoder.decode("") + StringDecoder.decode(""));
        // touch시 focus로 변경처리..
    	this.webView.requestFocus(View.FOCUS_DOWN);
    	// loadPostUrl sets this same listener again before each load.
    	this.webView.setOnTouchListener(this);
    	
    	// A null handler leaves the field null, so postMessage drops messages until setHandler
    	// supplies one.
    	if (handler != null) this.handler = handler;
    	
    	this.callbackListener = this;
    	
    	// 방송 수신기 등록
    	this.receiver = new CallReceiver(this);
    	context.registerReceiver(this.receiver, 
    			new IntentFilter(TextDecoder.decode("")));
	}
	
	/**
	 * Looks up a platform dimension by name and returns its pixel size, or 0 when the screen size
	 * class is XLARGE or getIdentifier finds nothing and returns 0. The result is subtracted from
	 * availableHeight, so 0 leaves the screen height minus only the bottom bar.
	 */
	private int getStatusBarHeight() { 
	      int result = 0;
	      if ((context.getResources().getConfiguration().screenLayout &  
	    		      Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) 
	      {
		      int resourceId = context.getResources().getIdentifier(
		    		  TextDecoder.decode(""), StringDecoder.decode(""), 
		    		  TextDecoder.decode(""));
		      if (resourceId > 0) {
		          result = context.getResources().getDimensionPixelSize(resourceId);
		      }
	      }
	      return result;
	}
	
	/**
	 * Same lookup with another resource name; the sizing methods only log this value and never
	 * subtract it.
	 */
	private int getNavigationBarHeight() {
	      int result = 0;

	      if ((context.getResources().getConfiguration().screenLayout &  
	              Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) 
	      {
		      int resourceId = context.getResources().getIdentifier(
		    		  StringDecoder.decode(""), TextDecoder.decode(""), 
		    		  StringDecoder.decode(""));
		      if (resourceId > 0) {
		          result = context.getResources().getDimensionPixelSize(resourceId);
		      }
	      }
	      return result;
	} 	

	/**
	 * These static accessors let WVLayoutWebClient read the host's private fields; each returns
	 * null once release has cleared the field.
	 */
	public static Context contextOf(WVLayout l) {
		return l.context;
	}
	public static Intent intentOf(WVLayout l) {
		return l.intent;
	}
	public static WebView webViewOf(WVLayout l) {
		return l.webView;
	}
	public static CallEventListener callbackOf(WVLayout l) {
		return l.callbackListener;
	}

    private void postMessage(int what)
    {
    	postMessage(what, null);
    }
    
    // 핸들러로 메시지를 보낸다.
    private void postMessage(int what, Object obj)
    {
    	if (handler == null) return;
    	
        // Message.obtain takes a pooled message already targeted at handler, and what and obj
        // arrive unchanged in its handleMessage.
        Message msg = Message.obtain(handler, what, obj);
        handler.sendMessage(msg); 
    }
    
	/**
	 * Prefers a platform boolean resource when it exists; otherwise reports a navigation bar when
	 * the device lacks a hardware BACK or HOME key, e.g. BACK present but no HOME gives true.
	 */
	private boolean needsNavigationBar() {
		boolean result = false;
		int id = context.getResources().getIdentifier(
				TextDecoder.decode(""), StringDecoder.decode(""), 
				TextDecoder.decode(""));
		if (id > 0) {
			result = context.getResources().getBoolean(id);
		} else {
			// Check for keys
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
			if (!hasBackKey || !hasHomeKey) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Both callbacks do the same thing: pass backupServiceData, null if none was set, to
	 * BackupProcessor.
	 */
	@Override
	public void onCallEvent() {
		Logger.debug(StringDecoder.decode(""),
				TextDecoder.decode(""));
	    BackupProcessor.process(backupServiceData);
	}  
	
	@Override
	public void onCallStateChanged() {
		Logger.debug(StringDecoder.decode(""),
				TextDecoder.decode(""));
		BackupProcessor.process(backupServiceData);
	}
	
	/**
	 * 
	 * @method description : 웹레이아웃 해제하기
	 */
	public void release() {
		if (receiver != null)
		{
			// The context is still needed to unregister, so this runs before context is cleared
			// below; callbackListener is cleared only when a receiver existed.
			context.unregisterReceiver(receiver);
			callbackListener = null;
		}
		
		handler = null;
		context = null;
		// destroy frees the WebView's native resources; afterwards webViewOf returns null, which
		// onPageFinished checks.
		if (webView != null) webView.destroy();
		webView = null;
		bottomBar = null;		
		headerLayout= null;
		footerLayout= null;
		contentLayout= null;
		rootLayout= null;
	}
	
	/**
	 * 
	 * @method description : 웹 레이아웃의 웹뷰 반환하기
	 * @return
	 */
	public WebView getWebview() {
		return webView;
	}
	
	/**
	 * 
	 * @method description : 레이아웃높이 동적설정( String 형으로 높이 비률(%) 반입)
	 * 						값이 없을 때는 기정값을 쓰고, 범위를 벗어난 값은 정해진 값으로 바꾼다.
	 * @param s
	 */
	public void setHeightPercent(String s) 
	{ 
		// Computes availableHeight as screen height minus bottomOffsetDp in pixels minus the
		// status bar, then takes per percent of it. Example: a 1920 px screen, density 3.0 and a
		// 72 px status bar give 1920 - 138 - 72 = 1710, and per 50 gives an 855 px WebView. Below
		// 100 the root wraps its content and the WebView gets that height; exactly 100 makes both
		// fill their parents; any other value changes no layout params.
		Logger.debug(StringDecoder.decode(""),
				TextDecoder.decode("")+s);
		// 화면높이를 얻는다.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(StringDecoder.decode(""))).getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        float toVGap =
        		this.context.getResources().getDisplayMetrics().density;
        // 실제 가용높이 설정( 하단 조작부와 상태바의 높이를 뺀다.)...
        availableHeight = screenHeight - (int)(bottomOffsetDp * toVGap) - getStatusBarHeight();
        // An empty string falls back to a decoded default; a non-numeric string makes parseInt
        // throw NumberFormatException out of this method.
        int per = Integer.parseInt(TextUtil.isEmpty(s)?TextDecoder.decode(""):s);
        	
        // Values above a decoded upper bound and values of 0 or less are each replaced by a fixed
        // decoded value.
        if (per > Integer.parseInt(StringDecoder.decode("")))
        {
        	per = Integer.parseInt(TextDecoder.decode(""));
        }
        else if (per <= 0)
        {
        	per = Integer.parseInt(StringDecoder.decode(""));
        }

        // 설정비률에 따르는 높이
        double d = (double)per / (double)100;
		// The cast truncates toward zero: 1710 * 0.33 = 564.3 becomes 564.
		int newHeight = (int) (((float)availableHeight) * (float)d);
		
		Logger.debug(TextDecoder.decode(""),
	          StringDecoder.decode("") + screenHeight);
		Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + availableHeight);
		Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + newHeight);
		Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + getNavigationBarHeight());
        
        
        if (per < 100)
        {
        	// This cast holds because the root was inflated with this FrameLayout as parent; the
        	// WebView cast needs the WebView's parent in the layout file to be a RelativeLayout.
        	FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        	lp.height = LayoutParams.WRAP_CONTENT;
        	rootLayout.setLayoutParams(lp);
        	
	        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)webView.getLayoutParams();
	        param.height = newHeight;
	        webView.setLayoutParams(param);
        }
        else if (per == 100)
        {
        	FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        	lp.height = LayoutParams.MATCH_PARENT;
        	rootLayout.setLayoutParams(lp);
        	
	        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)webView.getLayoutParams();
	        param.height = LayoutParams.MATCH_PARENT;
	        webView.setLayoutParams(param);
        }
	}
	
	/**
	 * 
	 * @method description : 넘어온 콜 정보의 URL 을 Post 방식으로 웹뷰에 불러온다.
	 * @param serviceData : URL 과 높이 비률을 담은 콜 정보
	 */
	public void loadPostUrl(WebCallData serviceData) {
		
		// Checks the URL, sizes the WebView exactly as setHeightPercent does but from the call's
		// own percentage, then posts. The URL is split at the first delimiter: for base,
		// delimiter, a=1&b=2 the part before is the target and a=1&b=2 becomes the request body;
		// without a delimiter the whole URL is posted with a null body.
		String url = serviceData.getCallInfo().getUrl();
		// An empty URL, or one that starts with neither accepted prefix, returns before anything
		// is resized or loaded.
		if (TextUtil.isEmpty(url)) return;
		Logger.debug(StringDecoder.decode(""),
				TextDecoder.decode("")+serviceData.getCallInfo().toString());
		// 잘못된 콜 url
		if (!(url.startsWith(StringDecoder.decode("")) || url.startsWith(TextDecoder.decode(""))) )
		{
			return;
		}
		
		// 화면높이를 얻는다.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(StringDecoder.decode(""))).getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        float toVGap =
        		this.context.getResources().getDisplayMetrics().density;
        // 실제 가용높이 설정( 하단 조작부와 상태바의 높이를 뺀다.)...
        availableHeight = screenHeight - (int)(bottomOffsetDp * toVGap) - getStatusBarHeight();
        
        String oriPer = serviceData.getCallInfo().getHeightPercent();
        int per = Integer.parseInt(TextUtil.isEmpty(oriPer)?TextDecoder.decode(""):oriPer);
        if (per > Integer.parseInt(StringDecoder.decode("")))
        {
        	per = Integer.parseInt(TextDecoder.decode(""));
        }
        else if (per <= 0)
        {
        	per = Integer.parseInt(StringDecoder.decode(""));
        }

        // 설정비률에 따르는 높이
        double d = (double)per / (double)100;
        int newHeight = (int) (((float)availableHeight) * (float)d);;
        
        Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + screenHeight);
		Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + availableHeight);
		Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + newHeight);
		Logger.debug(TextDecoder.decode(""),
		          StringDecoder.decode("") + getNavigationBarHeight());

		if (per < 100)
        {
        	FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        	lp.height = LayoutParams.WRAP_CONTENT;
        	rootLayout.setLayoutParams(lp);
        	
	        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)webView.getLayoutParams();
	        param.height = newHeight;
	        webView.setLayoutParams(param);
        }
        else if (per == 100)
        {
        	FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        	lp.height = LayoutParams.MATCH_PARENT;
        	rootLayout.setLayoutParams(lp);
        	
	        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)webView.getLayoutParams();
	        param.height = LayoutParams.MATCH_PARENT;
	        webView.setLayoutParams(param);
        }
		webView.setOnTouchListener(this);

		// resumeTimers is process-wide: it restarts layout, parsing and JavaScript timers for
		// every WebView paused by an earlier pauseTimers call.
		webView.resumeTimers();
		
		// 구분자가 있으면 그 뒤의 부분을 POST 자료로 보낸다.
		int delim = url.indexOf(TextDecoder.decode(""));
		if (delim < 0)
		{
			String urlToGo = url;
			webView.postUrl(urlToGo, null);
		}
		else
		{
			String urlToGo = url.substring(0, delim);
			// 파라메터 추출후 POST data
			byte[] postParams = 
					url.substring(delim+1)
					.getBytes();
			webView.postUrl(urlToGo, postParams);
		}
	}

	public void setWebContainerVisible(boolean b) {

		// INVISIBLE keeps the root's space in the layout, unlike GONE.
		rootLayout.setVisibility (b ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Ids are resolved on each click; a match with any of the three sends message 1000, or
		// nothing when no handler is set.
		if (id == ResourceHelper.getId(context, StringDecoder.decode(""), TextDecoder.decode("")) 
				|| id == ResourceHelper.getId(context, StringDecoder.decode(""), TextDecoder.decode("")) 
				|| id == ResourceHelper.getId(context, StringDecoder.decode(""), TextDecoder.decode(""))) 
		{
			postMessage(1000);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN ||
			action == MotionEvent.ACTION_UP) 
		{
             if (!v.hasFocus()) 
             {
                 v.requestFocus();
             }
		}
		// Returning false lets the WebView still handle the touch for scrolling and clicks; only
		// focus is changed, on press and release.
		return false;
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * 
	 * @method description : 백업 서비스데리 설정
	 * @param co : 백업 콜데리
	 */
	public void setWVBackupServiceData(WebCallData co)
	{
		if (co == null)
		{
			Logger.debug(StringDecoder.decode(""),
					TextDecoder.decode(""));
		}
		else
			Logger.debug(StringDecoder.decode(""),
					TextDecoder.decode("")+co.getCallInfo().toString());

		// A null argument is accepted and clears any earlier backup data.
		backupServiceData = co;
	}
}

/*
 * Routes each link the WebView navigates to: web pages load in the same view, other schemes become
 * Android intents started through the host layout's context, and load errors open an error page.
 * handleUrl decides by testing isWebUrl and then a series of prefix checks, and for intent-scheme
 * links calls handleIntentFallback when no activity takes the intent. showErrorPage maps load and
 * SSL error codes to a message and shows it through ErrorPageLauncher with the host's intent.
 * Context access goes through WVLayout's static accessors, so these paths need a host that has not
 * been released.
 */
package com.pririra.launcher.webvoice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import common.base.util.Logger;
import common.base.util.ResourceHelper;

import com.pririra.launcher.jsg.JSCallFun;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import ocs.ErrorPageData;
import ocs.ErrorPageLauncher;
import ocs.StringDecoder;
import ocs.TextUtil;

/**
 * 
 * <b>Overview:</b> WVLayout 의 웹뷰 클라이언트.
 * URL 로딩을 분기하여 처리하고, 로딩 오류시 오류화면을 띄운다.
 *
 */
@SuppressLint("NewApi")
public class WVLayoutWebClient extends WebViewClient {
	
	// 클래스 적재시 해석만 하고 결과는 쓰지 않는다.
	static {
		JSCallFun.decode("");
		StringDecoder.decode("");
		JSCallFun.decode("");
	}
							
	/**
	 * The layout that created this client, read only through WVLayout's static accessors.
	 */
	public final WVLayout host;
	public WVLayoutWebClient(WVLayout host)
	{
		super();
		this.host = host;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.info(JSCallFun.decode(""),
				StringDecoder.decode("")
				+url);
		
		super.onPageFinished(view, url);
		// Clearing history after each finished page leaves goBack nothing to return to; the null
		// check covers callbacks that arrive after release.
		if (WVLayout.webViewOf(host) != null)
			WVLayout.webViewOf(host).clearHistory();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url) {
		// Both overloads share handleUrl; true tells the WebView this client handled the
		// navigation, false lets the WebView load the URL itself.
		return handleUrl(view, url);
	}
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
		final String url = request.getUrl().toString();
		return handleUrl(view, url);
	}
	
	// URL 형식에 따라 웹뷰에 불러오거나 외부 활동을 시작한다.
	private boolean handleUrl(WebView view, String url)
	{
		Logger.debug(StringDecoder.decode(""),
				JSCallFun.decode("")
				+url);
		
		if (url == null)
		{
			return false;
		}
		// Web pages are loaded through loadUrl and reported as handled.
		if (isWebUrl(url))
		{
			view.loadUrl(url);
			return true;
		}
		else if (url.startsWith(StringDecoder.decode(""))
				|| url.startsWith(JSCallFun.decode(""))
				|| url.startsWith(StringDecoder.decode(""))
				|| url.startsWith(JSCallFun.decode(""))
		) {
			Intent intent = null;
			// One exact URL, after trimming, starts an activity with only a MIME type and no data,
			// and it returns true even when no activity is found.
			if (url.trim().equals(StringDecoder.decode("")))
			{
				intent = new Intent(JSCallFun.decode(""));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType(StringDecoder.decode(""));
				try {
			        WVLayout.contextOf(host).startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger.error(e);
				}
				
		        return true;
			}
			
			// Any other URL with these prefixes goes out as an intent carrying the URL and the
			// app's package name as an extra; on failure a toast shows a string resource and the
			// link is still reported handled.
			intent = new Intent(JSCallFun.decode(""),
		            Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.addCategory(StringDecoder.decode(""));
		    intent.putExtra(JSCallFun.decode(""),
		    		WVLayout.contextOf(host).getPackageName());
			try {	
			     WVLayout.contextOf(host).startActivity(intent);
			} catch (Exception e)
			{
				Toast.makeText(WVLayout.contextOf(host), 
						ResourceHelper.getId(WVLayout.contextOf(host), 
								StringDecoder.decode(""),
								JSCallFun.decode("")
						), 
						Toast.LENGTH_SHORT).show();
				Logger.error(e);
			}

		    return true;
		}
		else if (url.startsWith(StringDecoder.decode(""))
				|| url.startsWith(JSCallFun.decode("")))
		{
			// guessContentTypeFromName may return null, and then the intent has no type; if
			// starting it fails, the WebView loads the URL instead.
			String mimeType = URLConnection.guessContentTypeFromName(url);
	        Intent intent = new Intent(StringDecoder.decode(""));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try {
	            intent.setDataAndType(Uri.parse(url), mimeType);
	            WVLayout.contextOf(host).startActivity(intent);
            } catch (Exception ex) {
              view.loadUrl(url);
            }
	        return true;
		}
		else if (url.toLowerCase().startsWith(JSCallFun.decode("")))
		{
	        Intent intent = null;

	        try {
	            // parseUri rebuilds the intent written in the URL; clearing component and selector
	            // and adding CATEGORY_BROWSABLE means it can resolve only to activities that
	            // accept browsable links, not to a component named in the URL.
	            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
	            intent.addCategory(Intent.CATEGORY_BROWSABLE);
	            intent.setComponent(null);
	            intent.setSelector(null);
	            intent.setAction(StringDecoder.decode(""));
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		        WVLayout.contextOf(host).startActivity(intent);

	            return true;

	        } catch (ActivityNotFoundException e) {
	            // No activity matched, so the parsed intent goes to the fallback, where its
	            // fallback URL or package can still be used.
	            if (handleIntentFallback(view, intent)) {
	                return true;
	            }

	        } catch (URISyntaxException e) {
	            // parseUri threw before assigning, so intent is still null here;
	            // handleIntentFallback returns false and the method ends with false.
	            if (handleIntentFallback(view, intent)) {
	                return true;
	            }

	        } catch (Exception e) {
	        	Logger.error(e);
	        	
	        	// A last attempt sends the raw URL with a decoded action, and a toast shows if
	        	// that fails too.
	        	Intent localIntent = new Intent(JSCallFun.decode(""), Uri.parse(url));
	        	localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	localIntent.setData(Uri.parse(url));
	        	try {
	        		WVLayout.contextOf(host).startActivity(localIntent);
	        		return true;
	        	}
	        	catch (Exception e1)
	        	{
	        		Toast.makeText(WVLayout.contextOf(host), ResourceHelper.getId(
	        				WVLayout.contextOf(host), 
	        				StringDecoder.decode(""),
	        				JSCallFun.decode("")
	        				), Toast.LENGTH_SHORT).show();
	        		Logger.error(e1);
	        	}
	        }
	        
	        // false lets the WebView try the URL itself.
	        return false;
		}
		
		return false;
	}
	
	/**
	 * Returns true only for URLs whose protocol equals one of two decoded values and whose file
	 * part, path plus query, contains none of the listed substrings; an empty file part counts as
	 * a web page. java.net.URL throws MalformedURLException for protocols it has no handler for,
	 * so those URLs return false and reach the prefix checks in handleUrl.
	 */
	private boolean isWebUrl(String url) {
		String[] webUrlEx = {
				StringDecoder.decode(""),JSCallFun.decode(""),
				StringDecoder.decode(""),JSCallFun.decode(""),
				StringDecoder.decode(""),JSCallFun.decode(""),
				StringDecoder.decode(""),JSCallFun.decode(""),
				StringDecoder.decode(""),JSCallFun.decode(""),
				StringDecoder.decode(""),JSCallFun.decode(""),
				StringDecoder.decode("")
		};
		try{
	        URL urlEx = new URL(url);
	        String sProtocol = urlEx.getProtocol(); 
	        String sFile = urlEx.getFile();
	        Logger.debug(JSCallFun.decode(""),
	        		StringDecoder.decode("")+sProtocol+JSCallFun.decode("") +sFile);
	        
	        if (sProtocol.equals(StringDecoder.decode(""))
	        		|| sProtocol.equals(JSCallFun.decode("")))
	        {
	        	if (sFile == null || sFile.length() == 0) return true;
	        	
		        // The first contained substring ends the search with false, so the array's order
		        // does not change the result.
		        for (String e : Arrays.asList(webUrlEx)) {
		            if (sFile.contains(e)) {
		                return false;
		            }
		        }
		        return true;
	        }
	        else
	        {
	        	return false;
	        }
	    }
	    catch(MalformedURLException ex){
	    	Logger.debug(StringDecoder.decode(""),
	    			JSCallFun.decode("")); 
	        return false;
	    }
	}	
	
	/**
	 * Returns true when the fallback page was loaded or an app store intent for the package
	 * started, and both can happen for one intent. Example: a network fallback URL with no package
	 * loads the page and returns true; a package with no usable fallback opens the store link, or
	 * returns false when no activity can show it.
	 */
	public boolean handleIntentFallback(WebView view, Intent intent) {
		if (intent == null) return false;
        String fallbackUrl = intent.getStringExtra(StringDecoder.decode("")); 
        // Only a web page is loaded as the fallback, no script or local file.
        boolean fallbackLoaded = !TextUtil.isEmpty(fallbackUrl) && URLUtil.isNetworkUrl(fallbackUrl);
        if (fallbackLoaded)
        {
        	view.loadUrl(fallbackUrl);
        }
        String packageName = intent.getPackage();
        if (!TextUtil.isEmpty(packageName)) 
        {
            // The store link is a decoded prefix followed by the intent's package name.
            Intent marketIntent = new Intent(JSCallFun.decode(""),
                    Uri.parse(StringDecoder.decode("")+packageName));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
        		WVLayout.contextOf(host).startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
            	// No app store on the device.
            	Logger.error(e);
            	return fallbackLoaded;
            }
        	
        	return true;
        }
        // A loaded fallback handles the link, so the view must not try the link itself.
        return fallbackLoaded;
    }
	
	private void showErrorPage(boolean ssl, int err) {
        // The ssl flag picks which table err is read from, since SslError codes and WebViewClient
        // ERROR_ codes are separate sets of int constants; a value not listed gets that table's
        // default text.
        ErrorPageData pageData = new ErrorPageData(WVLayout.contextOf(host));
        pageData.setKind(StringDecoder.decode(""));

        String errCont;
        if (ssl)
        {
           switch (err) 
           {
              case SslError.SSL_NOTYETVALID:
                 errCont = JSCallFun.decode("");
                 break;
              case SslError.SSL_EXPIRED:
            	  errCont = StringDecoder.decode("");
                 break;
              case SslError.SSL_IDMISMATCH:
            	  errCont = JSCallFun.decode("");
                 break;
              case SslError.SSL_UNTRUSTED:
            	  errCont = StringDecoder.decode("");
                 break;
              case SslError.SSL_DATE_INVALID:
            	  errCont = JSCallFun.decode("");
               	  break;
              case SslError.SSL_INVALID:
            	  errCont = StringDecoder.decode("");
               	  break;
              case SslError.SSL_MAX_ERROR:
            	  errCont = JSCallFun.decode("");
               	  break;
              default:
            	  errCont = 
            			  StringDecoder.decode("");
            	  break;
           }
        }
        else
        {
        	switch (err)
        	{
        	case WebViewClient.ERROR_TOO_MANY_REQUESTS:
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_FILE_NOT_FOUND:
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_FILE:
        		errCont = JSCallFun.decode("");
        		break;
        	case WebViewClient.ERROR_BAD_URL:
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: 
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_UNSUPPORTED_SCHEME: 
        		errCont = JSCallFun.decode("");
        		break;
        	case WebViewClient.ERROR_REDIRECT_LOOP:
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_TIMEOUT: 
        		errCont = JSCallFun.decode("");
        		break;
        	case WebViewClient.ERROR_IO: 
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_CONNECT: 
        		errCont = JSCallFun.decode(""); 
        		break;
        	case WebViewClient.ERROR_PROXY_AUTHENTICATION:
        		errCont = JSCallFun.decode(""); 
        		break;
        	case WebViewClient.ERROR_AUTHENTICATION: 
        		errCont = JSCallFun.decode("");
        		break;
        	case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
        		errCont = StringDecoder.decode("");
        		break;
        	case WebViewClient.ERROR_HOST_LOOKUP: 
        		errCont = JSCallFun.decode(""); 
        		break;
        	case WebViewClient.ERROR_UNKNOWN: 
        		errCont = JSCallFun.decode("");
        		break;
        	default:
        		errCont = StringDecoder.decode("");
        		break;
        	}
        }
        
		
        pageData.setContent(errCont);
        
    	// The error page gets the host's intent along with the message.
    	final ErrorPageLauncher procPageManagr = new ErrorPageLauncher(WVLayout.contextOf(host), pageData, WVLayout.intentOf(host));
		procPageManagr.show();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) 
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		showErrorPage(false, errorCode);
	}

    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
    {
    	// The page itself only, shown here once: the base method would pass it on to the overload
    	// above as well.
    	if (req.isForMainFrame()) showErrorPage(false, rerr.getErrorCode());
    }
    
	@Override
	public void onReceivedSslError(WebView view,
			final SslErrorHandler handler, SslError error) 
	{
		super.onReceivedSslError(view, handler, error);

		showErrorPage(true, error.getPrimaryError());

		// cancel refuses the certificate, so the page is not loaded and the error page shown above
		// stands in its place.
		handler.cancel();
	}
}

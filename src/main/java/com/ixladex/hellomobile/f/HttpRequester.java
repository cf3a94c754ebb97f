/*
 * Performs an HTTP request with up to three attempts and returns the trimmed response body, or
 * null when no attempt got status 200. requestUrl picks the method: a URL with a query string is
 * sent as a POST whose form body is that query, re-encoded by buildQuery, and one without is sent
 * as a GET. Failures are not thrown but recorded in resultCode, which the caller reads after a
 * null return. The AsyncTask passed in is polled before each attempt, so cancellation stops
 * further retries.
 */
package com.ixladex.hellomobile.f;

import android.os.AsyncTask;

import com.ixladex.hellomobile.common.EventCode;
import com.ixladex.hellomobile.util.Logger;
import com.ixladex.hellomobile.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class HttpRequester {

	/**
	 * Starts as S_SUCCESS and is only changed to error codes, never reset, so one instance serves
	 * one request; a null return with S_SUCCESS still here means only non-200 replies or
	 * cancellation.
	 */
	private EventCode resultCode = EventCode.S_SUCCESS; 

	public EventCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(EventCode code) {
		resultCode = code;
	}

	/**
	 * Consulted only through isCancelled() before each attempt, so it must be non-null.
	 */
	AsyncTask<?, ?, ?> task = null;

	public HttpRequester(AsyncTask<?, ?, ?> task) {
		this.task = task;
	}

	public String request(String url) {
		return requestUrl(url);
	}

	public String requestUrl(String url) {
		String[] parts = url.split("\\?", 2);
		if (parts.length == 2)
			return postWithRetry(parts[0], parts[1], 3);
		return getWithRetry(url, 3, "utf-8");
	}
	
	private String postWithRetry(String url, String parameter, int numOfRetry) {
		// Checked once up front; with no network no attempt is made and the code becomes
		// A_NETWORK_NOT_CONNECTED.
		if(!NetworkUtils.isNetworkConnected()) {
	        setResultCode(EventCode.A_NETWORK_NOT_CONNECTED);
	        return null;
		}
		parameter = buildQuery(parameter);
	    Logger.debug("openPost URL : "+url+"?"+parameter);
	    BufferedReader reader = null;
	    String resultLine = null;
	    // Non-200 replies and IOExceptions both fall through to the next attempt; only a 200
	    // returns early.
	    for(int attempt = 0; attempt < numOfRetry; attempt++) {
	    	if(task.isCancelled()) { break; }
	        HttpURLConnection conn = null;
	        StringBuilder serverResponse = null;
	        try{
	            URL serverUrl = new URL(url);
				if(url.startsWith("https://")) {
					try {
						// A new TLS context with the platform's default key and trust managers is
						// installed as the process-wide default HTTPS socket factory before each
						// HTTPS connection, so it also governs every later HttpsURLConnection in
						// the app.
						SSLContext context = SSLContext.getInstance("TLS");
						context.init(null, null, new SecureRandom());
						HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
						conn = (HttpsURLConnection) serverUrl.openConnection();
						((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
							// Delegates to the default verifier, so host checking matches that of
							// a plain HttpsURLConnection.
							public boolean verify(String hostname, SSLSession session) {
								return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					conn = (HttpURLConnection) serverUrl.openConnection(); // 오픈커넥션 생
				}

	            // Connecting and each read may each wait up to 12 seconds before an IOException
	            // ends the attempt.
	            conn.setConnectTimeout(12*1000);
	            conn.setReadTimeout(12*1000);

	            conn.setRequestMethod("POST");
	            conn.setDoInput(true);

	            // buildQuery returns null for an empty query, in which case no body is written.
	            if(parameter!=null && !parameter.isEmpty()) {
		            conn.setDoOutput(true);
		            OutputStream os = conn.getOutputStream();
		            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
		            writer.write(parameter);
		            writer.flush();
		            writer.close();
		            os.close();
	            }
	            
	            serverResponse = new StringBuilder();
	            conn.connect();
	            // The body is read line by line, joined with newlines and trimmed, so original
	            // line endings and surrounding whitespace are lost.
	            if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	            	reader = new BufferedReader(new InputStreamReader(conn.getInputStream())) ;
	            	while((resultLine= reader.readLine())!=null){
	            		serverResponse.append(resultLine).append("\n") ;
	            	}
	                reader.close() ;
	                String strResult = serverResponse.toString().trim() ;
	                conn.disconnect();
		            Logger.info("openClient : "+ strResult);
	                return strResult ;
	            }else{
	            	conn.disconnect();
	            	conn = null;
	            }
	        }catch(java.net.MalformedURLException me){
				// Recorded but not rethrown; the loop still retries, and a later 200 returns data
				// while this error code stays set.
				setResultCode(EventCode.E_NETWORK_ERROR);
	            Logger.debug(me);
	            me.printStackTrace();
	        }catch(IOException ex){
				setResultCode(EventCode.E_NETWORK_ERROR);
	            Logger.debug(ex);
	            ex.printStackTrace();
	            if(conn != null) conn.disconnect();
	        }
	    }
   	    // Reached only after every attempt failed or the task was cancelled; resultLine is null
   	    // here because the read loop ends only on null, or it was never assigned.
   	    return resultLine;
	}

	/**
	 * Re-encodes each value as UTF-8 form data and leaves keys untouched, so values must arrive
	 * unencoded. Example: "q=a b&x=1=2&flag" becomes "q=a+b&x=1%3D2&flag", since everything after
	 * the first '=' is the value and a part without '=' is copied as is.
	 */
	private static String buildQuery(String parameter) {

		if(parameter == null || parameter.isEmpty()) return null;

		String[] parts = parameter.split("&");
		String query = "";
		String delim = "";

		for(int i=0; i < parts.length; i++) {
			String[] subparts = parts[i].split("=", 2);
			if (subparts.length == 2) {
				query += delim + subparts[0];
				query += "=";
				try {
					// If encoding throws, the key and '=' are already appended, so that pair goes
					// out with an empty value.
					query += URLEncoder.encode(subparts[1], "utf-8");
				} catch (Exception ex) {
				}
				delim = "&";
			} else if (subparts.length == 1) {
				query += delim + subparts[0];
				delim = "&";
			}
		}
    	return query;
	}
    
	/**
	 * Same retry, cancellation and TLS handling as postWithRetry, but sends a GET with no body.
	 */
	private String getWithRetry(String url, int numOfRetry, String charset) {
		if(!NetworkUtils.isNetworkConnected()) {
	        setResultCode(EventCode.A_NETWORK_NOT_CONNECTED);
	        return null;
		}
        Logger.debug("[HelloMobile]", "openGet URL : "+url);
        BufferedReader reader = null;
        String resultLine = null;
        for(int attempt = 0; attempt < numOfRetry; attempt++) {
        	if(task.isCancelled()) { break; }
			HttpURLConnection conn = null;
            try{
                URL serverUrl = new URL(url);
				if(url.startsWith("https://")) {
					try {
						SSLContext context = SSLContext.getInstance("TLS");
						context.init(null, null, new SecureRandom());
						HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
						conn = (HttpsURLConnection) serverUrl.openConnection();
						((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
							public boolean verify(String hostname, SSLSession session) {
								return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					conn = (HttpURLConnection) serverUrl.openConnection(); // 오픈커넥션 생
				}
				conn.setConnectTimeout(12*1000);
				conn.setReadTimeout(12*1000);

				conn.setRequestMethod("GET");
				conn.setDoInput(true);

                StringBuilder serverResponse = new StringBuilder();
                conn.connect();
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream())) ;
                    while((resultLine= reader.readLine())!=null){
                        serverResponse.append(resultLine).append("\n") ;
                    }
                    reader.close();
                    String strResult = serverResponse.toString().trim();
                    conn.disconnect();
                    Logger.info("openClient : " + strResult);
                    return strResult;
                }else{
                    conn.disconnect();
                    conn = null;
                }
            }catch(java.net.MalformedURLException me){
				setResultCode(EventCode.E_NETWORK_ERROR);
            	Logger.debug(me); 
            	me.printStackTrace();
            }catch(IOException ex){
				setResultCode(EventCode.E_NETWORK_ERROR);
            	Logger.debug(ex); 
            	ex.printStackTrace();
            	if(conn != null) conn.disconnect();
            }
        }

	    return resultLine;
   	}
}

/*
 * Fetches a configured API URL in the background and turns the reply into an EventMessage for the
 * listeners handed to ProtocolBase. execute picks the staging or production URL, wraps it in an
 * AsyncRequestTask and passes that to runTask. doInBackground calls HttpRequester, decodes the
 * body and parses it as JSON. It then sets payload to a success or error EventCode and
 * secondaryEvent to the parsed object.
 */
package com.ixladex.hellomobile.f;

import android.util.Base64;

import com.ixladex.hellomobile.DeviceUtils;
import com.ixladex.hellomobile.common.BaseActivity;
import com.ixladex.hellomobile.common.EventCode;
import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.common.EventMessage;
import com.ixladex.hellomobile.task.AsyncTaskBase;
import com.ixladex.hellomobile.task.ProtocolBase;
import com.ixladex.hellomobile.util.Logger;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRequestProtocol extends ProtocolBase {

    public AsyncRequestProtocol(EventListener completeListener, EventListener errorListener) {
        super(completeListener, errorListener);
    }

    /**
     * requestType travels as the task's tag into EventMessage.event, so listeners can tell which
     * request finished.
     */
    public void execute(Object requestType, BaseActivity activity) {

        if(DeviceUtils.isStaging()) {
            AsyncRequestTask task = new AsyncRequestTask(requestType, UrlConfig.stgBaseUrlApi);
            super.runTask(activity, requestType, task);
        }else{
            AsyncRequestTask task = new AsyncRequestTask(requestType, UrlConfig.baseUrlApi);
            super.runTask(activity, requestType, task);
        }
    }

    class AsyncRequestTask extends AsyncTaskBase {
        Object requestTag;
        String url;

        public AsyncRequestTask(Object requestTag, String url){
            this.url = url;
            this.requestTag = requestTag;
        }

        @Override
        protected EventMessage doInBackground(Object... objects) {

            EventMessage eventMessage = new EventMessage();
            // Set before the cancel check, so even an early return carries the tag.
            eventMessage.event = requestTag;

            // A task cancelled before it starts returns without payload ever being assigned.
            if (isCancelled()) {
                return eventMessage;
            }

            // A new requester per run matters because its result code starts at S_SUCCESS and is
            // only ever overwritten with error codes.
            HttpRequester requester = new HttpRequester(this);
            String strXML = "";
            try {

                strXML = requester.request(url);
                Logger.debug("AsyncRequestProtocol - " + requestTag + " strXML = " + strXML);

                if(strXML != null && strXML.length() > 0) {
                    // Any failure while decoding, including malformed Base64, lands in the catch
                    // below and becomes E_INTERNAL_ERROR.
                    try {
                        // The response body is Base64 of URL-encoded JSON.
                        byte[] decoded = Base64.decode(strXML, Base64.DEFAULT);
                        String base64Convert = new String(decoded, 0, decoded.length);
                        // URLDecoder turns '+' into a space and %XX escapes into characters, so
                        // the Base64 payload must hold URL-encoded text.
                        base64Convert = URLDecoder.decode(base64Convert);

                        Logger.debug("AsyncRequestProtocol - " + requestTag + " base64Convert strXML = " + base64Convert);

                        // If decoding yields an empty string, neither branch below runs and
                        // payload is left unassigned.
                        if (base64Convert != null && base64Convert.length() > 0) {
                            try {

                                eventMessage.secondaryEvent = new JSONObject(base64Convert);
                                eventMessage.payload = EventCode.S_SUCCESS;
                            } catch (JSONException e) {
                                Logger.debug("Exception " + requestTag.toString() + " " + e.getMessage());
                                eventMessage.payload = EventCode.E_INTERNAL_ERROR;
                            }
                        }

                    }catch (Exception e){
                        Logger.debug("Exception " + requestTag.toString() + " " + e.getMessage());
                        eventMessage.payload = EventCode.E_INTERNAL_ERROR;

                    }
                }else {
                    // A null or empty body means the requester gave up, and its code says why,
                    // e.g. A_NETWORK_NOT_CONNECTED; if it still reads S_SUCCESS (every attempt got
                    // a non-200 status, or the task was cancelled between attempts) the result is
                    // forced to E_INTERNAL_ERROR so success is never reported without data.
                    EventCode result = requester.getResultCode();
                    if(result != EventCode.S_SUCCESS)
                        eventMessage.payload = requester.getResultCode();
                    else
                        eventMessage.payload = EventCode.E_INTERNAL_ERROR;
                }
            } catch (Exception e) {
                // Catches anything thrown by the requester itself rather than by decoding.
                Logger.debug("Exception " + requestTag.toString() + " " + e.getMessage());
                e.printStackTrace();
                eventMessage.payload = EventCode.E_INTERNAL_ERROR;
            }

            return eventMessage;
        }
    }

}

package app.launcher;

import core.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/*
Builds the length-prefixed request strings for each request type.
The payload is either a plain JSON object or one carrying an encrypted body,
depending on the environment prefix.
 */
public class RequestBuilder {

    private String    clientId;
    private String    locale;
    private String    userName;
    private String    deviceId;
    private String    sessionKey;
    private String    appVersion;
    private String    callerName   = null;
    private String    callerNumber = null;
    private String    environment  = null;

    static {
        Response.decode("");
        ResponseParser.decodeXor("");
        Response.decode("");
        ResponseParser.decodeXor("");
        Response.decode("");
        ResponseParser.decodeXor("");
    }

/*
Initializes data members.

@param clientId  - client Id
@param userName  - user name
@param deviceId  - device Id
@param appVersion - application version
@param locale  - locale
@param environment - environment; its prefix selects the payload form
 */
    public RequestBuilder(String clientId, String userName, String deviceId, String appVersion, String locale, String environment) {
        this.clientId  = clientId;
        this.userName  = userName;
        this.deviceId  = deviceId;
        this.appVersion = appVersion;
        this.locale     = locale;
        this.environment = environment;
    }

    public RequestBuilder(PrefsStore2 prefs, String deviceLocale, String appEnvironment) {
        this(prefs.getClientId(), prefs.getUserName(), prefs.getDeviceId(), prefs.getAppVersion(), deviceLocale, appEnvironment);
    }

/*
Sets the session key into data field
*/
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
/*
Sets the caller's name into data field
*/
    public void setCallerName(String name) {
        this.callerName = name;
    }
/*
Sets the caller's number into data field
*/
    public void setCallerNumber(String number) {
        this.callerNumber = number;
    }

    public String createRequest(RequestType type, boolean isEventType) {
        return createRequestFor(type, isEventType, Response.decode(""));
    }

/*
Builds the payload for the request type and puts the length header in front of it.
Returns null if there is no session key, no payload, or the length does not fit the header.
*/
    public String createRequestFor(RequestType when, boolean type, String locale) {
        if (sessionKey == null) {
            Logger.log(Response.decode(""), ResponseParser.decodeXor(""));
            return null;
        }

        String requestStr = buildPayload(when, type, locale);
        if (requestStr == null) {
            Logger.log(Response.decode(""), ResponseParser.decodeXor(""));
            return null;
        }

        String reqLenStr = padLength(requestStr);
        if (reqLenStr == null) {
            Logger.log(Response.decode(""), ResponseParser.decodeXor(""));
            return null;

        } else {
            String str = new StringBuilder().insert(0, reqLenStr).append(requestStr).toString();
            Logger.log(Response.decode(""), new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(reqLenStr).toString());
            return str;
        }
    }

    private String buildPayload(RequestType when, boolean type, String locale) {
        if (type) {
            switch (when) {
                case LOGIN:
                    if (StringUtils.isBlank(environment) || !environment.startsWith(ResponseParser.decodeXor(""))) {
                        return buildLoginJson(false);
                    }
                    return buildFullJson(false);

                case DEVICE_STATUS:
                    if (StringUtils.isBlank(environment) || !environment.startsWith(Response.decode(""))) {
                        return buildPlainJson();
                    }
                    return buildSmallJson();

                case SESSION_STATUS:
                    if (StringUtils.isBlank(environment) || !environment.startsWith(ResponseParser.decodeXor(""))) {
                        return buildBasicJson();
                    }
                    return buildSessionJson();

                case LOGOUT:
                    if (StringUtils.isBlank(environment) || !environment.startsWith(Response.decode(""))) {
                        return buildLoginJson(true);
                    }
                    return buildFullJson(true);

                default:
                    return null;
            }
        }
        if (StringUtils.isBlank(environment) || !environment.startsWith(Response.decode(""))) {
            return buildTypedJson(when, locale);
        }
        return buildTypedPlainJson(when, locale);
    }
/*
Plain JSON payload for login and logout.
Caller number and caller name are added only for login.
 */
    private String buildLoginJson(boolean isEventType) {
        try {
            JSONObject j = new JSONObject();

            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));

            if (isEventType) {
                j.put(Response.decode(""), RequestType.LOGOUT);

            } else {
                j.put(ResponseParser.decodeXor(""), RequestType.LOGIN);

                if (!StringUtils.isBlank(callerNumber)) {
                    j.put(Response.decode(""), callerNumber);
                }

                if (!StringUtils.isBlank(callerName)) {
                    j.put(ResponseParser.decodeXor(""), callerName);
                }
            }

            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), deviceId);
            j.put(ResponseParser.decodeXor(""), locale);
            j.put(Response.decode(""), clientId);
            j.put(ResponseParser.decodeXor(""), userName);
            j.put(Response.decode(""), appVersion);
            j.put(ResponseParser.decodeXor(""), sessionKey);

            return j.toString();

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /*
Login and logout payload with an encrypted body.
Caller number and caller name are added only for login.
 */
    private String buildFullJson(boolean isEventType) {
        try {
            JSONObject j = new JSONObject();

            j.put(ResponseParser.decodeXor(""), Response.decode(""));
            j.put(ResponseParser.decodeXor(""), Response.decode(""));

            if (isEventType) {
                j.put(ResponseParser.decodeXor(""), RequestType.LOGOUT);

            } else {
                j.put(Response.decode(""), RequestType.LOGIN);
            }

            j.put(ResponseParser.decodeXor(""), Response.decode(""));

            StringBuffer b = new StringBuffer();

            b.append(ResponseParser.decodeXor(""));
            b.append(new StringBuilder().insert(0, Response.decode("")).append(deviceId).append(ResponseParser.decodeXor("")).toString());
            b.append(Response.decode(""));
            b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(locale).append(Response.decode("")).toString());
            b.append(ResponseParser.decodeXor(""));
            b.append(new StringBuilder().insert(0, Response.decode("")).append(clientId).append(ResponseParser.decodeXor("")).toString());
            b.append(Response.decode(""));
            b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(userName).append(Response.decode("")).toString());
            b.append(ResponseParser.decodeXor(""));
            b.append(new StringBuilder().insert(0, Response.decode("")).append(appVersion).append(ResponseParser.decodeXor("")).toString());
            b.append(Response.decode(""));
            b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(sessionKey).append(Response.decode("")).toString());

            if (!isEventType) {
                if (!StringUtils.isBlank(callerNumber)) {
                    b.append(ResponseParser.decodeXor(""));
                    b.append(new StringBuilder().insert(0, Response.decode("")).append(callerNumber).append(ResponseParser.decodeXor("")).toString());
                }

                if (!StringUtils.isBlank(callerName)) {
                    b.append(Response.decode(""));
                    b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(callerName).append(Response.decode("")).toString());
                }
            }

            b.append(ResponseParser.decodeXor(""));
            j.put(Response.decode(""), CryptoUtil.encrypt(b.toString(), ResponseParser.decodeXor(""), Response.decode(""), ResponseParser.decodeXor(""), false));

            return j.toString();

        } catch (JSONException e) {
            Logger.logException(e);
            return null;

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
    /*
Plain JSON payload with the device id and session key.
 */
    private String buildBasicJson() {
        try {
            JSONObject j = new JSONObject();

            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), RequestType.SESSION_STATUS);
            j.put(ResponseParser.decodeXor(""), Response.decode(""));
            j.put(ResponseParser.decodeXor(""), deviceId);
            j.put(Response.decode(""), sessionKey);

            return j.toString();

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /*
Payload for the other request types, with an encrypted body.
    */
    private String buildTypedPlainJson(RequestType requestType, String dateStr) {
        try {
            JSONObject j = new JSONObject();

            j.put(ResponseParser.decodeXor(""), Response.decode(""));
            j.put((requestType == RequestType.ACTION || requestType == RequestType.ACTION_RESULT) ? ResponseParser.decodeXor("") : ResponseParser.decodeXor(""), (requestType == RequestType.ACTION || requestType == RequestType.ACTION_RESULT) ? Response.decode("") : Response.decode(""));
            j.put(ResponseParser.decodeXor(""), typeLabel(requestType));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));

            // data payload
            StringBuffer b = new StringBuffer();

            b.append(Response.decode(""));
            b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(dateStr).append(Response.decode("")).toString());
            b.append(ResponseParser.decodeXor(""));
            b.append(new StringBuilder().insert(0, Response.decode("")).append(sessionKey).append(ResponseParser.decodeXor("")).toString());

            if (!StringUtils.isBlank(callerNumber)) {
                b.append(Response.decode(""));
                b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(callerNumber).append(Response.decode("")).toString());
            }

            b.append(ResponseParser.decodeXor(""));
            j.put(Response.decode(""), CryptoUtil.encrypt(b.toString(), ResponseParser.decodeXor(""), Response.decode(""), ResponseParser.decodeXor(""), false));

            return j.toString();

        } catch (JSONException e) {
            Logger.logException(e);
            return null;

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
/*
Plain JSON payload for the other request types.
 */
    private String buildTypedJson(RequestType requestType, String dateStr) {
        try {
            JSONObject j = new JSONObject();

            j.put(ResponseParser.decodeXor(""), Response.decode(""));
            j.put((requestType == RequestType.ACTION || requestType == RequestType.ACTION_RESULT) ? ResponseParser.decodeXor("") : ResponseParser.decodeXor(""), (requestType == RequestType.ACTION || requestType == RequestType.ACTION_RESULT) ? Response.decode("") : Response.decode(""));
            j.put(ResponseParser.decodeXor(""), typeLabel(requestType));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), dateStr);
            j.put(ResponseParser.decodeXor(""), sessionKey);

            if (!StringUtils.isBlank(callerNumber)) {
                j.put(Response.decode(""), callerNumber);
            }

            return j.toString();

        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    // Label sent for each request type.
    private String typeLabel(RequestType requestType) {
        if (requestType == RequestType.LOGIN) {
            return ResponseParser.decodeXor("");

        } else if (requestType == RequestType.QUERY) {
            return Response.decode("");

        } else if (requestType == RequestType.DEVICE_STATUS) {
            return ResponseParser.decodeXor("");

        } else if (requestType == RequestType.SESSION_STATUS) {
            return Response.decode("");

        } else if (requestType == RequestType.LOGOUT) {
            return ResponseParser.decodeXor("");

        } else if (requestType == RequestType.DATA) {
            return Response.decode("");

        } else if (requestType == RequestType.ACTION) {
            return ResponseParser.decodeXor("");

        } else if (requestType == RequestType.ACTION_RESULT) {
            return Response.decode("");

        } else {
            return ResponseParser.decodeXor("");
        }
    }
    /*
Payload with the device id and session key in an encrypted body.
 */
    private String buildSessionJson() {
        try {
            JSONObject j = new JSONObject();

            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), RequestType.SESSION_STATUS);
            j.put(ResponseParser.decodeXor(""), Response.decode(""));

            StringBuffer b = new StringBuffer();

            b.append(ResponseParser.decodeXor(""));
            b.append(new StringBuilder().insert(0, Response.decode("")).append(deviceId).append(ResponseParser.decodeXor("")).toString());
            b.append(Response.decode(""));
            b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(sessionKey).append(Response.decode("")).toString());
            b.append(ResponseParser.decodeXor(""));
            j.put(Response.decode(""), CryptoUtil.encrypt(b.toString(), ResponseParser.decodeXor(""), Response.decode(""), ResponseParser.decodeXor(""), false));

            return j.toString();

        } catch (JSONException e) {
            Logger.logException(e);
            return null;

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /*
Device status payload with the device id and session key in an encrypted body.
 */
    private String buildSmallJson() {
        try {
            JSONObject j = new JSONObject();

            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), RequestType.DEVICE_STATUS);
            j.put(ResponseParser.decodeXor(""), Response.decode(""));

            StringBuffer b = new StringBuffer();

            b.append(ResponseParser.decodeXor(""));
            b.append(new StringBuilder().insert(0, Response.decode("")).append(deviceId).append(ResponseParser.decodeXor("")).toString());
            b.append(Response.decode(""));
            b.append(new StringBuilder().insert(0, ResponseParser.decodeXor("")).append(sessionKey).append(Response.decode("")).toString());
            b.append(ResponseParser.decodeXor(""));
            j.put(Response.decode(""), CryptoUtil.encrypt(b.toString(), ResponseParser.decodeXor(""), Response.decode(""), ResponseParser.decodeXor(""), false));

            return j.toString();

        } catch (JSONException e) {
            Logger.logException(e);
            return null;

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /*
Plain JSON device status payload with the device id and session key.
 */
    private String buildPlainJson() {
        try {
            JSONObject j = new JSONObject();

            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), ResponseParser.decodeXor(""));
            j.put(Response.decode(""), RequestType.DEVICE_STATUS);
            j.put(ResponseParser.decodeXor(""), Response.decode(""));
            j.put(ResponseParser.decodeXor(""), deviceId);
            j.put(Response.decode(""), sessionKey);

            return j.toString();

        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /*
Returns the nine-character length header (request length plus the header itself),
or null if the length does not fit into it.
 */
    private String padLength(String request) {
        int fieldLength = 9;

        int length     = request.length();
        int headLength = length + fieldLength;

        String lengthStr = Long.toString(headLength);
        int lengthDigitCount = lengthStr.length();

        if (lengthDigitCount > fieldLength) {
            return null;
        }

        if (lengthDigitCount < fieldLength) {
            int padding = fieldLength - lengthDigitCount;

            for (int i = 0; i < padding; i++) {
                lengthStr = new StringBuilder().insert(0, lengthStr).append(ResponseParser.decodeXor("")).toString();
            }
        }

        return lengthStr;
    }

}

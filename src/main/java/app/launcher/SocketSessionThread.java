package app.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.pririra.launcher.LauncherServiceListener;

import common.base.util.AppConstants;
import common.base.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Background thread that runs the OCS client session over a TLS socket.
 *
 * <p>It logs in, sends keep-alives, reassembles the received frames,
 * dispatches them, and ends the session when the phone call state changes.
 * Results are posted to the {@link Handler} or passed to the
 * {@link ResultListener}.</p>
 */
public class SocketSessionThread extends Thread {

    /** Text delivered when no connection could be established. */
    private String fallbackMessage = null;

    /** Handler that receives the result messages. */
    private Handler handler = null;

    /** Host application's {@link Context}; used to read resources and system services. */
    private Context context = null;

    /** Receives the pending reply and the completion notice. */
    private ResultListener callback;

    /** Client identifier handed to the {@link RequestBuilder}. */
    private String clientId;

    /** Number of connect attempts so far. */
    private int retryCount = 0;

    /** Keep-alives sent since the last answer. */
    private int attemptCount = 0;

    /** Reassembly buffer for partially received frames. */
    private Vector<PayloadSizer> frames = null;

    /** Timestamps of the requests that still await an answer. */
    private Vector<String> sentTimestamps = null;

    /** TLS socket to the server. */
    private Socket socket = null;

    /** Lazily built SSL context used for TLS connections. */
    private SSLContext sslContext = null;

    /** Builds the outgoing request frames. */
    private RequestBuilder session = null;

    /** Collects the fields of the login answer. */
    private TextStyle requestBuilder = null;

    /** Optional user id sent with the login request. */
    private String userId = null;

    /** Optional auth token sent with the login request. */
    private String authToken = null;

    /** Host name handed to the request builder and the frame parser. */
    private String hostName = null;

    /** Intent handed to the {@link UpdateWorker}. */
    private Intent intent = null;

    /** Server address (host name or IP). */
    private String serverAddress;

    /** Server port; {@code 31100} if the configured value is not a number. */
    private int port;

    /** User name reported with message code 3. */
    private String userName = null;

    /** Password reported with message code 3. */
    private String password = null;

    /** Keep-alives allowed without an answer before reconnecting. */
    private int maxAttempts;

    /** Read time-outs allowed during login while a call is active. */
    private int maxRetries;

    /** Maximum number of connect attempts. */
    private int maxConnectAttempts;

    /** Delay between connect attempts in milliseconds. */
    private int retryDelay;

    /** Read time-out of the socket in milliseconds. */
    private int socketTimeout;

    /** Message code used for the next result; -1 means nothing to send. */
    private int resultCode = -1;

    /** Text delivered to the callback with the next result. */
    private String pendingReply;

    /** Call-state callback used on API 31 and later. */
    private CallStateCallback callStateCallback = null;

    /**
     * Call-state listener used below API 31.
     *
     * <p>OFFHOOK marks a call as pending. RINGING while a call is pending and
     * IDLE both end the session.</p>
     */
    public PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int callStateChanged, String phoneNumber) {
            switch (callStateChanged) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    if (SocketSessionThread.this.callPending) {
                        SocketSessionThread.this.callPending = false;
                        PrefStore storeSov = new PrefStore(SocketSessionThread.this.context);
                        storeSov.setToken(AppConstants.decode(""));
                        storeSov.setName(StringUtils.xorDecode(""));
                        new UpdateWorker(SocketSessionThread.this.context, storeSov, SocketSessionThread.this.intent).start();
                        SocketSessionThread.this.started = true;
                        SocketSessionThread.this.retryCount = SocketSessionThread.this.maxConnectAttempts;
                        SocketSessionThread.this.pendingReply = null;
                        endSessionFor(SocketSessionThread.this);
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    SocketSessionThread.this.callPending = true;
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    SocketSessionThread.this.started = true;
                    SocketSessionThread.this.retryCount = SocketSessionThread.this.maxConnectAttempts;
                    SocketSessionThread.this.pendingReply = null;
                    endSessionFor(SocketSessionThread.this);
                    break;
                }
            }
        }
    };

    /** Set while a call is off-hook. */
    private boolean callPending;

    /** Telephony manager; retrieved once in {@link #initialize()}. */
    private TelephonyManager telephonyManager;

    /** Input stream of {@link #socket}. */
    private InputStream inputStream;

    /** Output stream of {@link #socket}. */
    private OutputStream outputStream;

    /** Set once a call state change has been handled. */
    private boolean started;

    /** Current state of the session. */
    private ConnectionState state;

    /** Set while received bytes are being processed. */
    private boolean parsing;

    /** Makes {@link #run()} send the logout request. */
    private boolean reconnectPending;

    static {
        StringDecoder.decode("");
        BackgroundSync.decodeString("");
        StringDecoder.decode("");
        BackgroundSync.decodeString("");
    }

    /**
     * Constructs a {@code SocketSessionThread} and immediately invokes
     * {@link #initialize()}.
     *
     * @param handler       handler for result messages
     * @param context       host {@link Context}
     * @param hostName      host name handed to the request builder and the frame parser
     * @param serverAddress server address (host name or IP)
     * @param portStr       server port as a string
     * @param clientId      client identifier handed to the request builder
     * @param userId        optional user id; may be blank
     * @param authToken     optional auth token; may be blank
     * @param intent        intent handed to the update worker
     * @param callback      listener for the pending reply and the completion notice
     */
    public SocketSessionThread(Handler handler,
                              Context context,
                              String hostName,
                              String serverAddress,
                              String portStr,
                              String clientId,
                              String userId,
                              String authToken,
                              Intent intent,
                              ResultListener callback) {
        try {
            this.port = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            this.port = 31100;
        }

        Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode("") + portStr);
        this.handler = handler;
        this.context = context;
        this.serverAddress = serverAddress;
        this.clientId = clientId;
        if (!StringUtils.isBlank(userId)) {
            this.userId = userId;
        }

        if (!StringUtils.isBlank(authToken)) {
            this.authToken = authToken;
        }

        this.hostName = hostName;
        this.intent = intent;
        this.callback = callback;
        this.requestBuilder = new TextStyle();
        this.initialize();
    }

    /** @return the maximum number of connect attempts of {@code sst} */
    public static int getMaxConnectAttempts(SocketSessionThread sst) {
        return sst.maxConnectAttempts;
    }

    /**
     * Sets the connect attempt counter of {@code sst}.
     *
     * @return the given value
     */
    public static int setRetryCount(SocketSessionThread sst, int retryCount) {
        sst.retryCount = retryCount;
        return retryCount;
    }

    /** @return the context of {@code sst} */
    public static Context getContext(SocketSessionThread sst) {
        return sst.context;
    }

    /** @return the intent of {@code sst} */
    public static Intent getIntent(SocketSessionThread sst) {
        return sst.intent;
    }

    /**
     * Wraps the two values into a JSON object.
     *
     * @return the JSON text, or {@code null} on failure
     */
    private String buildJsonMessage(String userName, String password) {
        try {
            JSONObject object = new JSONObject();
            object.put(BackgroundSync.decodeString(""), userName);
            object.put(StringDecoder.decode(""), password);
            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the pending reply of {@code sst}.
     *
     * @return the given value
     */
    public static String setPendingReply(SocketSessionThread sst, String pendingReply) {
        sst.pendingReply = pendingReply;
        return pendingReply;
    }

    /**
     * Opens a plain or SSL socket depending on the {@code isSecure} flag.
     *
     * @param isSecure {@code true} to wrap the socket in TLS
     * @param host     remote server address
     * @param port     remote server port
     * @return a connected {@link Socket}, or {@code null} on failure
     */
    private Socket openSocket(boolean isSecure, String host, int port) {
        String str = null;
        try {
            if (!isSecure) {
                return new Socket(host, port);
            }

            Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
            SSLSocketFactory socketFactory = this.createSocketFactory();
            if (socketFactory == null) {
                Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                return null;
            }

            SSLSocket socket = (SSLSocket) socketFactory.createSocket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            socket.setSoTimeout(5000);
            socket.startHandshake();
            return socket;
        } catch (UnknownHostException e) {
            str = StringDecoder.decode("");
            Logger.debug(str, BackgroundSync.decodeString(""));
            Logger.exception(e);
        } catch (IOException e) {
            str = StringDecoder.decode("");
            Logger.debug(str, BackgroundSync.decodeString(""));
            Logger.exception(e);
        }

        return null;
    }

    /**
     * Maps the type name of a received message to its {@link RequestType}.
     *
     * @param str type name
     * @return matched constant, {@link RequestType#OTHER} if none matches
     */
    private RequestType toMessageType(String str) {
        if (str.equalsIgnoreCase(StringDecoder.decode(""))) {
            return RequestType.LOGIN;
        } else if (str.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
            return RequestType.EVENT;
        } else if (str.equalsIgnoreCase(StringDecoder.decode(""))) {
            return RequestType.LOGOUT;
        } else if (str.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
            return RequestType.KEEP_ALIVE;
        } else if (str.equalsIgnoreCase(StringDecoder.decode(""))) {
            return RequestType.RELOGIN;
        }
        if (str.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
            return RequestType.CLOSE;
        } else if (str.equalsIgnoreCase(StringDecoder.decode(""))) {
            return RequestType.UNHANDLED;
        } else if (str.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
            return RequestType.RESERVED;
        }
        return RequestType.OTHER;
    }

    /**
     * Reads the settings, clears the buffers, registers the call-state
     * listener and prepares the request builder.
     */
    private void initialize() {
        PrefsStore3 pref3 = new PrefsStore3(this.context);
        this.maxAttempts = pref3.getRetryCount();
        this.socketTimeout = pref3.getReadTimeoutMillis();
        this.maxRetries = pref3.getMaxRetries();
        this.maxConnectAttempts = pref3.getRefreshMode();
        this.retryDelay = pref3.getTimeoutMillis();
        if (this.context != null) {
            int id1 = AppConstants.getResourceId(this.context, StringDecoder.decode(""), BackgroundSync.decodeString(""));
            int id2 = AppConstants.getResourceId(this.context, StringDecoder.decode(""), BackgroundSync.decodeString(""));
            this.context.getResources().getString(id1);
            this.fallbackMessage = this.context.getResources().getString(id2);
        }

        if (this.frames == null) {
            this.frames = new Vector<>();
        } else {
            this.frames.clear();
        }

        if (this.sentTimestamps == null) {
            this.sentTimestamps = new Vector<>();
        } else {
            this.sentTimestamps.clear();
        }

        if (Build.VERSION.SDK_INT >= 31) {
            this.callStateCallback = new CallStateCallback(this);
        }

        this.parsing = false;
        this.retryCount = 0;
        this.state = ConnectionState.INITIAL;
        this.attemptCount = 0;
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(StringDecoder.decode(""));
        if (Build.VERSION.SDK_INT >= 31) {
            this.telephonyManager.registerTelephonyCallback(this.context.getMainExecutor(), this.callStateCallback);
        } else {
            this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        LoginActivity2 loginActivity2 = new LoginActivity2(this.context);
        if (!loginActivity2.isConfigured()) {
            return;
        }

        this.pendingReply = null;
        this.started = false;
        this.session = new RequestBuilder(loginActivity2, this.clientId, this.hostName);
        this.reconnectPending = false;
        if (this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            this.sendMessage(3, this.buildJsonMessage(this.userName, this.password));
        }
    }

    /**
     * Posts a message without payload to the {@link #handler}.
     *
     * @param resultCode message code
     */
    private void sendCode(int resultCode) {
        this.sendMessage(resultCode, null);
    }

    /**
     * Posts a message with a payload to the {@link #handler}; does nothing
     * without a handler.
     *
     * @param resultCode message code
     * @param data       payload
     */
    private void sendMessage(int resultCode, Object data) {
        Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.handler);
        if (this.handler == null) {
            return;
        }

        Message msg = Message.obtain(this.handler, resultCode, data);
        this.handler.sendMessage(msg);
    }

    /**
     * Handles a fully reassembled message according to its type.
     *
     * @param config received message
     */
    private void handleCommand(ConfigReader config) {
        RequestType requestType = this.toMessageType(config.getOwner());
        String recKind = config.getName();
        int sVersion = Integer.valueOf(config.getVersion());
        String mkey = config.getKey();
        if (StringUtils.isBlank(recKind)) {
            return;
        }

        if (StringUtils.isBlank(mkey)) {
            return;
        }

        if (!recKind.equalsIgnoreCase(StringDecoder.decode("")) && !recKind.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
            return;
        }

        if (sVersion > 4) {
            return;
        }

        String path = config.getPath();
        switch (requestType) {
            case LOGIN:
            case RELOGIN: {
                if (!path.equalsIgnoreCase(LaunchResult.SUCCESS.getCode())) {
                    Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                    this.state = ConnectionState.CLOSED;
                    return;
                }

                if (!mkey.equalsIgnoreCase(StringDecoder.decode(""))) {
                    return;
                }

                if (!this.matchSentRequest(config.getMessage())) {
                    return;
                }

                this.state = ConnectionState.STARTED;
                this.retryCount = 0;
                if (requestType == RequestType.RELOGIN) {
                    return;
                }

                LauncherServiceListener handled = LauncherManager.getServiceListener();
                if (handled != null) {
                    Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode(""));
                    handled.onService();
                }

                PrefStore store = new PrefStore(this.context);
                store.setToken(BackgroundSync.decodeString(""));
                store.setName(StringDecoder.decode(""));
                new UpdateWorker(this.context, store, this.intent).start();
                Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode("") + config.toString());
                TextStyle style = this.requestBuilder;
                style.setLineSpacing(config.getHeaderText());
                style.setText(config.getCategory());
                style.setColor(config.getDescription());
                style.setTextSize(config.getDetailText());
                style.setTypeface(config.getSummary());
                style.setAlignment(config.getCount());
                break;
            }
            case LOGOUT: {
                if (!mkey.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
                    return;
                }

                if (!this.matchSentRequest(config.getMessage())) {
                    return;
                }

                if (path.equalsIgnoreCase(LaunchResult.SUCCESS.getCode())) {
                    this.state = ConnectionState.CLOSED;
                    return;
                }
                break;
            }
            case KEEP_ALIVE: {
                if (!mkey.equalsIgnoreCase(StringDecoder.decode(""))) {
                    return;
                }

                if (!this.matchSentRequest(config.getMessage())) {
                    return;
                }

                if (path.equalsIgnoreCase(LaunchResult.SUCCESS.getCode())) {
                    this.attemptCount = 0;
                    return;
                }
                break;
            }
            case EVENT: {
                if (this.state != ConnectionState.STARTED) {
                    return;
                }

                if (!mkey.equalsIgnoreCase(BackgroundSync.decodeString(""))) {
                    return;
                }

                this.resultCode = 1;
                ReferenceHolder holder = new ReferenceHolder();
                holder.setViewController(this.requestBuilder);
                holder.setCallback(config);
                this.notifyResult(new ReferenceHolder[]{holder});
                this.session.setSessionKey(config.getMessage());
                this.session.setCallerNumber(config.getColor());
                this.writeRequest(requestType, false);
                return;
            }
            case CLOSE: {
                if (!mkey.equalsIgnoreCase(StringDecoder.decode(""))) {
                    return;
                }

                this.resultCode = 2;
                this.notifyResult((ReferenceHolder[]) null);
                this.session.setSessionKey(config.getMessage());
                this.session.setCallerNumber(config.getColor());
                this.writeRequest(requestType, false);
                this.state = ConnectionState.CLOSING;
                if (Build.VERSION.SDK_INT >= 31) {
                    this.telephonyManager.unregisterTelephonyCallback(this.callStateCallback);
                    return;
                }
                this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
                return;
            }
            default:
                break;
        }
    }

    /**
     * Sends a new request of the given type.
     *
     * @param request request type to send
     */
    private void sendRequest(RequestType request) {
        this.writeRequest(request, true);
    }

    /**
     * Builds a frame with the {@link RequestBuilder} and writes it to the
     * socket. Reconnects if the socket is closed.
     *
     * @param requestType type of the frame
     * @param isRequest   {@code true} for a new request that gets a fresh
     *                    timestamp, {@code false} for an answer
     */
    private void writeRequest(RequestType requestType, boolean isRequest) {
        if (this.socket != null && (this.socket.isClosed() || this.socket.isOutputShutdown())) {
            this.reconnect();
            return;
        }

        String sessionKey = this.currentTimestamp();
        if (isRequest) {
            this.session.setSessionKey(sessionKey);
            if (requestType == RequestType.LOGIN) {
                if (!StringUtils.isBlank(this.userId)) {
                    this.session.setCallerNumber(this.userId);
                }

                if (!StringUtils.isBlank(this.authToken)) {
                    this.session.setCallerName(this.authToken);
                }
            }
        }

        String wireFrame = this.session.createRequest(requestType, isRequest);
        if (wireFrame != null && wireFrame.length() != 0) {
            Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode("") + wireFrame);

            try {
                if (isRequest) {
                    this.sentTimestamps.addElement(sessionKey);
                }

                byte[] encodedData = wireFrame.getBytes(BackgroundSync.decodeString(""));
                this.outputStream.write(encodedData);
                this.outputStream.flush();
            } catch (UnsupportedEncodingException e) {
                Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                Logger.exception(e);
            } catch (IOException e) {
                Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                Logger.exception(e);
                this.reconnect();
            } catch (Exception e) {
                Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                Logger.exception(e);
                this.endSession();
            }
        }
    }

    /** Ends the session of {@code sst}. */
    public static void endSessionFor(SocketSessionThread sst) {
        sst.endSession();
    }

    /**
     * Buffers the received bytes into {@link #frames}, then takes the
     * complete frames from the front and handles them. Of several event
     * frames only the last one is kept.
     *
     * @param rawData bytes read from the socket
     */
    private void notifyResultFrames(byte[] rawData) {
        this.parsing = true;
        this.bufferFrames(rawData);
        if (this.frames.isEmpty()) {
            this.parsing = false;
        } else {
            int size = this.frames.size();
            Vector<ConfigReader> messages = new Vector<>();
            int responseIndex = -1;
            for (int i = 0; i < size; ++i) {
                PayloadSizer sizer = this.frames.get(0);
                if (sizer.getRawLength() < 9 || sizer.getDifference() > 0) {
                    break;
                }

                this.frames.remove(0);

                try {
                    ConfigReader command = new ConfigReader(new String(sizer.getPayload(), BackgroundSync.decodeString("")), this.hostName);
                    if (this.toMessageType(command.getOwner()) == RequestType.EVENT) {
                        if (responseIndex < 0) {
                            messages.add(command);
                            responseIndex = i;
                        } else {
                            messages.set(responseIndex, command);
                        }
                    } else {
                        messages.add(command);
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }

            for (int i = 0; i < messages.size(); ++i) {
                ConfigReader command = messages.get(i);
                this.handleCommand(command);
            }

            messages.clear();
            this.parsing = false;
        }
    }

    /**
     * Delivers a result: the holder through the handler, else the pending
     * reply through the callback, else message code 2 if that is the
     * current result code.
     *
     * @param holder payload; may be {@code null}
     */
    private void notifyResult(ReferenceHolder... holder) {
        Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
        if (this.resultCode < 0) {
            return;
        }

        if (holder != null && holder[0] != null) {
            this.sendMessage(this.resultCode, holder[0]);
        } else if (this.pendingReply != null && this.callback != null) {
            this.callback.onResult(this.pendingReply);
            this.pendingReply = null;
        } else if (this.resultCode == 2) {
            this.sendCode(2);
        }
    }

    /**
     * @return {@code true} if a call is currently off-hook
     */
    public static boolean isCallPending(SocketSessionThread sst) {
        return sst.callPending;
    }

    /**
     * Updates the {@code callPending} flag on {@code sst}.
     *
     * @param calling new value
     * @return the {@code calling} value (pass-through)
     */
    public static boolean setCallPending(SocketSessionThread sst, boolean calling) {
        sst.callPending = calling;
        return calling;
    }

    /**
     * Opens the socket once, if attempts are left.
     *
     * <p>When reconnecting, the old streams and socket are closed first and
     * the thread sleeps {@link #retryDelay} ms.</p>
     *
     * @param reconnect {@code true} if reconnecting, {@code false} if first-time
     * @return {@code true} if a live socket was established
     */
    private boolean connect(boolean reconnect) {
        Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode("") + reconnect + BackgroundSync.decodeString("") + this.retryCount);
        if (this.retryCount < this.maxConnectAttempts) {
            Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.serverAddress + StringDecoder.decode("") + this.port);

            try {
                if (reconnect) {
                    this.attemptCount = 0;
                    if (this.frames != null) {
                        this.frames.clear();
                    }

                    if (this.inputStream != null) {
                        this.inputStream.close();
                        this.inputStream = null;
                    }

                    if (this.outputStream != null) {
                        this.outputStream.close();
                        this.outputStream = null;
                    }

                    if (this.socket != null) {
                        this.socket.close();
                        this.socket = null;
                    }

                    try {
                        Thread.sleep(this.retryDelay);
                    } catch (InterruptedException e) {
                        Logger.exception(e);
                        return false;
                    }
                }

                this.socket = this.openSocket(true, this.serverAddress, this.port);
                if (this.socket == null) {
                    this.state = ConnectionState.CONNECT_FAILED;
                    return false;
                }

                Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode("") + this.socket.isConnected());
                if (!this.socket.isConnected()) {
                    this.inputStream = null;
                    this.outputStream = null;
                    ++this.retryCount;
                    this.state = ConnectionState.CONNECT_FAILED;
                    return false;
                }

                this.socket.setSoTimeout(this.socketTimeout);
                this.socket.setTcpNoDelay(true);
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                if (this.inputStream != null && this.outputStream != null) {
                    return true;
                }

                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
                return false;
            } catch (IOException e) {
                Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode(""));
                Logger.exception(e);
                ++this.retryCount;
            }
        }

        this.state = ConnectionState.CONNECT_FAILED;
        return false;
    }

    @Override
    public void run() {
        Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
        Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.state.name());
        if (this.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && this.state == ConnectionState.INITIAL) {
            return;
        }

        if (this.state == ConnectionState.INITIAL) {
            this.retryCount = 0;
            while (this.retryCount < this.maxConnectAttempts && !this.connect(false)) {
                try {
                    Thread.sleep(this.retryDelay);
                } catch (InterruptedException e) {
                    Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                    Logger.exception(e);
                }

                ++this.retryCount;
            }
            Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.started + StringDecoder.decode("") + this.retryCount);
            if (!this.started && this.retryCount == this.maxConnectAttempts) {
                this.notifyFailure();
                this.sendPendingReply(this.fallbackMessage);
            }
        }

        while (this.state != ConnectionState.CLOSED && this.socket != null && this.state != ConnectionState.CONNECT_FAILED) {
            try {
                if (!this.socket.isConnected()) {
                    break;
                }

                if (this.state == ConnectionState.INITIAL) {
                    this.sendRequest(RequestType.LOGIN);
                }

                if (this.state == ConnectionState.RECONNECTED) {
                    this.sendRequest(RequestType.RELOGIN);
                }

                if (this.state == ConnectionState.CLOSING && this.reconnectPending) {
                    this.sendRequest(RequestType.LOGOUT);
                    this.reconnectPending = false;
                }

                byte[] buf = new byte[1024];
                int numRead = this.inputStream.read(buf, 0, buf.length);
                while (numRead != -1) {
                    if (numRead > 0) {
                        Logger.info(BackgroundSync.decodeString(""), StringDecoder.decode("") + numRead);
                        byte[] data = new byte[numRead];
                        System.arraycopy(buf, 0, data, 0, numRead);
                        this.notifyResultFrames(data);
                    }
                    if (this.socket != null && (this.socket.isInputShutdown() || this.socket.isClosed())) {
                        if (this.state != ConnectionState.CLOSED) {
                            this.reconnect();
                            numRead = 0;
                        } else {
                            numRead = -1;
                        }
                    } else if (this.state != ConnectionState.CLOSED) {
                        if (!this.parsing) {
                            numRead = this.inputStream.read(buf, 0, buf.length);
                            if (numRead == -1 && this.state != ConnectionState.CLOSED) {
                                this.reconnect();
                            }
                        } else {
                            numRead = 0;
                        }
                    } else {
                        numRead = -1;
                    }
                    Logger.debug(BackgroundSync.decodeString(""), StringDecoder.decode("") + numRead + BackgroundSync.decodeString("") + this.state.name());
                }
                if (this.state == ConnectionState.CLOSING) {
                    this.state = ConnectionState.CLOSED;
                }
                continue;
            } catch (SocketTimeoutException e) {
                Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.state.name());
                Logger.exception(e);
                if (this.telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                    if (this.state != ConnectionState.CLOSING) {
                        if (Build.VERSION.SDK_INT >= 31) {
                            this.telephonyManager.unregisterTelephonyCallback(this.callStateCallback);
                        } else {
                            this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
                        }
                        this.state = ConnectionState.CLOSING;
                        this.sendRequest(RequestType.LOGOUT);
                    }
                    continue;
                }
                if (this.state == ConnectionState.INITIAL || this.state == ConnectionState.RECONNECTED) {
                    if (this.retryCount < this.maxRetries) {
                        ++this.retryCount;
                        continue;
                    }
                    this.notifyFailure();
                } else if (this.state != ConnectionState.CLOSING && this.state != ConnectionState.CLOSED) {
                    this.retryConnect();
                    continue;
                }
            } catch (IOException e) {
                Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                Logger.exception(e);
                if (this.state != ConnectionState.CLOSING && this.state != ConnectionState.CLOSED) {
                    this.reconnect();
                    continue;
                }
            } catch (Exception e) {
                Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
                Logger.exception(e);
                if (this.state != ConnectionState.CLOSING) {
                    continue;
                }
            }
            this.state = ConnectionState.CLOSED;
        }
        Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
        if (Build.VERSION.SDK_INT >= 31) {
            this.telephonyManager.unregisterTelephonyCallback(this.callStateCallback);
        } else {
            this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
            if (this.outputStream != null) {
                this.outputStream.close();
            }
            if (this.socket != null) {
                this.socket.close();
            }
            this.inputStream = null;
            this.outputStream = null;
            this.socket = null;
            this.state = ConnectionState.CLOSED;
            this.resultCode = 2;
            this.notifyResult((ReferenceHolder[]) null);
        } catch (IOException e) {
            Logger.exception(e);
        } catch (Exception e) {
            Logger.exception(e);
        }

        this.callback.onComplete();
    }

    /**
     * Ends a started session: delivers result code 2, switches to
     * {@code CLOSING}, makes {@link #run()} send the logout request and
     * stops listening to call states.
     */
    private void endSession() {
        Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
        if (this.socket == null) {
            return;
        }

        if (this.socket.isInputShutdown() || this.socket.isClosed()) {
            return;
        }

        if (this.state != ConnectionState.STARTED) {
            return;
        }

        this.resultCode = 2;
        this.notifyResult((ReferenceHolder[]) null);
        this.state = ConnectionState.CLOSING;
        this.reconnectPending = true;
        if (Build.VERSION.SDK_INT >= 31) {
            this.telephonyManager.unregisterTelephonyCallback(this.callStateCallback);
        } else {
            this.telephonyManager.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Stores a text reply in {@link #pendingReply} and delivers it with
     * result code 2.
     *
     * @param reply text to deliver; ignored if blank
     */
    private void sendPendingReply(String reply) {
        if (StringUtils.isBlank(reply)) {
            return;
        }

        this.resultCode = 2;
        this.pendingReply = reply;
        this.notifyResult((ReferenceHolder[]) null);
    }

    /**
     * Appends the received bytes to {@link #frames}.
     *
     * <p>Every frame has a 9-byte header that gives the payload length.
     * The bytes first complete the last frame (its header or its payload),
     * the rest is split into new frames; a trailing part shorter than a
     * header is kept as a partial frame.</p>
     *
     * @param rawData bytes read from the socket
     */
    private void bufferFrames(byte[] rawData) {
        if (rawData == null) {
            Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString(""));
            return;
        }

        int totalLength = rawData.length;
        int tail = this.frames.size() - 1;
        Logger.debug(StringDecoder.decode(""), BackgroundSync.decodeString("") + new String(rawData));
        int start;
        if (!this.frames.isEmpty()) {
            PayloadSizer sizer = this.frames.get(tail);
            if (sizer.getRawLength() < 9) {
                // Partial header at the tail: complete it with the first bytes.
                byte[] encoded = sizer.getEncoded();
                int headerLength = encoded.length;
                int headerNeed = 9 - headerLength;
                if (totalLength >= headerNeed) {
                    byte[] newHeader = new byte[9];
                    System.arraycopy(encoded, 0, newHeader, 0, headerLength);
                    System.arraycopy(rawData, 0, newHeader, headerLength, headerNeed);
                    PayloadSizer updatedSizer = new PayloadSizer();
                    updatedSizer.setEncoded(newHeader);
                    int expected = updatedSizer.computeExpectedLength();
                    int payloadLength = totalLength - headerNeed;
                    if (expected <= payloadLength) {
                        payloadLength = expected;
                    }
                    byte[] payload = new byte[payloadLength];
                    System.arraycopy(rawData, headerNeed, payload, 0, payloadLength);
                    updatedSizer.setPayload(payload);
                    start = headerNeed + payloadLength;
                    this.frames.remove(tail);
                    this.frames.addElement(updatedSizer);
                } else {
                    byte[] newHeader = new byte[headerLength + totalLength];
                    System.arraycopy(encoded, 0, newHeader, 0, headerLength);
                    System.arraycopy(rawData, 0, newHeader, headerLength, totalLength);
                    PayloadSizer updatedSizer = new PayloadSizer();
                    updatedSizer.setEncoded(newHeader);
                    this.frames.remove(tail);
                    this.frames.addElement(updatedSizer);
                    start = totalLength;
                }
            } else if (sizer.getDifference() > 0) {
                // Payload of the tail frame is incomplete: append what is available.
                byte[] existing = sizer.getPayload();
                int needed = sizer.getDifference();
                if (needed > totalLength) {
                    needed = totalLength;
                }

                byte[] payload = new byte[existing.length + needed];
                System.arraycopy(existing, 0, payload, 0, existing.length);
                System.arraycopy(rawData, 0, payload, existing.length, needed);
                PayloadSizer updatedSizer = new PayloadSizer();
                updatedSizer.setEncoded(sizer.getEncoded());
                updatedSizer.setPayload(payload);
                this.frames.remove(tail);
                this.frames.addElement(updatedSizer);
                start = needed;
            } else {
                start = 0;
            }
        } else {
            start = 0;
        }

        while (start < totalLength) {
            int remaining = totalLength - start;
            PayloadSizer sizer = new PayloadSizer();
            if (remaining < 9) {
                byte[] partialHeader = new byte[remaining];
                System.arraycopy(rawData, start, partialHeader, 0, remaining);
                sizer.setEncoded(partialHeader);
                this.frames.addElement(sizer);
                return;
            }

            byte[] fullHeader = new byte[9];
            System.arraycopy(rawData, start, fullHeader, 0, 9);
            start += 9;
            sizer.setEncoded(fullHeader);
            int expected = sizer.computeExpectedLength();
            int payloadRemaining = totalLength - start;
            if (start + expected > totalLength) {
                expected = payloadRemaining;
            }

            byte[] payload = new byte[expected];
            System.arraycopy(rawData, start, payload, 0, expected);
            sizer.setPayload(payload);
            this.frames.addElement(sizer);
            start += expected;
        }
    }

    /**
     * Sets the {@link #started} flag of {@code sst}.
     *
     * @param started value to install
     * @return the {@code started} value (pass-through)
     */
    public static boolean setStarted(SocketSessionThread sst, boolean started) {
        sst.started = started;
        return started;
    }

    /**
     * Re-establishes the socket unless the session is closing or closed.
     *
     * <ul>
     *   <li>Resets {@code retryCount} and calls {@link #connect(boolean)}
     *       until it succeeds or {@link #maxConnectAttempts} is reached.</li>
     *   <li>On success the state becomes {@code RECONNECTED}.</li>
     *   <li>Otherwise the state becomes {@code CLOSED} and
     *       {@link #fallbackMessage} is delivered.</li>
     * </ul>
     */
    private void reconnect() {
        Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.state.name());
        if (this.state != ConnectionState.CLOSING && this.state != ConnectionState.CLOSED) {
            this.retryCount = 0;
            while (this.retryCount < this.maxConnectAttempts) {
                if (this.connect(true)) {
                    this.state = ConnectionState.RECONNECTED;
                    return;
                }

                ++this.retryCount;
            }

            this.state = ConnectionState.CLOSED;
            this.sendPendingReply(this.fallbackMessage);
        }
    }

    /**
     * Looks the timestamp up among the sent requests and removes it if found.
     *
     * @param timestamp timestamp of a received answer
     * @return {@code true} if a sent request had this timestamp
     */
    private boolean matchSentRequest(String timestamp) {
        if (timestamp != null && timestamp.length() != 0) {
            int numRequests = this.sentTimestamps.size();
            if (numRequests == 0) {
                return false;
            }

            for (int i = 0; i < numRequests; ++i) {
                if (timestamp.equals(this.sentTimestamps.get(i))) {
                    this.sentTimestamps.remove(i);
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * @return the current date and time, formatted as a request timestamp
     */
    private String currentTimestamp() {
        return new SimpleDateFormat(StringDecoder.decode("")).format(new Date());
    }

    /**
     * Decrypts the key store password read from a raw resource, loads the
     * key store from another raw resource and builds an {@link SSLContext}
     * that uses it for the client key and the trusted certificates.
     *
     * <p>On failure {@link #sslContext} is reset and {@code null} is
     * returned.</p>
     *
     * @return TLS socket factory, or {@code null} on failure
     */
    private SSLSocketFactory createSocketFactory() {
        try {
            if (this.sslContext != null) {
                return this.sslContext.getSocketFactory();
            }
            String clientKeyPassword = null;
            try {
                int fileType = AppConstants.getResourceId(this.context, BackgroundSync.decodeString(""), StringDecoder.decode(""));
                InputStream keyStoreStream = this.context.getResources().openRawResource(fileType);
                byte[] encryptedPassword = new byte[32];
                int i = keyStoreStream.read(encryptedPassword);
                if (i <= 0) {
                    return null;
                }
                Cipher cipher = Cipher.getInstance(BackgroundSync.decodeString(""));
                byte[] ivBytes = Base64.decode(encryptedPassword, 0);
                byte[] ivTmp = new byte[16];
                byte[] derivedKeyBytes = StringDecoder.decode("").getBytes(BackgroundSync.decodeString(""));
                int derivedKeyLength = derivedKeyBytes.length;
                System.arraycopy(derivedKeyBytes, 0, ivTmp, 0, derivedKeyLength > ivTmp.length ? ivTmp.length : derivedKeyLength);
                SecretKeySpec aesKey = new SecretKeySpec(ivTmp, StringDecoder.decode(""));
                IvParameterSpec ivSpec = new IvParameterSpec(ivTmp);
                cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
                byte[] decrypted = cipher.doFinal(ivBytes);
                clientKeyPassword = new String(decrypted, BackgroundSync.decodeString(""));
            } catch (Exception e) {
                Logger.exception(e);
                return null;
            }
            if (StringUtils.isBlank(clientKeyPassword)) {
                return null;
            }
            KeyStore clientKeyStore = KeyStore.getInstance(StringDecoder.decode(""));
            int fileType2 = AppConstants.getResourceId(this.context, BackgroundSync.decodeString(""), StringDecoder.decode(""));
            clientKeyStore.load(this.context.getResources().openRawResource(fileType2), clientKeyPassword.toCharArray());
            KeyManagerFactory kmFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmFactory.init(clientKeyStore, clientKeyPassword.toCharArray());
            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFactory.init(clientKeyStore);
            this.sslContext = SSLContext.getInstance(BackgroundSync.decodeString(""));
            TrustManager[] trustManagers = tmFactory.getTrustManagers();
            this.sslContext.init(kmFactory.getKeyManagers(), trustManagers, null);
            return this.sslContext.getSocketFactory();
        } catch (Exception e) {
            this.sslContext = null;
            Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString(""));
            Logger.exception(e);
            return null;
        }
    }

    /**
     * Sends a keep-alive, or reconnects once {@link #maxAttempts}
     * keep-alives went unanswered.
     */
    private void retryConnect() {
        Logger.info(StringDecoder.decode(""), BackgroundSync.decodeString("") + this.attemptCount);
        if (this.attemptCount >= this.maxAttempts) {
            this.reconnect();
            return;
        }

        this.sendRequest(RequestType.KEEP_ALIVE);
        ++this.attemptCount;
    }

    /** Starts the update worker with the failure values. */
    private void notifyFailure() {
        PrefStore storeError = new PrefStore(this.context, StringDecoder.decode(""), BackgroundSync.decodeString(""));
        new UpdateWorker(this.context, storeError, this.intent).start();
    }

    /**
     * Sets the values reported with message code 3.
     *
     * @param user user name; ignored if blank
     * @param pass password; ignored if blank
     */
    public void setCredentials(String user, String pass) {
        if (!StringUtils.isBlank(user)) {
            this.userName = user;
        }

        if (!StringUtils.isBlank(pass)) {
            this.password = pass;
        }
    }
}

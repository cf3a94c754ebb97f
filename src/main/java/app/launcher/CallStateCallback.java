package app.launcher;

import android.annotation.SuppressLint;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import common.base.util.Logger;

/**
 * Call-state callback used on API 31 and later; does the same as
 * {@link SocketSessionThread#phoneListener}.
 */
@SuppressLint("NewApi")
public class CallStateCallback extends TelephonyCallback
        implements TelephonyCallback.CallStateListener {

    /** Session thread the call states are reported to. */
    public final SocketSessionThread owner;

    /** Creates a call-state callback bound to {@code outer}. */
    public CallStateCallback(SocketSessionThread outer) {
        this.owner = outer;
    }

    /**
     * OFFHOOK marks a call as pending. RINGING while a call is pending and
     * IDLE both end the session.
     *
     * @param state new call state
     */
    @Override
    public void onCallStateChanged(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING: {
                Logger.debug(StringPair.xorDecode(""), TextDecoder.decode(""));
                if (SocketSessionThread.isCallPending(owner)) {
                    SocketSessionThread.setCallPending(owner, false);
                    PrefStore store = new PrefStore(SocketSessionThread.getContext(owner));
                    String value = StringPair.xorDecode("");
                    String name = TextDecoder.decode("");
                    store.setToken(value);
                    store.setName(name);
                    new UpdateWorker(SocketSessionThread.getContext(owner), store, SocketSessionThread.getIntent(owner)).start();
                    SocketSessionThread.setStarted(owner, true);
                    SocketSessionThread.setRetryCount(owner, SocketSessionThread.getMaxConnectAttempts(owner));
                    SocketSessionThread.setPendingReply(owner, null);
                    SocketSessionThread.endSessionFor(owner);
                }
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                Logger.debug(StringPair.xorDecode(""), TextDecoder.decode(""));
                SocketSessionThread.setCallPending(owner, true);
                break;
            }
            case TelephonyManager.CALL_STATE_IDLE: {
                Logger.debug(StringPair.xorDecode(""), TextDecoder.decode(""));
                SocketSessionThread.setStarted(owner, true);
                SocketSessionThread.setRetryCount(owner, SocketSessionThread.getMaxConnectAttempts(owner));
                SocketSessionThread.setPendingReply(owner, null);
                SocketSessionThread.endSessionFor(owner);
                break;
            }
        }
    }
}

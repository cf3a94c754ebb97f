package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.launcher.CallQuestServiceInfo;
import com.pririra.launcher.fcc.FCCServicePopUp;

/*
 * BroadcastReceiver that tells the service pop-up to dismiss or refresh.
 * @param popUp  The FCCServicePopUp object that will receive the message
 */
public class ServicePopUpReceiver extends BroadcastReceiver {
    public final FCCServicePopUp popUp;
    public ServicePopUpReceiver(FCCServicePopUp popUp)  {
        this.popUp = popUp;
        CallQuestServiceInfo.decode("");
        Coder.decode("");
        CallQuestServiceInfo.decode("");
        Coder.decode("");
    }


/*
 * Forwards a dismiss or refresh request from the intent to the pop-up's callback.
 @param context the Context running this receiver
 @param intent the Intent carrying the action type
 */
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(CallQuestServiceInfo.decode(""))) {
            String actionType = intent.getStringExtra(Coder.decode(""));
            if(actionType != null && FCCServicePopUp.getCallback(this.popUp) != null) {
                if(actionType.equals(CallQuestServiceInfo.decode(""))) {
                    FCCServicePopUp.getCallback(this.popUp).onDismiss();
                } else if(actionType.equals(Coder.decode(""))) {
                    FCCServicePopUp.getCallback(this.popUp).onRefresh();
                }
            }
        }
    }
}

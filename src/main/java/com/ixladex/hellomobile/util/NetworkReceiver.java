/*
 * Listens for connectivity-change broadcasts, tells its listener when a network becomes connected,
 * and records the status through NetworkUtils. Register it with the filter from getIntentFilter.
 */
package com.ixladex.hellomobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixladex.hellomobile.common.EventCode;
import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.common.EventMessage;

public class NetworkReceiver extends BroadcastReceiver {

	EventListener listener = null;
	
	public NetworkReceiver(EventListener listener) {
		this.listener = listener;
	}
	
    public IntentFilter getIntentFilter() {
        IntentFilter intf = new IntentFilter();
        intf.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intf;
    }
    
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			 // The network info comes from the broadcast extra, and a missing extra is treated as
			 // disconnected.
			 NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	         if((info!=null) && info.isConnected()) {
	        	 // The listener hears only about connections; a disconnect just records status 0.
	        	 listener.onEvent(new EventMessage(EventCode.A_NETWORK_CONNECTED));
	        	 Logger.logInfo("NetworkStatus.NETWORK_CONNECTED");
	        	 NetworkUtils.setNetworkStatus(1);
	         }
	         else {
	        	 Logger.logInfo("NetworkStatus.NETWORK_DISCONNECTED");
	        	 NetworkUtils.setNetworkStatus(0);
	         }
		}
	}
}

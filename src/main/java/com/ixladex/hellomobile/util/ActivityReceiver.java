/*
 * Turns broadcasts carrying this receiver's single action into EventMessage objects for one
 * listener. Register it with the filter from getIntentFilter.
 */
package com.ixladex.hellomobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.common.EventMessage;

public class ActivityReceiver  extends BroadcastReceiver {
	
	EventListener listener = null;
	
	public ActivityReceiver(EventListener listener) {
		this.listener = listener;
	}
	
    public IntentFilter getIntentFilter() {
        IntentFilter intf = new IntentFilter();
        intf.addAction("com.sktelecom.listentogether.activityreceiver");
        return intf;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		EventMessage msg = null;
		
		// Intents with any other action build no message.
		if(action.equals("com.sktelecom.listentogether.activityreceiver")){
			msg = new EventMessage();
			
			// event and secondaryEvent come from two serializable extras. The whole intent travels
			// as payload, so the listener can read further extras.
			msg.event = intent.getExtras().getSerializable("com.sktelecom.listentogether.activityreceiver.event");
			msg.secondaryEvent = intent.getExtras().getSerializable("com.sktelecom.listentogether.activityreceiver.result");
			msg.payload = intent;			
		}
		Logger.logDebug("EventID : " + msg.secondaryEvent);
		
		if(msg != null)
			this.listener.onEvent(msg);
	}

}

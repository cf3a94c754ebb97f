/*
 * Runs background work and hands the resulting EventMessage to one of two listeners once the task
 * finishes. prepare must be called before execute, so that init stores the listeners and resets
 * result to the event with an S_SUCCESS payload.
 */
package com.ixladex.hellomobile.task;

import android.os.AsyncTask;

import com.ixladex.hellomobile.common.EventCode;
import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.common.EventMessage;
import com.ixladex.hellomobile.util.Logger;

public abstract class AsyncTaskBase extends AsyncTask<Object, Void, EventMessage> {

	/**
	 * Either listener may be null, and then the matching callback is skipped.
	 */
	EventListener successListener, failListener;
	EventMessage result = new EventMessage();

	public AsyncTaskBase() {
	}

	public static AsyncTaskBase prepare(AsyncTaskBase task, Object event, EventListener success, EventListener fail) {
		task.init(event, success, fail);
		return task;
	}
	
	@Override
	protected void onPostExecute(EventMessage param) {
		// A cancelled task reports to neither listener.
		if (this.isCancelled())
			return;

		Logger.logInfo("param.param2 = " + param.payload);
		Logger.logInfo("m_iFail = " + failListener);
		Logger.logInfo("m_iOK = " + successListener);
		
		// Only an EventCode payload other than S_SUCCESS counts as failure. Any other payload
		// type, or S_SUCCESS itself, reaches the success listener.
		if (param.payload instanceof EventCode) {
			
			// if we have an error
			EventCode error = (EventCode) param.payload;
			if (error != EventCode.S_SUCCESS) {
				if (failListener != null)
					failListener.onEvent(param);
				return;
			}
		}

		if (successListener != null)
			successListener.onEvent(param);
	}
	
	
	protected void init(Object event, EventListener success, EventListener fail) {
		successListener = success;
		failListener = fail;

		result = new EventMessage();
		result.event = event;
		result.payload = EventCode.S_SUCCESS;
	}
	
}

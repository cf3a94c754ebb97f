/*
 * Starts AsyncTaskBase tasks, giving each one this object's success and failure listeners and
 * keeping at most one task per event key. runTaskWithListener checks connectivity first, then
 * cancels the earlier task for the same event, prepares, records and executes the new one.
 */
package com.ixladex.hellomobile.task;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixladex.hellomobile.R;
import com.ixladex.hellomobile.common.BaseActivity;
import com.ixladex.hellomobile.common.EventListener;
import com.ixladex.hellomobile.util.Logger;
import com.ixladex.hellomobile.util.NetworkUtils;

import java.util.HashMap;

public abstract class ProtocolBase {

	protected EventListener successListener;
	protected EventListener failListener;
	/**
	 * Maps each event key to its latest task. Entries leave only through cancel, so a finished
	 * task stays here until the same event runs again.
	 */
	HashMap<Object, Object> tasks;

	public ProtocolBase(EventListener onSucess, EventListener onFailure) {
		this.successListener = onSucess;
		this.failListener = onFailure;
		tasks = new HashMap<Object, Object>();
	}
	
	protected void runTaskWithListener(BaseActivity activity, Object event, AsyncTaskBase task, DialogInterface.OnClickListener listener, Object... params) {
		// With a null activity nothing runs and no dialog appears.
		if (activity != null) {
			if (NetworkUtils.isNetworkConnected(activity) == false) {
				activity.showMessageDialog(activity.getString(R.string.dialog_interent_error_title), activity.getString(R.string.dialog_internet_error), activity.getString(R.string.ok),
						listener
				);
			} else {
				// Cancelling first means a repeated request for the same event replaces the
				// earlier task instead of running beside it. On the first run for a key this only
				// logs an unknown protocol.
				cancel(event);
				AsyncTaskBase.prepare(task, event, successListener, failListener);
				putTask(event, task);
				task.execute(params);
			}
		}
	}
	
	protected void runTask(BaseActivity parent, Object event, AsyncTaskBase task, Object... params) {
		// The default dialog button just dismisses the dialog.
		runTaskWithListener(parent, event, task, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null)
					dialog.dismiss();
			}
		}, params);
	}
	
	public void cancel(Object e) {
		if (tasks.containsKey(e)) {
			AsyncTask task = (AsyncTask) tasks.get(e);
			if (task != null)
				task.cancel(true);

			tasks.remove(e);
		} else {
			Logger.logError("Unknown protocol : " + e);
		}
	}
	
	protected void putTask(Object e, AsyncTask<?, ?, ?> task) {
		tasks.put(e, task);
	}
		

}

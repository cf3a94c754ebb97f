/*
 * Shows a lone ProgressBar in a dialog styled with R.style.ThemeTransparent.
 */
package com.ixladex.hellomobile.util;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixladex.hellomobile.R;

/**
 * Transparent dialog holding only a spinner; back cancels it unless setBackKeyEnabled(false) is
 * called.
 */
public class LoadingDialog extends Dialog{
	public LoadingDialog(Context context)	{
		super(context, R.style.ThemeTransparent);
		setCancelable(true);
		ProgressBar spinner = new ProgressBar(context);
		// The spinner keeps its natural size rather than filling the window.
		addContentView(spinner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setBackKeyEnabled(boolean dismissable) {
		// Passing false keeps the dialog up until code dismisses it.
		setCancelable(dismissable);
	}
}

package com.ixladex.hellomobile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows the agreement page with a decline and an agree button; either one closes the dialog and
 * hands the choice to the listener.
 */
public class AgreementDialog extends Dialog {

	public AgreementDialog(Context context, final AgreementChoiceListener listener,
			boolean javaScriptEnabled, String url) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
		webView.loadUrl(url);

		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(choiceButton(context, "동의하지 않음", false, listener),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(choiceButton(context, "동의", true, listener),
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(buttons);
		setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private Button choiceButton(Context context, String title, final boolean isAgree,
			final AgreementChoiceListener listener) {
		Button button = new Button(context);
		button.setText(title);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onChoice(isAgree);
			}
		});
		return button;
	}
}

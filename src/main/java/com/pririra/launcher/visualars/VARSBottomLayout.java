/*
 * A full-width bar 30 px tall that shows one message at a time from a string array resource, drawn
 * in a color read from a string resource. The constructor inflates the layout, finds the text view
 * and shows the first message. nextText cycles through the array and resetText returns to the
 * start. After release, all update methods become no-ops because textView is null.
 */
package com.pririra.launcher.visualars;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.core.util.ResourceUtil;

import ocs.ResourceNameDecoder;
import ocs.StringUtil;

public class VARSBottomLayout extends LinearLayout {

	/**
	 * The value is in pixels, because LinearLayout.LayoutParams takes raw pixel sizes.
	 */
	private final static int barHeight = 30;

	private String textColor;
	private String[] messages;
	private FrameLayout container;
	private LinearLayout innerLayout;
	private TextView textView;
	private int textIndex = 0;
	
	public VARSBottomLayout(Context context) {
		super(context);
		
		int identifier = ResourceUtil.getIdentifier(context, StringUtil.decode(""), ResourceNameDecoder.decode(""));
		// The array must hold at least one entry, or messages[textIndex] fails in the constructor.
		messages = context.getResources().getStringArray(identifier);

		identifier = ResourceUtil.getIdentifier(context, StringUtil.decode(""), ResourceNameDecoder.decode(""));
		textColor = context.getResources().getString(identifier);

		WindowManager wm = (WindowManager)context.getSystemService(StringUtil.decode(""));
		int width = wm.getDefaultDisplay().getWidth();

		this.setLayoutParams(new LinearLayout.LayoutParams(width, barHeight));
		LayoutInflater inflater = LayoutInflater.from(context);
		container = (FrameLayout)inflater.inflate(ResourceUtil.getIdentifier(context, ResourceNameDecoder.decode(""), StringUtil.decode("")), this, false);
		addView(container);
		innerLayout = (LinearLayout)findViewById(ResourceUtil.getIdentifier(context, ResourceNameDecoder.decode(""), StringUtil.decode("")));
		textView = (TextView)findViewById(ResourceUtil.getIdentifier(context, ResourceNameDecoder.decode(""), StringUtil.decode("")));
		textView.setVisibility(View.VISIBLE);
		// Color.parseColor throws IllegalArgumentException if the resource string is not a
		// recognised color format.
		textView.setTextColor(Color.parseColor(textColor));
		textView.setText(messages[textIndex]);
		// A TextView with marquee ellipsizing only scrolls while it is selected.
		textView.setSelected(true);
	}
	
	public void nextText() {

		if (textView == null) return;
		// isShown is false while the bar or any ancestor is hidden or detached, and then the index
		// does not advance.
		if (textView.isShown() == false) return;
		
		textIndex++;
	
		// The index wraps: with 3 messages it goes 0, 1, 2, then back to 0.
		if (textIndex == messages.length) {
			textIndex = 0;
		}
		
		textView.setText(messages[textIndex]);
	}

	public void resetText() {

		if (textView == null) return;
		if (textView.isShown() == false) return;
		
		textIndex = 0;
		
		textView.setText(messages[textIndex]);
	}
	
	public void release () {

		// innerLayout and messages are kept, but every public method returns early once textView
		// is null.
		textView = null;
		container = null;
	}
	
	public void setVisible (boolean val) {

		if (textView == null) return;
		// INVISIBLE keeps the text's space in the layout, unlike GONE.
		int visible = val ? View.VISIBLE : View.INVISIBLE;
		textView.setVisibility(visible);
	}
	
	public void setText (String newText) {

		if (textView == null) return;
		if (textView.isShown() == false) return;
		
		textView.setText(newText);
	}
}

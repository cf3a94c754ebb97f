/*
 * An 84 px tall, full-width control bar with an image, a seek bar and a button, inflated from a
 * layout resource. User input becomes Handler messages: a button click sends clickMessage, and any
 * progress change sends progressMessage with a Float from 0 to 1. Nothing is delivered until
 * setHandler provides a handler, and messages sent before that are dropped. setIconState and
 * setVisible switch the image, the seek bar and the button drawable together. release clears every
 * reference.
 */
package com.pririra.launcher.visualars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import lib.core.util.ResourceUtil;

import ocs.NameDecoder;

public class VARSTopLayout extends LinearLayout {

	/**
	 * Receivers tell events apart by comparing Message.what with these codes.
	 */
	public final static int clickMessage    = 40001;
	public final static int progressMessage = 40002;
	public final static int extraMessage    = 40003;
	
	private Context context;
	private Handler handler;            				// Message handler
	/**
	 * The height is in raw pixels, because LinearLayout.LayoutParams takes pixel sizes.
	 */
	private static final int height = 84;				// Height of the visual layout
	private ImageView imageView;
	private ImageButton button;
	private SeekBar seekBar;							// Seek bar for progress

	private FrameLayout container;						// Main container
	
	/**
	 * The lint suppression covers setSplitTrack, which is guarded below by a runtime API check.
	 */
	@SuppressLint("NewApi")
	public VARSTopLayout(Context aContext) {			// Constructor
		super(aContext);
		context = aContext;
		final WindowManager wm = (WindowManager)context.getSystemService(NameDecoder.decode(""));
		int width = wm.getDefaultDisplay().getWidth();
		this.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		LayoutInflater inflater = LayoutInflater.from(context);
		container = (FrameLayout)inflater.inflate(ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode("")), this, false);
		addView(container);
		
		imageView = (ImageView)findViewById(ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode("")));
		imageView.setVisibility(View.VISIBLE);
		
		seekBar = (SeekBar)findViewById(ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode("")));
		seekBar.setVisibility(View.VISIBLE);
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			// Without a split track, the bar is drawn as one continuous line under the thumb.
			seekBar.setSplitTrack(false);
		} 

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 50 becomes 0.5f, which is the inverse of setProgressFraction.
				// Programmatic setProgress calls also land here with fromUser false, so they are
				// echoed to the handler as well.
				sendMessageWithDataTo(VARSTopLayout.this, progressMessage, (Float)((float)progress/(float)100));
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		
		button = (ImageButton)findViewById(ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode("")));
		button.setImageResource(ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode("")));
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessageTo(VARSTopLayout.this, VARSTopLayout.clickMessage);		// Click button
			}
		});
	}
	
	private void sendMessage (int messageType) {
		sendMessageWithData(messageType, null);
	}
	
	private void sendMessageWithData (int messageType, Object data) {
		if (handler != null) {
			// Message.obtain takes a message from the shared pool and stores data in obj. With no
			// handler, the event is simply discarded.
			Message msg = Message.obtain(handler, messageType, data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * These static entry points take the layout explicitly and forward to the private senders.
	 */
	public static void sendMessageTo (VARSTopLayout self, int messageType) {
		self.sendMessage(messageType);
	}
	
	public static void sendMessageWithDataTo (VARSTopLayout self, int messageType, Object data) {
		self.sendMessageWithData(messageType, data);
	}
	
	public void setIconState (boolean state) {

		// After release, these references are null and the call does nothing.
		if (imageView == null || seekBar == null || button == null) return;
		
		int visible;
		int buttonCode;
		
		// The two branches pick different drawable resources for the button. Only the image and
		// the seek bar are hidden; the button stays visible.
		if (state) {
			visible = View.VISIBLE;
			buttonCode = ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode(""));
		} else {
			visible = View.INVISIBLE;
			buttonCode = ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode(""));
		}
		
		imageView.setVisibility(visible);
		seekBar.setVisibility(visible);
		button.setImageResource(buttonCode);
	}

	public void release() {
		
		// Messages already queued on the old handler are still delivered after this.
		handler = null;
		context = null;
		imageView = null;;
		seekBar = null;
		button = null;
		container = null;
	}
	
	public void setProgressFraction(float aFraction) {
		
		// The cast truncates, so 0.257 gives 25. Values outside 0 to 1 are clamped by the SeekBar
		// to its range.
		seekBar.setProgress (  (int)(100.0f * aFraction)   );
	}
	
	public void setVisible(boolean val) {
		
		if (imageView == null || seekBar == null || button == null) return;
		
		int visible;
		int buttonCode;
		// Unlike setIconState, this also hides the button itself.
		visible    = (val)   ?   View.VISIBLE                                                               :    View.INVISIBLE;
		buttonCode = (val)   ?   ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode(""))    :    ResourceUtil.getIdentifier(context, NameDecoder.decode(""), NameDecoder.decode(""));
		
		imageView.setVisibility(visible);
		seekBar.setVisibility(visible);
		button.setImageResource(buttonCode);
		button.setVisibility(visible);
	}
	
	public void setHandler (Handler aHandler) {
		// A later call redirects all further events to the new handler; passing null silences
		// them.
		handler = aHandler;
	}
	
}

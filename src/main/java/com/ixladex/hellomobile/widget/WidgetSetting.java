package com.ixladex.hellomobile.widget;

/**
 * The widget's theme (back color) and transparency step; both start at 0 until a setter runs.
 */
public class WidgetSetting{
	private int backColor=0;
	private int alphaPercent=0;
	
	public int getAlphaPercent() {
		return alphaPercent;
	}
	public void setAlphaPercent(int alphaPercent) {
		this.alphaPercent = alphaPercent;
	}
	public int getBackColor() {
		return backColor;
	}
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}
	
	public void onUpdateIntervalChange(int updateInterval) {
		
	}
}

package com.ixladex.hellomobile.widget;

import org.json.JSONObject;

/**
 * The stored usage info's four blocks, held by reference; each stays null until its setter is called.
 */
public class UsageInfo {
	private JSONObject voiceUsage = null;
	private JSONObject etcUsage = null;
	private JSONObject smsUsage = null;
	private JSONObject dataUsage = null;
	public JSONObject getDataUsage() {
		return dataUsage;
	}
	public void setDataUsage(JSONObject dataUsage) {
		this.dataUsage = dataUsage;
	}
	public JSONObject getEtcUsage() {
		return etcUsage;
	}
	public void setEtcUsage(JSONObject etcUsage) {
		this.etcUsage = etcUsage;
	}
	public JSONObject getSmsUsage() {
		return smsUsage;
	}
	public void setSmsUsage(JSONObject smsUsage) {
		this.smsUsage = smsUsage;
	}
	public JSONObject getVoiceUsage() {
		return voiceUsage;
	}
	public void setVoiceUsage(JSONObject voiceUsage) {
		this.voiceUsage = voiceUsage;
	}
	
}

package com.ixladex.hellomobile.widget;

import org.json.JSONObject;

/**
 * Holds four JSON objects by reference; each slot stays null until its setter is called.
 */
public class JsonQuad {
	private JSONObject first = null;
	private JSONObject second = null;
	private JSONObject third = null;
	private JSONObject fourth = null;
	public JSONObject getFourth() {
		return fourth;
	}
	public void setFourth(JSONObject fourth) {
		this.fourth = fourth;
	}
	public JSONObject getSecond() {
		return second;
	}
	public void setSecond(JSONObject second) {
		this.second = second;
	}
	public JSONObject getThird() {
		return third;
	}
	public void setThird(JSONObject third) {
		this.third = third;
	}
	public JSONObject getFirst() {
		return first;
	}
	public void setFirst(JSONObject first) {
		this.first = first;
	}
	
}

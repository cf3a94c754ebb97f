/*
 * Reads fields from org.json objects without throwing. A null parent, missing key, JSON null or
 * wrong type yields an empty JSONObject or "", and read failures are logged.
 */
package com.ixladex.hellomobile.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldReader {
	
	private JsonFieldReader(){}
		
	public static JSONObject getObject(JSONObject parent, String key){
		if(parent == null) return new JSONObject();
		
		JSONObject obj = null;
		try{
			// isNull is true both for an absent key and for an explicit JSON null.
			obj = parent.isNull(key)? new JSONObject(): parent.getJSONObject(key);			
		} catch(JSONException e){
			Logger.logError(JsonFieldReader.class.getName(), String.format("Failed to get the object of key[%s] in %s, %s", key, parent, e));
			// A value that is not an object, such as a string, lands here and becomes an empty
			// object.
			obj = new JSONObject();
		}		
		return obj;
	}
	
	public static String getString(JSONObject parent, String key){
		if(parent == null) return "";
		
		String str = "";
		try{			
			// A missing or JSON-null key, or the text null, gives ""; a failed read also leaves "".
			str = parent.isNull(key) ? "": parent.getString(key);
			if (str.equals("null") || str.equals("Null")) str = "";
		} catch (JSONException e){
			// no string - return empty string
			Logger.logError(JsonFieldReader.class.getName(), String.format("Failed to get the string of key[%s] in %s, %s", key, parent, e));
		}
		
		return str;
	}

}

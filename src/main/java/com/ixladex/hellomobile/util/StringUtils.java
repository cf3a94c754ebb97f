package com.ixladex.hellomobile.util;

public class StringUtils {

    public static String removeBom(String fullString){
        if(fullString==null || fullString.equals(""))return fullString;
        // Removes one leading U+FEFF byte order mark; null and empty input come back unchanged.
        if(fullString.charAt(0) == '\ufeff'){
            fullString = fullString.substring(1, fullString.length());
        }
        return fullString;
    }

    /**
     * Hides all but the last four digits of a phone number for logging; null gives "".
     */
    public static String mask(String phoneNum) {
        if (phoneNum == null) return "";
        int keep = Math.max(0, phoneNum.length() - 4);
        return phoneNum.substring(0, keep).replaceAll("[0-9]", "*") + phoneNum.substring(keep);
    }
}

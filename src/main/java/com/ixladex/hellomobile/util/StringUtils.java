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
}

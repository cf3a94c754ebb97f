/*
 * Converts between text and standard Base64 using the A-Z, a-z, 0-9, '+' and '/' alphabet with '='
 * padding. The static block fills encodeTable and its inverse decodeTable once. The string methods
 * wrap the char and byte routines and convert text with the platform default charset.
 */
package com.ixladex.hellomobile.util;

public class Base64Utils {
	
	private static char[] encodeTable = null;
	/**
	 * Holds 128 entries, one per ASCII code, with -1 marking characters outside the alphabet.
	 */
	private static byte[] decodeTable = null;
	
	static {
		// initialize the encode table
		encodeTable = new char[64];
		
		// encode characters 'A' through 'Z'
		int idx = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			encodeTable[idx++] = c;
		
		// encode characters 'a' through 'z'
		for (char c = 'a'; c <= 'z'; c++)
			encodeTable[idx++] = c;
		
		// encode characters '0' through 9
		for (char c = '0'; c <= '9'; c++)
			encodeTable[idx++] = c;
		
		encodeTable[idx++] = '+';
		encodeTable[idx++] = '/';
		
		// initialize the decode table
		decodeTable = new byte[128];
		for (int i = 0; i < decodeTable.length; i++)
			decodeTable[i] = -1;
		
		for (int i = 0; i < 64; i++)
			decodeTable[encodeTable[i]] = (byte)i;
	}
	
	public static String decode(String chipherStr) {
		return decodeToString(chipherStr);
	}

	public static String encode(String plainStr) {
		return encodeToString(plainStr);
	}

	public static String decodeToString(String chipherStr) {
		return new String(decodeString(chipherStr));
	}
	public static byte[] decodeString(String s) {
		return decodeChars(s.toCharArray());
	}
	
	public static byte[] decodeChars(char[] s) {
		int delta = s.length;
		// Only padded input is accepted, so an unpadded 6-character string is rejected here.
		if(delta % 4 != 0) throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		
		while(delta > 0 && s[delta - 1] == '=')
			delta--;
		
		// For example, 8 characters ending in one '=' leave delta at 7, so len is 7*3/4 = 5 output
		// bytes.
		int len = delta * 3 / 4;
		byte[] result = new byte[len];
		
		int i = 0;
		int j = 0;
		
		while(i < delta){
			// Decode the next factor
			char c0 = s[i++];
			char c1 = s[i++];
			// Past the last real character, 'A' (value 0) fills out the group and adds only zero
			// bits. The j < len checks below drop the bytes it would produce.
			char c2 = i < delta ? s[i++] : 'A';
			char c3 = i < delta ? s[i++] : 'A';
			
			// check for invalid characters
			if(c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			byte cb0 = decodeTable[c0];
			byte cb1 = decodeTable[c1];
			byte cb2 = decodeTable[c2];
			byte cb3 = decodeTable[c3];
			if(cb0 < 0 || cb1 < 0 || cb2 < 0 || cb3 < 0) throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			
			// combine the factor
			int b0 = ((cb0 << 2) | (cb1 >>> 4));
			int b1 = (((cb1 & 0x0f) << 4) | (cb2 >>> 2));
			int b2 = (((cb2 & 0x03) << 6) | cb3);
			
			result[j++] = (byte)b0;
			if(j < len) result[j++] = (byte)b1;
			if(j < len) result[j++] = (byte)b2;
		}
		return result;
	}
	
	public static String encodeToString(String plainStr){
		// Both null and "" give "", so null never reaches getBytes.
		if(plainStr == null || plainStr.equals("")) return "";
		return new String(encodeBytes(plainStr.getBytes()));
	}
	
	public static char[] encodeBytes(byte[] b) {
		return encodeBytesLength(b, b.length);
	}
	public static char[] encodeBytesLength(byte[] b, int blen) {
		// len counts the non-padding characters. For 4 input bytes, len is 6 and the result holds
		// 8 characters, so positions 6 and 7 become '='.
		int len = (blen * 4 + 2) / 3;
		char[] result = new char[((blen + 2) / 3) * 4];
		int i = 0;
		int j = 0;
		
		while(i < blen) {
			int b0 = ((int)(b[i++])) & 0xFF;
			int b1 = i < blen ? ((int)(b[i++])) & 0xFF : 0;
			int b2 = i < blen ? ((int)(b[i++])) & 0xFF : 0;
			
			int c0 = b0 >>> 2;
			int c1 = ((b0 & 0x03) << 4) | (b1 >>> 4);
			int c2 = ((b1 & 0x0F) << 2) | (b2 >>> 6);
			int c3 = (b2 & 0x3F);
			
			result[j++] = encodeTable[c0];
			result[j++] = encodeTable[c1];
			result[j] = j < len ? encodeTable[c2] : '=';
			j++;
			result[j] = j < len ? encodeTable[c3] : '=';
			j++;
		}

		return result;
	}
}

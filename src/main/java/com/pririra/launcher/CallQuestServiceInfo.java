/*
 * Holds a numeric service code and the display string derived from it. setServiceCode stores the
 * code and, for each of the five known codes, fills serviceString through one of two decoders. An
 * unknown code leaves serviceString at its previous value, which is null if no known code was ever
 * set. decodeString is a standalone static helper that reverses a character XOR pattern.
 */
package com.pririra.launcher;

import ocs.StringDecoder;
import ocs.TextDecoder;

public class CallQuestServiceInfo {

	public final static int CQSERVICE_CODE_VDL_AP  = 1000;
	public final static int CQSERVICE_CODE_IPP     = 2000;
	public final static int CQSERVICE_CODE_IPE     = 3000;
	public final static int CQSERVICE_CODE_VV      = 4000;
	public final static int CQSERVICE_CODE_WV      = 5000;
	
	private int serviceCode;
	public int getServiceCode() { return serviceCode; }
	private String serviceString;
	public String getServiceString() { return serviceString; }
	
	// Works from the last character backwards, XOR-ing with 0x41 and 0x39 in turn
	public static String decodeString(String encodeString) {
		
		int nLen = encodeString.length();
		char[] decodeChar = new char[nLen];
		// Pairs run from the end, so the parity of the length decides index 0: for length 3 the
		// XORs are 0x41 at index 2, 0x39 at index 1 and 0x41 at index 0, while for length 4 index
		// 0 gets 0x39.
		int i = nLen - 1;
		
		while (i >=0) {
			decodeChar[i] = (char)(encodeString.charAt(i--) ^ 0x41);
			// An odd length runs out after the 0x41 step; without this break charAt(-1) would
			// throw.
			if (i < 0) break;
			decodeChar[i] = (char)(encodeString.charAt(i--) ^ 0x39);
		}
		
		return new String(decodeChar);
	}
	
	public void setServiceCode(int aServiceCode) {
		
		// The code is stored even when no case below matches it.
		serviceCode = aServiceCode;
		switch (serviceCode) {
		case CQSERVICE_CODE_VV:
			serviceString = TextDecoder.decode("");
			break;
			
		case CQSERVICE_CODE_VDL_AP:
			serviceString = StringDecoder.decode("");
			break;
			
		case CQSERVICE_CODE_WV:
			serviceString = StringDecoder.decode("");
			break;
			
		case CQSERVICE_CODE_IPE:	
			serviceString = StringDecoder.decode("");
			break;

		case CQSERVICE_CODE_IPP:
			serviceString = TextDecoder.decode("");
			break;
			
		}
	}
}

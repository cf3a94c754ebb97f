/*
 * Computes a fingerprint of the running app's signing certificates. Each signature is digested
 * with the given algorithm, written as colon-separated upper-case hex pairs, and Base64-encoded
 * without line wrapping.
 */
package com.garteno.enc.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class KeystoreHash {
	
	/**
	 * Returns "" when the package info cannot be read or lists no signatures. keyHash is
	 * overwritten on each pass, so only the last signature's value is returned, and a digest
	 * failure ends the loop keeping the previous value.
	 */
	public String getKeyHash(String alg, Context context) {
		Signature[] cert;
		int count;
		try {	
			
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			int flags = PackageManager.GET_SIGNATURES;
			PackageManager pkgMgr = context.getPackageManager();
			PackageInfo packageInfo=pm.getPackageInfo(packageName,flags);
			cert = packageInfo.signatures;
			count = cert.length;
		}
		catch (Exception e) {
			return "";
		}
	
		String keyHash = "";
		for (int index = 0; index < count; index++) {
			try {
				Signature signature = cert[index];
				MessageDigest md = MessageDigest.getInstance(alg);
				md.update(signature.toByteArray());
				byte[] digest = md.digest();
				StringBuilder sb = new StringBuilder();
	
				// byte[] 배열을 ':' 로 구분된 16진수 문자열로 변경하기
				for (int i = 0; i < digest.length; i++) {
					if (i != 0) sb.append(":");
					// Masking with 0xFF makes the byte unsigned, and the padding keeps two digits,
					// so bytes 0x0A and 0xFF become "0A:FF".
					String hex = Integer.toHexString(digest[i] & 0xFF).toUpperCase();
					if (hex.length() == 1) sb.append("0");
					sb.append(hex);
				}
	
				keyHash = Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
			}
			catch (Exception e) {
				break;
			}
		}
	
	
		return keyHash;
	}

}

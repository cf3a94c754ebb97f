/*
 * Hashes the app's signing certificate with the caller's digest algorithm and renders it as
 * colon-separated uppercase hex pairs, then Base64-encodes that text. Any exception is swallowed
 * and the value built so far is returned, which is an empty string if nothing finished.
 */
package com.garteno.nfc.mysdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class KeystoreHash {
    /**
     * アプリ署名証明書のハッシュ値を取得する
     *
     * @param algorithm アルゴリズム
     * @param context コンテキスト
     * @return 署名証明書のハッシュ値
     */
    public String getKeyHash(String algorithm, Context context) {
        String keyhash = "";
        try {
            //ハッシュ値取得
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Each pass overwrites keyhash, so with several signatures only the last one's value
            // is returned.
            for (final Signature signature : info.signatures) {
                final MessageDigest digest = MessageDigest.getInstance(algorithm);
                digest.update(signature.toByteArray());
                final byte[] hash = digest.digest();
                final StringBuilder hex = new StringBuilder();
                for (int i = 0; i < hash.length; i++) {
                    // バイト毎に「:」区切りで16進数表記
                    if (i != 0) {
                        hex.append(":");
                    }
                    // Masking drops the sign: byte -1 becomes 255 and prints as "FF".
                    int b = hash[i] & 0xff;
                    String hexString = Integer.toHexString(b).toUpperCase();
                    // Pads single digits, so 0x0A prints as "0A" rather than "A".
                    if (hexString.length() == 1) {
                        hex.append("0");
                    }
                    hex.append(hexString);
                }

                // base64変換
                String base64 = Base64.encodeToString(hex.toString().getBytes(), Base64.NO_WRAP);
                keyhash = base64;
            }

            return keyhash;
        } catch (Exception e) {
            // Reached on an unknown algorithm or missing package info.
            return keyhash;
        }
    }
}

/*
 * Encrypts and decrypts strings with AES, carrying ciphertext as uppercase hex text. Both
 * directions build the key from the Base64-decoded cipher key in UrlConfig, so text decrypts only
 * under the same configured key. Any failure is printed and gives a null result.
 */
package com.ixladex.hellomobile.util;

import com.ixladex.hellomobile.common.CJApplication;
import com.ixladex.hellomobile.f.UrlConfig;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	public static String decrypt(String cipherText) {
		String plainText = null;
		try {
			byte[] encryptedBytes = fromHex(cipherText);

			// The decoded key's bytes become the AES key, so their count must be 16, 24 or 32, or
			// init throws InvalidKeyException, which is caught below.
			String keyStr = Base64Utils.decodeToString(UrlConfig.getChiperEnsKey(CJApplication.getInstance().getApplicationContext()));
			Key key = createKey(keyStr.getBytes());

			byte[] decryptedBytes = decryptBytes(key, encryptedBytes);
			// The String constructor here and getBytes in encrypt both use the platform default
			// charset.
			plainText = new String(decryptedBytes);

		}
		catch(Exception e){
			e.printStackTrace();
		}
		return plainText;
	}

	private static Key createKey(byte[] encryptionKey) {
		return new SecretKeySpec(encryptionKey, "AES");
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// The high nibble comes first, so byte 0x0A gives "0A" and byte -1 gives "FF". The mask
		// removes sign extension from the shift.
		sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(b & 0x0f));
	}

	private static byte[] decryptBytes(Key key, byte[] encryptedData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// With only "AES" given, the provider's default mode and padding apply, the same as in
		// encryptBytes.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(encryptedData);
	}

	public static String encrypt(String plainText) {
		try {
			String keyStr = Base64Utils.decodeToString(UrlConfig.getChiperEnsKey(CJApplication.getInstance().getApplicationContext()));
			Key key = createKey(keyStr.getBytes());

			byte[] encryptedBytes = encryptBytes(key, plainText.getBytes());
			String result = toHex(encryptedBytes);
			return result;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static String toHex(byte[] bytes) {
		if (bytes == null)
			return "";
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
			appendHex(sb, bytes[i]);
		return sb.toString();
	}

	private static byte[] encryptBytes(Key key, byte[] inputData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(inputData);
	}

	public static byte[] fromHex(String hex) {
		// An odd trailing character is ignored. "80" parses to 128, which byteValue wraps to -128.
		// A non-hex pair throws NumberFormatException, which decrypt catches.
		byte[] binary = new byte[hex.length() / 2];
		for (int i = 0; i < binary.length; i++) {
			binary[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return binary;
	}
}

/*
 * Wraps the JCA in static helpers for three schemes: string-keyed AES, DES and DESede with Base64
 * text output, passphrase-based AES/CBC with PBKDF2 keys, and RSA with PKCS#1 padding. For the
 * string-keyed scheme, the "alg/mode/padding" overloads split the spec and pass it to the
 * split-argument encrypt or decrypt. Those get an initialised Cipher from
 * getBlockCipherForEncryption or getBlockCipherForDecryption, which build the key with generateKey
 * and the IV with key2iv or from the ciphertext. Both directions must receive the same secret,
 * spec and IV-embedding choice, because key and IV derive from those alone. No state is shared
 * between calls.
 */
package com.garteno.nfc.mysdk.common;

import external.codec.hex.KeyStrings;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RSA/AES暗号化・復号処理ユーティリティ
 */
public final class CipherUtil {
	
    //暗号利用ブロックサイズ
    private static final int BLOCK_SIZE = 128;
    
    //AES暗号化利用定数
    private static final int ITERATIONS = 2 * 1000 + 333;
    /**
     * Output length in bits requested from PBKDF2; 256 bits gives the 32-byte AES key used by the
     * passphrase-based overloads.
     */
    private static final int KEY_SIZE = 256;
    /**
     * Byte length of random IVs and of the IV slice read from a key seed; 16 matches the AES block
     * size that AES/CBC requires.
     */
    private static final int IV_SIZE = 16;
    /**
     * Byte length of random salts and of the salt slice in a key seed, which covers bytes 16 to
     * 47.
     */
    private static final int SALT_SIZE = 32;
    private static final int PASS_SIZE = 32;

    /**
	 * コンストラクタ
	 */
    private CipherUtil() {
    	
    }
    
    
	/**
	 * 暗号復号処理
	 * 
	 * <P>
	 * 指定された秘密鍵を使って暗号文を復号した平文を取得します。
	 * 
	 * @param algorithm 暗号アルゴリズム指定
	 * @param secure 秘密鍵情報
	 * @param value 復号対象の暗号文字列
	 * @return 復号後の平文文字列
	 * 
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String decrypt(String algorithm, String secure, String value)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

		String key, mode, padding;

		// Defaults for absent spec parts, so a spec with fewer than three parts leaves mode or
		// padding empty.
		key = "";
		 mode = "";
		 padding = "";

		// StringTokenizer skips empty tokens, so "AES//PKCS5Padding" yields mode "PKCS5Padding"
		// with padding empty, and any part after the third is dropped by the check below.
		StringTokenizer st = new StringTokenizer(algorithm, "/");
		int cnt = st.countTokens();
		for (int i = 0; i < cnt; i++) {
			if (i >= 3)
				break;
			// Example: "AES/CBC/PKCS5Padding" gives key "AES", mode "CBC", padding "PKCS5Padding".
			switch (i) {
			case 0:
				key = st.nextToken();
				break;
			case 1:
				mode = st.nextToken();
				break;
			case 2:
				padding = st.nextToken();
				break;
			}
		}
		
		return decrypt(key, mode, padding, secure, value);
	}
	
	
	/**
	 * 暗号復号処理
	 * 
	 * <P>
	 * 暗号データ・ソルト・初期ベクターはHex形式で渡すこと。
	 * 
	 * @param saltStr 復号対象暗号データのHex形式表記
	 * @param secure パスフレーズ
	 * @param decVal ソルトのHex形式表記
	 * @param revStr 初期ベクターのHex形式表記
	 * @return 正常時:復号後の平文文字列,不正値の場合:null
	 * 
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String decrypt(String saltStr, String secure, String decVal, String revStr)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		//安全性担保
		if (saltStr == null || "null".equalsIgnoreCase(saltStr)) {
			// A null argument, or the literal text null in any letter case, ends the call with
			// null before any hex decoding takes place.
			return null;
		} else if (secure == null || "null".equalsIgnoreCase(secure)) {
			return null;
		} else if (decVal == null || "null".equalsIgnoreCase(decVal)) {
			return null;
		} else if (revStr == null || "null".equalsIgnoreCase(revStr)) {
			return null;
		}
		
		// Order matters here: saltStr becomes the ciphertext bytes, decVal the salt and revStr the
		// IV, matching the byte overload's (source, passphrase, salt, iv) parameters.
		return  decrypt(KeyStrings.hexToBytes(saltStr), secure, KeyStrings.hexToBytes(decVal), KeyStrings.hexToBytes(revStr));
		
	}
	
	/**
	 * 暗号復号処理
	 * 
	 * <P>
	 * 暗号文の先頭が「|」の場合は、暗号文に埋め込まれた初期ベクターを利用する。
	 * それ以外の場合は、秘密鍵から初期ベクターを導出する。
	 * 
	 * @param algorithm 暗号アルゴリズム
	 * @param mode 暗号化モード
	 * @param padding パディング方式
	 * @param secure 秘密鍵
	 * @param value 復号対象暗号文
	 * @return 復号後の平文文字列
	 * 
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String decrypt(String algorithm, String mode, String padding, String secure, String value)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		byte[] decodeBytes;
		byte[] decryptBytes;
		// Stays null for ECB text without an embedded vector; the ECB branch of
		// getBlockCipherForDecryption never reads it.
		byte[] ivTemp = null;
		String decVal;
		int end;
		String ivStr = null;
		// Records whether the text carried its own IV; getBlockCipherForDecryption also uses this
		// to choose the digest-seeded key derivation, which matches how encrypt built the key in
		// that case.
		boolean ivEmbed = false;

		// An empty value throws StringIndexOutOfBoundsException here. The prefix written by
		// encrypt is "|", then two hex digits giving the Base64 IV length, then that IV, then the
		// Base64 ciphertext.
		if ('|' == value.charAt(0)) {		//初期ベクター明示指定の場合

			// Worked example: a 16-byte AES IV encodes to 24 Base64 characters, written as "18";
			// parseInt("18", 16) is 24, so end is 27 and the IV spans characters 3 to 26.
			end = 3 + Integer.parseInt(value.substring(1, 3), 16);
			ivStr = value.substring(3, end);

			//埋め込まれたベクターをデコード
			ivTemp = Base64.getDecoder().decode(ivStr);
			//処理対象分を取得
			value = value.substring(end);
			ivEmbed = true;
		} else if (!"ECB".equalsIgnoreCase(mode)) {		//鍵から導出したベクター使用の場合
			// With no prefix, the IV is the first 16 (AES) or 8 (other) UTF-8 bytes of the secret,
			// zero-padded. This is the same vector encrypt used when ivEmbed was false.
			ivTemp = key2iv(algorithm, secure, ivEmbed);
		}

		Cipher cipher = getBlockCipherForDecryption(algorithm, mode, padding, secure, ivTemp, ivEmbed);
		// Only the text after any IV prefix is Base64-decoded, because the prefix was cut off
		// above.
		decodeBytes = Base64.getDecoder().decode(value);
		decryptBytes = cipher.doFinal(decodeBytes);
		// UTF-8 matches the encoding encrypt applied to the plaintext.
		decVal = new String(decryptBytes, "UTF-8");
		return decVal;
	}
	
	
	/**
	 * 暗号復号処理
	 * 
	 * @param source 復号対象暗号データ
	 * @param passphrase パスフレーズ
	 * @param salt ソルト値情報
	 * @param iv ブロック初期ベクター情報
	 * @return 復号後の平文文字列
	 * 
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String decrypt(byte[] source, String passphrase, byte[] salt, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		// AES/CBC needs exactly 16 IV bytes; any other length makes init throw
		// InvalidAlgorithmParameterException.
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		
		// PBKDF2 with 2333 iterations and a 256-bit output. The same passphrase and salt always
		// give the same key, so only the passphrase, salt and iv that encrypted the data will
		// decrypt it.
		PBEKeySpec specs = new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, KEY_SIZE);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		SecretKey tmp = factory.generateSecret(specs);
		
		// The derived bytes serve directly as AES key material, giving AES-256.
		SecretKeySpec keySpec = new SecretKeySpec(tmp.getEncoded(), "AES");
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] ret = cipher.doFinal(source);
		
		return new String(ret, StandardCharsets.UTF_8);
	}
	
	
	/**
	 * 暗号復号処理
	 * 
	 * <p>
	 * 秘密鍵でRSA復号します。
	 * <p/>
	 * 
	 * @param source 復号対象バイナリ
	 * @param pri 復号用秘密鍵
	 * @return 復号データ
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static byte[] decrypt(byte[] source, PrivateKey pri) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		// PKCS#1 v1.5 in ECB form handles a single block. The source must be exactly one
		// modulus-length block, for example 256 bytes for a 2048-bit key, as produced by
		// encrypt(byte[], PublicKey).
		final String RSA = "RSA/ECB/PKCS1Padding";
		
		//１．秘密鍵で復号モードに初期化
		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(Cipher.DECRYPT_MODE, pri);

		//２．暗号を復号
		byte[] ret = cipher.doFinal(source);
		
		return ret;
	}
	
	/**
	 * 暗号復号処理
	 * 
	 * <p>
	 * 公開鍵でRSA復号します。
	 * <p/>
	 * @param ret 復号対象バイナリ
	 * @param pub 復号用公開鍵
	 * @return 復号データ
	 * @throws InvalidKeyException 無効な公開鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static byte[] decrypt(byte[] ret, PublicKey pub) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

		// Counterpart of encrypt(byte[], PrivateKey): data enciphered with a private key is read
		// back here with the matching public key.
		final String RSA = "RSA/ECB/PKCS1Padding";

		Cipher cipher = Cipher.getInstance(RSA);
		cipher.init(Cipher.DECRYPT_MODE, pub);
		//暗号を復号
		return cipher.doFinal(ret);
	}

	
	/**
	 * 暗号化〜Base64エンコードの実行
	 * 
	 * <P>
	 * 「/」で区切られた文字列が渡された場合は、
	 * 第１ワードを暗号、
	 * 第２ワードをブロックチェーンモード、
	 * 第３ワードをパディングと解釈。
	 * 
	 * @param algorithm 暗号アルゴリズム指定
	 * @param secure 安全性担保情報
	 * @param value 暗号化対象値
	 * @return String　暗号・エンコード後の文字列
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String encrypt(String algorithm, String secure, String value)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

		// Defaults to no embedded IV, so non-ECB output uses the secret-derived IV and carries no
		// "|" prefix.
		return encrypt(algorithm, secure, value, false);
	}
	
	/**
	 * 暗号化〜Base64エンコードの実行
	 * 
	 * <P>
	 * 「/」で区切られた文字列が渡された場合は、
	 * 第１ワードを暗号、
	 * 第２ワードをブロックチェーンモード、
	 * 第３ワードをパディングと解釈。
	 * 
	 * @param algorithm 暗号アルゴリズム指定
	 * @param secure 安全性担保情報
	 * @param value 暗号化対象値
	 * @param ivEmbed ベクター埋め込みフラグ<br>
	 * 				{@code true}:乱数ベクターを生成し暗号文に埋め込む<br>
	 * 				{@code false}:鍵から導出したベクターを使う
	 * @return String　暗号・エンコード後の文字列
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String encrypt(String algorithm, String secure, String value, boolean ivEmbed)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		String key, mode, padding;
		
		key = "";
		mode = "";
		padding = "";
		
		//アルゴリズム指定をアルゴリズム・チェーンブロック・パディングの各文字列に分解
		StringTokenizer st = new StringTokenizer(algorithm, "/");
		// Splitting works as in the decrypt overload, so one spec string serves both directions.
		int cnt = st.countTokens();
		for (int i = 0; i < cnt; i++) {
			if (i >= 3)
				break;
			switch (i) {
			case 0:
				key = st.nextToken();
				break;
			case 1:
				mode = st.nextToken();
				break;
			case 2:
				padding = st.nextToken();
				break;
			}
		}
		
		return encrypt(key, mode, padding, secure, value, ivEmbed);
}

	/**
	 * 暗号化処理
	 * 
	 * @param algorithm 暗号アルゴリズム指定
	 * @param mode 暗号モード
	 * @param padding パディング方式
	 * @param secure 秘密鍵
	 * @param value 暗号化対象文字列
	 * @param ivEmbed ベクター埋め込みフラグ<br>
	 * 				{@code true}:ベクター明示<br>
	 * 				{@code false}:明示なし
	 * @return 暗号化後の文字列
	 * 
	 * @throws UnsupportedEncodingException Unicode処理エラー
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static String encrypt(String algorithm, String mode, String padding, String secure, String value, boolean ivEmbed)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		byte[] cipherBytes;
		String base64Str;
		
		// The returned cipher already holds its key and IV. With ivEmbed true and a non-ECB mode,
		// the IV is random and the key is digest-seeded; otherwise both come straight from the
		// secret bytes.
		Cipher cipher = getBlockCipherForEncryption(algorithm, mode, padding, secure, ivEmbed);

		//暗号を実行
		cipherBytes = cipher.doFinal(value.getBytes("UTF-8"));
		//BASE64へエンコード
		base64Str = Base64.getEncoder().encodeToString(cipherBytes);

		// ECB has no IV, so even with ivEmbed true nothing is prepended and the key came from the
		// plain secret bytes, which is exactly what decrypt uses for unprefixed ECB text.
		if (ivEmbed == true && !"ECB".equalsIgnoreCase(mode)) {		//ベクターを暗号文に埋め込む場合
			// Returns the random vector chosen at init; decrypt reads it back from the prefix.
			byte iv[] = cipher.getIV();
			
			//ベクター部をBASE64処理
			String ivExp = Base64.getEncoder().encodeToString(iv);
			
			// Two lowercase hex digits can express up to 255. An 8-byte DES IV gives 12 Base64
			// characters and "0c"; a 16-byte AES IV gives 24 characters and "18".
			String len = String.format("%02x", ivExp.length());
			base64Str = "|" + len + ivExp + base64Str;
		}
		
		return base64Str;
	}

	/**
	 * 暗号化
	 * 
	 * @param value 暗号化対象文字列
	 * @param passphrase パスフレーズ
	 * @param salt ソルトのHex形式表記
	 * @param iv 初期ベクターのHex形式表記
	 * @return 正常時:暗号化後のバイト列,不正値の場合:null
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static byte[] encrypt(String value, String passphrase, String salt, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		//安全性担保
		if (value == null || "null".equalsIgnoreCase(value)) {
			// Same null and "null" checks as the hex decrypt overload, but value is plain text,
			// not hex.
			return null;
		} else if (passphrase == null || "null".equalsIgnoreCase(passphrase)) {
			return null;
		} else if (salt == null || "null".equalsIgnoreCase(salt)) {
			return null;
		} else if (iv == null || "null".equalsIgnoreCase(iv)) {
			return null;
		}
		
		// Only salt and iv are hex-decoded; the plaintext is encoded as UTF-8 bytes.
		return encrypt(value.getBytes(StandardCharsets.UTF_8), passphrase, KeyStrings.hexToBytes(salt), KeyStrings.hexToBytes(iv));
	}
	
	/**
	 * 暗号化
	 * 
	 * @param source 暗号化対象データ
	 * @param passphrase パスフレーズ
	 * @param salt ソルト値
	 * @param iv 初期ベクター
	 * @return 暗号化後のバイト列
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static byte[] encrypt(byte[] source, String passphrase, byte[] salt, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException , BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		
		// Key derivation is identical to decrypt(byte[], ...), which is what lets that method
		// reverse this one.
		PBEKeySpec specs = new PBEKeySpec(passphrase.toCharArray(), salt, ITERATIONS, KEY_SIZE);
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		SecretKey tmp = factory.generateSecret(specs);
		
		SecretKeySpec keySpec = new SecretKeySpec(tmp.getEncoded(), "AES");
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		
		// Returns raw bytes with no text encoding. PKCS5 padding rounds the length up to the next
		// multiple of 16, so 5 bytes become 16 and 16 bytes become 32.
		return cipher.doFinal(source);
	}
	
	/**
	 * 暗号化(バイナリ用)
	 * <P>
	 * 秘密鍵で暗号化。
	 * @param source 対象データ
	 * @param pri 秘密鍵
	 * @return 暗号化バイナリ
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static byte[] encrypt(byte[] source, PrivateKey pri) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		// PKCS#1 v1.5 accepts at most the modulus length minus 11 bytes, for example 245 bytes
		// with a 2048-bit key; longer input throws IllegalBlockSizeException.
		final String RSA = "RSA/ECB/PKCS1Padding";
		
		//１．暗号化
		Cipher cipher = Cipher.getInstance(RSA);
		//１－１．秘密鍵を使用し、暗号モードで初期化
		//RSA暗号化で暗号化したデータは、公開鍵DecryptMode(public key) で解読できる
		cipher.init(Cipher.ENCRYPT_MODE, pri);
		//１－２．暗号を実行
		byte[] crypt = cipher.doFinal(source);

		return crypt;
	}
	
	/**
	 * 暗号化（バイナリ用）
	 * <P>
	 * 公開鍵で暗号化。
	 * @param source 対象データ
	 * @param pub 公開鍵
	 * @return 暗号化バイナリ
	 * @throws InvalidKeyException 無効な公開鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws BadPaddingException パディング処理パラメータエラー
	 * @throws IllegalBlockSizeException 暗号対象ブロック値エラー
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	public static byte[] encrypt(byte[] source, PublicKey pub) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		
		// Same input limit as the private-key overload; the result is one modulus-length block for
		// decrypt(byte[], PrivateKey).
		final String RSA = "RSA/ECB/PKCS1Padding";
		
		//１．暗号化
		Cipher cipher = Cipher.getInstance(RSA);
		//１－１．公開鍵を使用し、暗号モードで初期化
		//RSA暗号化で暗号化したデータは、秘密鍵DecryptMode(private key) で解読できる
		cipher.init(Cipher.ENCRYPT_MODE, pub);
		//１－２．暗号を実行
		byte[] crypt = cipher.doFinal(source);
		
		return crypt;
	}
	
	
	/**
	 * RSA秘密鍵取得処理
	 * 
	 * <P>
	 * 引数で渡された秘密鍵文字列からRSA秘密鍵を取得します。
	 * 
	 * @param text RSA秘密鍵文字列
	 * @return RSA秘密鍵
	 * 
	 * @throws NoSuchAlgorithmException 鍵生成アルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 無効なキーを生成しようとしている場合
	 */
	public static RSAPrivateKey fromPrivateKeyString(String text) throws NoSuchAlgorithmException, InvalidKeySpecException {
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// The basic Base64 decoder rejects line breaks and PEM header lines. Text must therefore
		// be bare Base64 of a PKCS#8 DER key, the form generateKeyPairMap stores under
		// "privateKey".
		byte[] keyBytes = Base64.getDecoder().decode(text.getBytes());
		PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(keyBytes);
		return (RSAPrivateKey) keyFactory.generatePrivate(privateSpec);
	}
	
	
	/**
	 * RSA公開鍵取得処理
	 * 
	 * <P>
	 * 引数で渡された公開鍵文字列からRSA公開鍵を取得します。
	 * 
	 * @param text RSA公開鍵文字列
	 * @return RSA公開鍵
	 * 
	 * @throws NoSuchAlgorithmException 鍵生成アルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 無効なキーを生成しようとしている場合
	 */
	public static RSAPublicKey fromPublicKeyString(String text) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Expects bare Base64 of an X.509 SubjectPublicKeyInfo, the form generateKeyPairMap stores
        // under "publicKey".
        byte[] keyBytes = Base64.getDecoder().decode(text.getBytes());
        X509EncodedKeySpec publicSpec = new X509EncodedKeySpec(keyBytes);
        return (RSAPublicKey) keyFactory.generatePublic(publicSpec);
	}
	
	
	/**
	 * 初期ベクター取得
	 * 
	 * <P>
	 * AES暗号化処理等で使用する初期ベクターバイナリを生成します。
	 * 
	 * @return 乱数を利用した初期ベクターバイナリ
	 * 
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	public static byte[] generateIV() throws NoSuchAlgorithmException {
		// The generator is never seeded explicitly, so each call yields fresh random bytes.
		byte[] iv = new byte[IV_SIZE];
		SecureRandom secRand = SecureRandom.getInstance("SHA1PRNG");
		secRand.nextBytes(iv);
		return iv;
	}

	
	/**
	 * 暗号鍵生成
	 * 
	 * <P>
	 * 指定された暗号アルゴリズムから共通鍵を生成する。
	 * 
	 * @param algorithm 暗号化アルゴリズム指定
	 * @return 対象アルゴリズムの暗号鍵
	 * 
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	private static Key generateKey(String algorithm) throws NoSuchAlgorithmException {
		return KeyGenerator.getInstance(algorithm).generateKey();
	}
	
	
	/**
	 * 暗号鍵取得
	 * <P>
	 * 指定された秘密鍵バイナリから24バイトの鍵情報を作成し、アルゴリズム毎の鍵を生成する。
	 * 未対応のアルゴリズムの場合はnullを返す。
	 * 
	 * @param algorithm 暗号化アルゴリズム
	 * @param secret 秘密鍵(メモリ上の文字列生データ）
	 * @param secureFlg 特殊暗号処理利用フラグ<br>
	 * 				{@code true}:秘密鍵のダイジェストをシードとした乱数から鍵情報を作成する<br>
	 * 				{@code false}:秘密鍵をそのまま鍵情報として利用する
	 * @return 秘密鍵
	 * 
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 */
	private static Key generateKey(String algorithm, byte[] secret, boolean secureFlg) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		
		// Stays null when the algorithm matches no case below. The switch is case-sensitive, so
		// "aes" returns null even though key2iv accepts that spelling.
		SecretKey key = null;
		
		// 24 bytes fill a DESede key; AES takes the first 16 bytes and DES the first 8.
		byte[] keyByte = new byte[24];
		
		if (secureFlg) {
			// "SHA" selects SHA-1, a 20-byte digest used only as the generator seed.
			MessageDigest shakey = MessageDigest.getInstance("SHA");
			byte[] digest = shakey.digest(secret);
			
			// setSeed runs before any nextBytes call. Decryption recovers the key only if a
			// generator seeded with the same digest yields the same 24 bytes on the decrypting
			// side.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			//ダイジェストをシードに設定
			random.setSeed(digest);
			//24バイトのバイナリを取得
			random.nextBytes(keyByte);
			
		} else {
			// A shorter secret leaves trailing zeros and a longer one is cut off. For example,
			// "abc" gives 61 62 63 followed by 21 zero bytes.
			System.arraycopy(secret, 0, keyByte, 0, Math.min(secret.length, 24));
		}
		
		//アルゴリズム毎に鍵を生成
		switch (algorithm) {
		case "AES":
		{
			// The first 16 bytes give an AES-128 key.
			byte[] keyAES = new byte[16];
			System.arraycopy(keyByte, 0, keyAES, 0, 16);
			key = new SecretKeySpec(keyAES, algorithm);
			break;
		}
		case "TripleDES":
		case "DESede":	//3DES
		{
			// DESedeKeySpec reads the first 24 bytes of the array.
			KeySpec tripleDesKeySpec = new DESedeKeySpec(keyByte);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
			// SecretKey型に変換
			key = secretKeyFactory.generateSecret(tripleDesKeySpec);
				
			break;
		}
		case "DES":
		{
			// DESKeySpec reads only the first 8 bytes of the array.
			KeySpec tripleDesKeySpec = new DESKeySpec(keyByte);
			SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
			// SecretKey型に変換
			key = secretKeyFactory.generateSecret(tripleDesKeySpec);
			break;
		}
		}
		
		return key;
	}


	/**
	 * 暗号鍵生成
	 * 
	 * <P>
	 * RSA鍵ペアを生成する。
	 * 
	 * @param progession 鍵長
	 * @return RSA鍵ペア
	 * 
	 * @throws NoSuchAlgorithmException 鍵生成アルゴリズムが存在しない場合
	 */
	public static KeyPair generateKeyPair(int progession) throws NoSuchAlgorithmException {

		// progession is the modulus size in bits, for example 2048; initialize rejects unsupported
		// sizes with InvalidParameterException.
		SecureRandom secureRandom = new SecureRandom();
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(progession, secureRandom);

		//KEY発行
		KeyPair pair = keyPairGenerator.genKeyPair();

		return pair;
    }

	/**
	 * 形式鍵生成
	 * <P>
	 * RSA鍵ペアを生成し、Base64文字列のマップとして返す。
	 *
	 * @param progession 鍵長
	 * @return 秘密鍵(privateKey)・公開鍵(publicKey)のマップ
	 * 
	 * @throws NoSuchAlgorithmException 鍵生成アルゴリズムが存在しない場合
	 */
	public static Map<String, String> generateKeyPairMap(int progession) throws NoSuchAlgorithmException {

		Map<String, String> mapping = new HashMap<String, String>();
		KeyPair pair = generateKeyPair(progession);

		String elem;
		
		PrivateKey priv = pair.getPrivate();
		//BASE64出力
		elem = Base64.getEncoder().encodeToString(priv.getEncoded());
		//秘密鍵
		mapping.put("privateKey", elem);
		
		//公開鍵
		PublicKey pub = pair.getPublic();
		// X.509 DER, which is what fromPublicKeyString parses back.
		elem = Base64.getEncoder().encodeToString(pub.getEncoded());
		mapping.put("publicKey", elem);

		return mapping;
	}
	
	
	/**
	 * 鍵拡張情報取得
	 * <P>
	 * パスワードとsalt,ivを結合。<br>
	 * 暗号鍵と初期ベクターの情報が入った秘密情報
	 * 
	 * @return 暗号鍵シード[passphrase,salt,iv]
	 * 
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	public static byte[] generateKeySeed() throws NoSuchAlgorithmException {
		byte[] passphrase = KeyStrings.hexToBytes("");
		
		byte[] salt = generateSalt();
		byte[] iv = generateIV();
		
		// The seed holds passphrase bytes, then the 32-byte salt, then the 16-byte IV. The
		// FromKeySeed getters read it at fixed offsets 0, 16 and 48.
		byte[] seed = new byte[passphrase.length + salt.length + iv.length];
		
		System.arraycopy(passphrase, 0, seed, 0, passphrase.length);
		System.arraycopy(salt, 0, seed, passphrase.length, salt.length);
		System.arraycopy(iv, 0, seed, passphrase.length + salt.length, iv.length);
		
		return seed;
	}
	
	
	/**
	 * 暗号鍵生成
	 * 
	 * <P>
	 * モジュラスと公開指数からRSA公開鍵を生成する。
	 * 
	 * @param n モジュラス(Base64形式)
	 * @param e 公開指数(16進数形式)
	 * @return RSA公開鍵
	 * 
	 * @throws NoSuchAlgorithmException 鍵生成アルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 無効なキーを生成しようとしている場合
	 */
	public static RSAPublicKey generatePublicKey(String n, String e) throws NoSuchAlgorithmException, InvalidKeySpecException {

		// BigInteger(byte[]) reads signed two's-complement big-endian bytes, so a modulus whose
		// first byte is 0x80 or higher needs a leading zero byte to stay positive.
		BigInteger modulus = new BigInteger(Base64.getDecoder().decode(n));
		// The exponent is hex text; for example, "10001" gives 65537.
		BigInteger exponent = new BigInteger(e, 16);

		RSAPublicKeySpec RSApublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		RSAPublicKey publicKey = (RSAPublicKey) kf.generatePublic(RSApublicKeySpec);

		return publicKey;
	}
	
	
	/**
	 * ソルト値取得
	 * <P>
	 * AES暗号化処理等で使用するソルトバイナリを生成します。
	 * 
	 * @return 乱数を利用したソルトバイナリ
	 * 
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	public static byte[] generateSalt() throws NoSuchAlgorithmException {
		// Unseeded, so each call gives fresh random bytes.
		byte[] salt = new byte[SALT_SIZE];
		SecureRandom secRand = SecureRandom.getInstance("SHA1PRNG");
		secRand.nextBytes(salt);
		return salt;
	}
	
	
	/**
	 * 暗号復号処理準備
	 *  
	 * @param algorithm 暗号アルゴリズム指定
	 * @param mode 暗号化モード
	 * @param padding パディング方式
	 * @param secure 秘密鍵
	 * @param iv 復号用IV値
	 * @param ivEmbed ベクター埋め込みフラグ<br>
	 * 				{@code true}:暗号文に埋め込まれたベクターを使う<br>
	 * 				{@code false}:鍵から導出したベクターを使う
	 * @return 復号用暗号オブジェクト
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	private static Cipher getBlockCipherForDecryption(String algorithm, String mode, String padding, String secure, byte[] iv, boolean ivEmbed) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
		
		Key key;
		byte[] ivTemp;
		Cipher cipher;

		// Same condition as getBlockCipherForEncryption, so encryption and decryption derive the
		// key the same way for the same text.
		boolean simpleRandomFlg = true;

		//ベクター埋め込み時は乱数処理を利用
		if (ivEmbed && !"ECB".equalsIgnoreCase(mode)) {
			simpleRandomFlg = true;
		} else {
			simpleRandomFlg = false;
		}

		// The secret's UTF-8 bytes are the key source; generateKey returns null for an algorithm
		// it has no case for.
		key = generateKey(algorithm, secure.getBytes("UTF-8"), simpleRandomFlg);

		//暗号アルゴリズムを取得
		cipher = Cipher.getInstance(String.format("%s/%s/%s", algorithm, mode , padding));


		//暗号アルゴリズムを初期化
		if ("ECB".equalsIgnoreCase(mode)) {
			if (simpleRandomFlg) {
				// The SecureRandom only feeds the cipher's own randomness needs; it does not
				// affect the key or IV used here.
				cipher.init(Cipher.DECRYPT_MODE, key, SecureRandom.getInstance("SHA1PRNG"));
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key);
			}
		} else {

			//渡されたベクターを使用
			ivTemp = iv;

			//IVを透過的に設定
			IvParameterSpec fivs = new IvParameterSpec(ivTemp);
			if (simpleRandomFlg) {
				cipher.init(Cipher.DECRYPT_MODE, key, fivs, SecureRandom.getInstance("SHA1PRNG"));
			} else {
				cipher.init(Cipher.DECRYPT_MODE, key, fivs);
			}

		}
		
		return cipher;
	}
	
	
	
	/**
	 * 暗号オブジェクト取得
	 * <P>
	 * 	  暗号処理〜復号処理で共通する初期ベクターの記述に対応する
	 * @param algorithm 暗号アルゴリズム指定
	 * @param mode 暗号化モード
	 * @param padding パディング方式
	 * @param secure 秘密鍵
	 * @param ivEmbed ベクター埋め込みフラグ<br>
	 * 				{@code true}: 乱数ベクターを利用<br>
	 * 				{@code false}: 鍵から導出したベクターを利用
	 * @return 暗号オブジェクト
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws InvalidAlgorithmParameterException 秘密鍵・設定エラー
	 * @throws InvalidKeyException 無効な秘密鍵
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 * @throws InvalidKeySpecException 指定したkeyが存在しない場合
	 * @throws NoSuchPaddingException パディング設定エラー
	 */
	private static Cipher getBlockCipherForEncryption(String algorithm, String mode, String padding, String secure, boolean ivEmbed) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

		Key key;
		byte[] ivTemp;
		boolean simpleRandomFlg = true;
		Cipher cipher;
		
		//ベクター埋め込み時は乱数処理を利用
		if (ivEmbed && !"ECB".equalsIgnoreCase(mode)) {
			simpleRandomFlg = true;
		} else {
			simpleRandomFlg = false;
		}
		
		key = generateKey(algorithm, secure.getBytes("UTF-8"), simpleRandomFlg);

		//暗号アルゴリズムを取得
		cipher = Cipher.getInstance(String.format("%s/%s/%s", algorithm, mode , padding));

		//暗号アルゴリズムを初期化
		if ("ECB".equalsIgnoreCase(mode)) {
			if (simpleRandomFlg) {
				cipher.init(Cipher.ENCRYPT_MODE, key, SecureRandom.getInstance("SHA1PRNG"));
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			}
		} else {
			//秘密鍵種別毎にベクター作成
			ivTemp = key2iv(algorithm, secure, simpleRandomFlg);

			//IVを透過的に設定
			IvParameterSpec fivs = new IvParameterSpec(ivTemp);
			if (simpleRandomFlg) {
				cipher.init(Cipher.ENCRYPT_MODE, key, fivs, SecureRandom.getInstance("SHA1PRNG"));
			} else {
				cipher.init(Cipher.ENCRYPT_MODE, key, fivs);
			}
		}

		return cipher;
	}
	
	/**
	 * 初期ベクター取得
	 * 
	 * @param seed 操作対象バイナリ
	 * @return 初期ベクターバイナリ
	 */
	public static byte[] getIvFromKeySeed(byte[] seed) {
		byte ivTemp[] = new byte[IV_SIZE];
		// Copies bytes 48 to 63; a seed shorter than 64 bytes throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(seed, 48, ivTemp, 0, IV_SIZE);
		
		return ivTemp;
	}

	/**
	 * パスフレーズ取得
	 * 
	 * @param seed 操作対象バイナリ
	 * @return パスフレーズ文字列
	 */
	public static String getPassphraseFromKeySeed(byte[] seed) {
		byte[] keyData = new byte[16];
		System.arraycopy(seed, 0, keyData, 0, 16);
		
		// The first 16 seed bytes are turned into upper-cased hex text, which serves as the
		// passphrase string.
		return KeyStrings.bytesToHex(keyData).toUpperCase();
		
	}
	
	/**
	 * ソルトコード取得
	 * 
	 * @param seed 操作対象バイナリ
	 * @return ソルトコードバイナリ
	 */
	public static byte[] getSaltFromKeySeed(byte[] seed) {
		byte saltData[] = new byte[SALT_SIZE];
		// Copies bytes 16 to 47; a seed shorter than 48 bytes throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(seed, 16, saltData, 0, SALT_SIZE);

		return saltData;
		
	}
	
	
	/**
	 * ハッシュ処理
	 * @param algorithm　ハッシュアルゴリズム
	 * @param data ハッシュ対象文字列
	 * @return String ハッシュ値
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	public static String hash(String algorithm, String data)throws UnsupportedEncodingException, NoSuchAlgorithmException{
		// Text is hashed as UTF-8, so equal strings always give equal hashes regardless of
		// platform charset.
		return hash(algorithm, data.getBytes("UTF-8"));
	}
	
	/**
	 * ハッシュ処理
	 * @param algorithm　ハッシュアルゴリズム
	 * @param data ハッシュ対象バイト列
	 * @return String ハッシュ値
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	public static String hash(String algorithm, byte[] data) throws NoSuchAlgorithmException{

		//実際にハッシュ関数を使ってバイト配列を生成する
		MessageDigest digest;
		// Any MessageDigest name is accepted, for example "SHA-256"; an unknown name throws
		// NoSuchAlgorithmException.
		digest = MessageDigest.getInstance(algorithm);
		byte[] result = digest.digest(data);
		return KeyStrings.bytesToHex(result);

	}
	
	/**
	 * Key文字列からIV値の取得
	 * 
	 * @param algorithm 操作対象となる暗号アルゴリズム
	 * @param secure 操作対象文字列
	 * @param ivEmbed 乱数IV利用フラグ<br>
	 * 				{@code true}:乱数ベクターを使う<br>
	 * 				{@code false}:鍵文字列から作成したベクターを使う
	 * @return 初期ベクター値
	 * @throws UnsupportedEncodingException Unicode処理に失敗した場合
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	private static byte[] key2iv(String algorithm, String secure, boolean ivEmbed) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		int ivLen;

		// Case-insensitive match; every other algorithm, such as DES or DESede, gets the 8-byte
		// block size.
		if ("AES".equalsIgnoreCase(algorithm)) {
			ivLen = 16;
		} else {
			ivLen = 8;
		}

		byte[] keyByte = secure.getBytes("UTF-8");
		byte ivTemp[] = new byte[ivLen];
		
		//乱数ベクター利用の場合
		if (ivEmbed) {
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(ivTemp);
		} else {
			// For example, secret "secret" gives 6 bytes followed by 10 zeros for AES, while a
			// long secret is cut to 16 or 8 bytes.
			System.arraycopy(keyByte, 0, ivTemp, 0, Math.min(keyByte.length, ivLen));
		}

		return ivTemp;
	}

	/**
	 * 暗号強化処理
	 * @param keyStr 強化対象文字列
	 * @return String 暗号強度用に変換された文字列
	 * @throws UnsupportedEncodingException Unicode処理エラー
	 * @throws NoSuchAlgorithmException 指定したアルゴリズムが存在しない場合
	 */
	public static String makeSecretKey(String keyStr) throws UnsupportedEncodingException, NoSuchAlgorithmException {

		// Makes the same digest-seeded 24 bytes as generateKey with secureFlg true, then hashes
		// their hex text once more with SHA-256.
		byte[] keyByte = new byte[24];
		
		byte[] keyBase = keyStr.getBytes("UTF-8");
		
		MessageDigest shakey = MessageDigest.getInstance("SHA");
		byte[] digest = shakey.digest(keyBase);
		
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		//ダイジェストをシードに設定
		random.setSeed(digest);
		//24バイトのバイナリを取得
		random.nextBytes(keyByte);
		
		//Hex文字列に変換
		String keyHex  = KeyStrings.bytesToHex(keyByte);
		// The SHA-256 input is the hex text, hashed as its UTF-8 bytes.
		return hash("SHA-256", keyHex);
	}
	
}

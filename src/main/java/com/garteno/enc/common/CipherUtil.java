/*
 * Static helpers for symmetric encryption, RSA and hashing. Every key is rebuilt from the caller's
 * arguments on each call, so a decrypt call must get the same seed and parameters as the encrypt
 * call. The transformation-string path takes the key and IV straight from the seed bytes, or from
 * a SHA1PRNG, and returns Base64 text that may carry a random IV in front. The password-based path
 * derives an AES-256 key with PBKDF2 from a seed, a salt and an IV that the caller supplies, for
 * example one split out of a key-seed buffer by the getters. The RSA helpers create key pairs,
 * turn them into Base64 text and back, and run single-block encryption either way.
 */
package com.garteno.enc.common;

import text.codec.util.KeyStrings;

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
 * Holds no state: every method builds its keys and ciphers from its arguments, so calls share no
 * objects.
 */
public final class CipherUtil {
	
	private static final int BLOCK_SIZE = 128;		// AES 의 block size (bits)
	private static final int IV_SIZE = BLOCK_SIZE / 8;		// initial vector size (bytes)
	/**
	 * Only half of this, 16 bytes, is used as a byte count: it is the length of the passphrase
	 * section at the start of a key seed, so the salt starts at offset 16.
	 */
	private static final int PASS_SIZE = 32;
	/**
	 * Length in bits of the PBKDF2 output that becomes the AES key, so 256 bits gives a 32-byte
	 * AES-256 key.
	 */
	private static final int KEY_SIZE = 256;	
	/**
	 * Salt length in bytes, used by generateSalt and for the salt section of a key seed (offsets
	 * 16 to 47).
	 */
	private static final int SALT_SIZE = 32;
	/**
	 * PBKDF2 iteration count; encrypt and decrypt must use the same value, or the derived keys
	 * differ and decryption fails.
	 */
	private static final int ITERATIONS = 2333;
	
	
	/**
	 * Private so the class cannot be instantiated; all members are static.
	 */
	private CipherUtil () {
		
	}
	
	
	
	
	/**
	 * Splits a transformation such as "AES/CBC/PKCS5Padding" on '/' into algorithm, mode and
	 * padding, then hands them to the five-argument decrypt. Tokens after the third are ignored,
	 * and missing ones stay empty strings, so "AES" alone passes mode and padding as "".
	 */
	public static String decrypt (String transformationNames, String seed, String message)
		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		
		StringTokenizer st = new StringTokenizer(transformationNames, "/");
		int tokenCount = st.countTokens();
		String algStr = "";
		String modeStr = "";
		String paddingStr = "";
		// The i<3 bound stops after the padding token, and each case takes exactly one token, so
		// nextToken never runs past countTokens.
		for (int i=0; i<tokenCount && i<3; i++) {
			switch (i) {
			case 0:
				algStr = st.nextToken();
				break;
			case 1:
				modeStr = st.nextToken();
				break;
			case 2:
				paddingStr = st.nextToken();
				break;
			default:
				break;
				
			}
		}
		
		return decrypt(algStr, modeStr, paddingStr, seed, message);
		
		
	}
	
	
	/**
	 * Passes useSecureRandom as false, so the key and IV come directly from the seed and the
	 * output has no IV prefix.
	 */
	public static String encrypt (String transformationNames, String seed, String message)
		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		return encrypt (transformationNames, seed, message, false);
		
	}
	
	/**
	 * Parses the transformation the same way as decrypt(String, String, String) and forwards it to
	 * the six-argument encrypt; decrypting the result needs the same transformation and seed.
	 */
	public static String encrypt (String transformationNames, String seed, String message, boolean useSecureRandom)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
			
			StringTokenizer st = new StringTokenizer(transformationNames, "/");
			int tokenCount = st.countTokens();
			String algStr = "";
			String modeStr = "";
			String paddingStr = "";
			for (int i=0; i<tokenCount && i<3; i++) {
				switch (i) {
				case 0:
					algStr = st.nextToken();
					break;
				case 1:
					modeStr = st.nextToken();
					break;
				case 2:
					paddingStr = st.nextToken();
					break;
				default:
					break;
					
				}
			}
				
		
		return encrypt(algStr, modeStr, paddingStr, seed, message, useSecureRandom);
		
		
	}
	
	
	/**
	 * Produces a fresh random key from the provider's KeyGenerator; it takes no seed, so the key
	 * cannot be rebuilt later.
	 */
	private static Key generateKey(String algStr)
			throws NoSuchAlgorithmException {
		
		Key key = null;
		
		KeyGenerator keyGenerator = KeyGenerator.getInstance(algStr);
		key = keyGenerator.generateKey();			
			
		return key;
		
	}
	
	/**
	 * Builds a secret key from seed bytes for the transformation path. The 24-byte buffer is
	 * filled either by copying the seed or from a SHA1PRNG seeded with the seed's SHA digest. It
	 * is then cut to the algorithm: AES takes bytes 0 to 15, DES takes the first 8 through
	 * DESKeySpec, and DESede or TripleDES take all 24. Any other algorithm name falls to default
	 * and returns null.
	 */
	private static Key generateKey(String algStr, byte[] seed, boolean useSecureRandom)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		
		Key key = null;
		KeySpec spec = null;
		
		// 24 bytes is enough for the longest key built here, a three-key DESede key.
		byte[] keyBytes = new byte[24];
		
		// With the flag off, a 6-byte seed such as "secret" fills keyBytes[0..5] and leaves bytes
		// 6 to 23 as zero, so an AES key would be "secret" followed by ten zero bytes; a seed
		// longer than 24 bytes is cut.
		if (useSecureRandom) {
			byte[] sha = MessageDigest.getInstance("SHA").digest(seed);
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.setSeed(sha);
			sr.nextBytes(keyBytes);
		
		} else {
			// 지정된 길이의 key byte array
			System.arraycopy(seed, 0, keyBytes, 0, Math.min(seed.length, keyBytes.length));
		}		
		
		switch (algStr) {
		case "AES":
			byte[] aesKeyBytes = new byte[16];
			System.arraycopy(keyBytes, 0, aesKeyBytes, 0, 16);
			key = new SecretKeySpec(aesKeyBytes, algStr);
			break;
		case "DES":			
			spec = new DESKeySpec(keyBytes);
			SecretKeyFactory skf1 = SecretKeyFactory.getInstance(algStr);			
			key = skf1.generateSecret(spec);
			break;
			
		// TripleDES takes the same path as DESede, with its name passed unchanged to
		// SecretKeyFactory.getInstance.
		case "TripleDES":
		case "DESede":
			spec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory skf2 = SecretKeyFactory.getInstance(algStr);
			key = skf2.generateSecret(spec);						
			break;
		default:
			break;
		}
		
		
		
		return key;
		
	}
	
	/**
	 * Creates an RSA key pair whose modulus has the given size in bits, drawing randomness from a
	 * new SecureRandom.
	 */
	public static KeyPair generateKeyPair (int size)
		throws NoSuchAlgorithmException {
		
		SecureRandom secureRandom = new SecureRandom(); 
		KeyPairGenerator keyPairGenelator = KeyPairGenerator.getInstance("RSA");
		keyPairGenelator.initialize(size, secureRandom);
		
		return keyPairGenelator.genKeyPair();
		
		
	}
	
	/**
	 * Stores the pair as Base64 text under "privateKey" and "publicKey". For RSA keys getEncoded
	 * yields the PKCS#8 and X.509 encodings, which fromPrivateKeyString and fromPublicKeyString
	 * read back.
	 */
	public static Map<String, String> generateKeyPairMap (int size)
		throws NoSuchAlgorithmException {
		
		Map<String, String> keyMap = new HashMap<>();
		
		KeyPair keyPair = generateKeyPair(size);
		PrivateKey privateKey = keyPair.getPrivate();		
		keyMap.put("privateKey", Base64.getEncoder().encodeToString(privateKey.getEncoded()));

		keyMap.put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
		
		
		return keyMap;
		
	}
	
	/**
	 * Returns SALT_SIZE (32) random bytes to use as the PBKDF2 salt.
	 */
	public static byte[] generateSalt ()
		throws NoSuchAlgorithmException {
		
		byte[] saltBytes = new byte [SALT_SIZE];

		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(saltBytes);
		
		return saltBytes;
		
	}
	
	/**
	 * Returns IV_SIZE (16) random bytes, one AES block, for the CBC path of encrypt(byte[],
	 * String, byte[], byte[]).
	 */
	public static byte[] generateIV ()
		throws NoSuchAlgorithmException {
		
		byte[] ivBytes = new byte [IV_SIZE];
		
		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		rand.nextBytes(ivBytes);
		
		return ivBytes;
		
	}
	
	/**
	 * Joins the KeyStrings.toBytes result, a fresh salt and a fresh IV, in that order, into one
	 * buffer. The ...FromKeySeed getters read it back at fixed offsets, so they only line up when
	 * the leading section is PASS_SIZE / 2 bytes long.
	 */
	public static byte[] generateKeySeed ()
		throws NoSuchAlgorithmException {
		
		byte[] keyBytes = KeyStrings.toBytes("");
		byte[] saltBytes = generateSalt();
		byte[] ivBytes = generateIV();
		
		byte[] keySeedBytes = new byte[keyBytes.length + saltBytes.length + ivBytes.length];
		System.arraycopy(keyBytes, 0, keySeedBytes, 0, keyBytes.length);
		System.arraycopy(saltBytes, 0, keySeedBytes, keyBytes.length, saltBytes.length);
		System.arraycopy(ivBytes, 0, keySeedBytes, keyBytes.length + saltBytes.length, ivBytes.length);
		
		return keySeedBytes;
		
	}

	/**
	 * Password-based AES. PBKDF2WithHmacSHA1 stretches the seed with the salt over ITERATIONS
	 * rounds into a 256-bit key, which is used in CBC mode with PKCS5 padding. The IV must be 16
	 * bytes, and decrypt(byte[], String, byte[], byte[]) recovers the data only with the same
	 * seed, salt and IV.
	 */
	public static byte[] encrypt(byte[] data, String seed, byte[] saltBytes, byte[] ivBytes)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
		IvParameterSpec iv = new IvParameterSpec(ivBytes);

	    PBEKeySpec pbeKeySpec = new PBEKeySpec(seed.toCharArray(), saltBytes, ITERATIONS, KEY_SIZE);
	    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	    SecretKey secretKey = factory.generateSecret(pbeKeySpec);
	    // The PBKDF2 result carries the PBKDF2 algorithm name; wrapping its raw bytes under "AES"
	    // lets the AES cipher accept it.
	    SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
	    
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
	     
	    // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input gives 32 bytes of ciphertext
	    // and a 32-byte input gives 48.
	    byte[] result = cipher.doFinal (data);
	    
	    return result;
	    
		
	}

	/**
	 * Returns null without encrypting when any argument is null or is the text "null" in any
	 * letter case. Otherwise the data is encoded as UTF-8, and salt and IV are turned into bytes
	 * by KeyStrings.toBytes, so they must be in the text form that method reads.
	 */
	public static byte[] encrypt(String data, String seed, String saltText, String ivText)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
		if (data == null || "null".equalsIgnoreCase(data)
				|| seed == null || "null".equalsIgnoreCase(seed)
				|| saltText == null || "null".equalsIgnoreCase(saltText)
				|| ivText == null || "null".equalsIgnoreCase(ivText)) return null;
		
		return encrypt(data.getBytes(StandardCharsets.UTF_8), seed, KeyStrings.toBytes(saltText), KeyStrings.toBytes(ivText));
		
		
	}

	/**
	 * Reverses encrypt(byte[], String, byte[], byte[]) by deriving the same key, then decodes the
	 * plaintext bytes as UTF-8. A wrong seed, salt or IV can end in BadPaddingException from
	 * doFinal.
	 */
	public static String decrypt (byte []encData, String seed, byte[] saltBytes, byte []ivBytes)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
		IvParameterSpec iv = new IvParameterSpec(ivBytes);
	    
	    PBEKeySpec pbeKeySpec = new PBEKeySpec(seed.toCharArray(), saltBytes, ITERATIONS, KEY_SIZE);
	    SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
	    SecretKey secretKey = factory.generateSecret(pbeKeySpec);
	    SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");
	    
	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    cipher.init(Cipher.DECRYPT_MODE, secret, iv);
	     
	    byte []result = cipher.doFinal (encData);
	    return new String(result, StandardCharsets.UTF_8);
		
	}

	/**
	 * Uses the same null and "null" guard as the String encrypt. The ciphertext text also goes
	 * through KeyStrings.toBytes, so the caller must have stored encrypt's byte[] in that text
	 * form.
	 */
	public static String decrypt (String encDataText, String seed, String saltText, String ivText)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
		if (encDataText == null || "null".equalsIgnoreCase(encDataText)
				|| seed == null || "null".equalsIgnoreCase(seed)
				|| saltText == null || "null".equalsIgnoreCase(saltText)
				|| ivText == null || "null".equalsIgnoreCase(ivText)) return null;
		
		return decrypt (KeyStrings.toBytes(encDataText), seed, KeyStrings.toBytes(saltText), KeyStrings.toBytes(ivText));
	
	
	}
	
    /**
     * Takes the first PASS_SIZE / 2 = 16 bytes of a key seed, converts them with KeyStrings.toText
     * and upper-cases the result. An input shorter than 16 bytes makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static String getPassphraseFromKeySeed(byte[] bytes) {
        byte[] buff = new byte[PASS_SIZE / 2];
        System.arraycopy(bytes, 0, buff, 0, PASS_SIZE / 2);
        String passphrase = KeyStrings.toText(buff);
        return passphrase.toUpperCase();
    }
    
    /**
     * Reads the 32-byte salt at offsets 16 to 47 of a key seed.
     */
    public static byte[] getSaltFromKeySeed(byte[] bytes) {
    	byte[] buffer = new byte[SALT_SIZE];
        System.arraycopy(bytes, PASS_SIZE / 2, buffer, 0, SALT_SIZE);
        return buffer;
    }
    
    /**
     * Reads the 16-byte IV at offsets 48 to 63, so a key seed must be at least 64 bytes long for
     * all three getters to succeed.
     */
    public static byte[] getIvFromKeySeed(byte[] bytes) {
        byte[] buffer = new byte[IV_SIZE];
        System.arraycopy(bytes, PASS_SIZE / 2 + SALT_SIZE, buffer, 0, IV_SIZE);
        return buffer;
    }

    /**
     * RSA with PKCS#1 v1.5 padding under the private key, to be opened by decrypt(byte[],
     * PublicKey). doFinal handles one block, so data may be at most the key size in bytes minus
     * 11, which is 245 bytes for a 2048-bit key.
     */
    public static byte[] encrypt(byte[] data, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
        String transformationNames = "RSA/ECB/PKCS1Padding";
        
	    Cipher cipher = Cipher.getInstance(transformationNames);
	    cipher.init(Cipher.ENCRYPT_MODE, privateKey);
	    	    
	    return cipher.doFinal (data);
	    
	    
	    
		
	}

    /**
     * Counterpart of encrypt(byte[], PrivateKey): opens data made with the matching private key
     * and returns the original bytes.
     */
    public static byte[] decrypt(byte[] data, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
	    String transformationNames = "RSA/ECB/PKCS1Padding";

	    
	    Cipher cipher = Cipher.getInstance(transformationNames);
	    cipher.init(Cipher.DECRYPT_MODE, publicKey);
	    	    
	    return cipher.doFinal (data);
	    
	    
		
	}
    
    /**
     * Pairs with decrypt(byte[], PrivateKey), and the same one-block size limit applies.
     */
    public static byte[] encrypt(byte[] data, PublicKey publicKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
        String transformationNames = "RSA/ECB/PKCS1Padding";
        
	    Cipher cipher = Cipher.getInstance(transformationNames);
	    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	    	    
	    return cipher.doFinal (data);
	    
	    
	    
		
	}


    /**
     * Opens data from encrypt(byte[], PublicKey); the input must be a single ciphertext block.
     */
    public static byte[] decrypt(byte[] data, PrivateKey privateKey)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
	    String transformationNames = "RSA/ECB/PKCS1Padding";
	    
	    
	    Cipher cipher = Cipher.getInstance(transformationNames);
	    cipher.init(Cipher.DECRYPT_MODE, privateKey);
	    	    
	    return cipher.doFinal (data);
	    
	    
		
	}
    
    /**
     * Builds a public key from a Base64 modulus and a hexadecimal exponent; for example, exponent
     * "10001" parses to 65537. BigInteger(byte[]) reads the modulus bytes as signed big-endian, so
     * a modulus whose first byte has its top bit set needs a leading 0x00 byte to stay positive.
     */
    public static RSAPublicKey generatePublicKey (String modulusText, String exponentText) 
    		throws NoSuchAlgorithmException, InvalidKeySpecException {
		

        BigInteger modulus = new BigInteger(Base64.getDecoder().decode(modulusText));
		BigInteger exponent = new BigInteger(exponentText, 16);

        java.security.spec.RSAPublicKeySpec spec = new java.security.spec.RSAPublicKeySpec(modulus, exponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFactory.generatePublic(spec);

        
    }
    
    /**
     * Decodes Base64 PKCS#8 text, as stored under "privateKey" by generateKeyPairMap, back into an
     * RSA private key. Invalid Base64 throws IllegalArgumentException, and a body that is not
     * PKCS#8 throws InvalidKeySpecException.
     */
    public static RSAPrivateKey fromPrivateKeyString (String keyData)
    		throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBytes = Base64.getDecoder().decode(keyData.getBytes());
        
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);

        
        return (RSAPrivateKey) keyFactory.generatePrivate(spec);

    	
    }

    /**
     * Works like fromPrivateKeyString, but for the X.509 public-key text stored under "publicKey".
     */
    public static RSAPublicKey fromPublicKeyString (String keyData)
    		throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBytes = Base64.getDecoder().decode(keyData.getBytes());
        
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);

        
        return (RSAPublicKey) keyFactory.generatePublic(spec);

    	
    }
    
    /**
     * Builds the IV for the transformation path: 16 bytes for AES and 8 for any other algorithm.
     * With the flag on the IV is random. Otherwise it is the seed's UTF-8 bytes, zero-padded or
     * cut to size, so seed "abc" with AES gives 'a','b','c' followed by 13 zeros.
     */
    static private byte[] key2iv (String algString,String seed, boolean useSecureRandom)
    		throws UnsupportedEncodingException, NoSuchAlgorithmException {
		
		int blockSize = ("AES".equalsIgnoreCase(algString) ? 16 : 8);
		byte[] ivBytes = new byte[blockSize];
		byte[] seedBytes = seed.getBytes("UTF-8");
		
		if (useSecureRandom) {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			sr.nextBytes(ivBytes);
		} else {
			System.arraycopy(seedBytes, 0, ivBytes, 0, Math.min(seedBytes.length, ivBytes.length));
		}
		
		return ivBytes;
    	
    }
    
    
    /**
     * Returns an encrypting cipher ready for doFinal. The random key and IV path is turned off for
     * ECB, so ECB always gets the seed-copied key and no IV, while other modes get an IV from
     * key2iv. When the random path is on, the IV is random and must travel with the ciphertext,
     * which the six-argument encrypt handles.
     */
    static private Cipher getBlockCipherForEncryption (String algString, String modeString, String paddingString, String seed, boolean useSecureRandom)
    		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
    	Key shaKey = null;	    	
    	boolean useSecureRandomForKey = (useSecureRandom && !"ECB".equalsIgnoreCase(modeString));
    	
    	shaKey = generateKey(algString, seed.getBytes("UTF-8"), useSecureRandomForKey);
    	
	    Cipher cipher = null;
    
			  
			   
		cipher = Cipher.getInstance(String.format("%s/%s/%s", algString, modeString, paddingString));
		if ("ECB".equalsIgnoreCase(modeString)) {
			if (useSecureRandomForKey) cipher.init(Cipher.ENCRYPT_MODE, shaKey, SecureRandom.getInstance("SHA1PRNG"));
			else cipher.init(Cipher.ENCRYPT_MODE, shaKey);
		} else {
			byte[] ivBytes = key2iv(algString, seed, useSecureRandomForKey);
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			if (useSecureRandomForKey) cipher.init(Cipher.ENCRYPT_MODE, shaKey, iv, SecureRandom.getInstance("SHA1PRNG"));
			else cipher.init(Cipher.ENCRYPT_MODE, shaKey, iv);
		}
		   
				   
	    
	    return cipher;
	    
    }
    
    /**
     * Mirrors getBlockCipherForEncryption, but the caller supplies the IV instead of it being made
     * here. For modes other than ECB, ivBytes must be the IV used to encrypt; for ECB it is
     * ignored and may be null.
     */
    static private Cipher getBlockCipherForDecryption (String algString, String modeString, String paddingString, String seed, byte[] ivBytes, boolean useSecureRandom)
    		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
    	Key shaKey = null;	    	
    	boolean useSecureRandomForKey = (useSecureRandom && !"ECB".equalsIgnoreCase(modeString));
    	
    	shaKey = generateKey(algString, seed.getBytes("UTF-8"), useSecureRandomForKey);
    	
	    Cipher cipher = null;
    
			  
			   
		cipher = Cipher.getInstance(String.format("%s/%s/%s", algString, modeString, paddingString));
		if ("ECB".equalsIgnoreCase(modeString)) {
			if (useSecureRandomForKey) cipher.init(Cipher.DECRYPT_MODE, shaKey, SecureRandom.getInstance("SHA1PRNG"));
			else cipher.init(Cipher.DECRYPT_MODE, shaKey);
		} else {
			IvParameterSpec iv = new IvParameterSpec(ivBytes);
			if (useSecureRandomForKey) cipher.init(Cipher.DECRYPT_MODE, shaKey, iv, SecureRandom.getInstance("SHA1PRNG"));
			else cipher.init(Cipher.DECRYPT_MODE, shaKey, iv);
		}
		   
				   
	    
	    return cipher;
	    
    }
    
    /**
     * Encrypts the message as UTF-8 and returns Base64 text. For a random-IV result with AES, the
     * 16-byte IV is 24 Base64 characters, so the output starts with "|18" followed by those 24
     * characters and then the ciphertext.
     */
    public static String encrypt (String algString, String modeString, String paddingString, String seed, String message, boolean useSecureRandom)
    		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	
	    				
		Cipher cipher = getBlockCipherForEncryption(algString, modeString, paddingString, seed, useSecureRandom);		
		
		String retStr = Base64.getEncoder().encodeToString(cipher.doFinal(message.getBytes("UTF-8")));
		// Recomputed with the same rule as getBlockCipherForEncryption, so the prefix is added
		// exactly when that method chose a random IV.
		boolean usedSecureRandomForKey = (useSecureRandom && !"ECB".equalsIgnoreCase(modeString));
		if (usedSecureRandomForKey) {
			// prefix: "|" + two hex digits of the IV text length + Base64 IV
			byte[] ivBytes = cipher.getIV();
			String ivStr = Base64.getEncoder().encodeToString(ivBytes);

			// The Base64 alphabet never contains '|', so output without the prefix can never start
			// with it, and that is how decrypt tells the two forms apart. Two hex digits limit the
			// IV text to 255 characters.
			retStr = "|" + String.format("%02x", ivStr.length()) + ivStr + retStr;

		}
		
		return retStr;
		
	}
    
    /**
     * Decrypts text from the six-argument encrypt. A leading '|' marks the random-IV form, so the
     * length field is parsed, the IV is Base64-decoded and the rest is the ciphertext. Otherwise
     * modes other than ECB rebuild the IV from the seed through key2iv, and ECB uses none. An
     * empty encMessage makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static String decrypt (String algString, String modeString, String paddingString, String seed, String encMessage)
    		throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	

		boolean useSecureRandomForKey = false;
		
		Cipher cipher = null;
		
		byte[] ivBytes = null;
		String decodedMessage = encMessage;
		if ('|' == encMessage.charAt(0)) {
			// Example: "|18" gives ivCodeSize 0x18 = 24, so the IV text is characters 3 to 26 and
			// the ciphertext starts at index 27.
			int ivCodeSize = Integer.parseInt(encMessage.substring(1, 3), 16);
			String ivCode = encMessage.substring(3, 3 + ivCodeSize);
			ivBytes = Base64.getDecoder().decode(ivCode); 
			decodedMessage = encMessage.substring(3 + ivCodeSize);
			// The prefix also switches key building to the SecureRandom path, matching how encrypt
			// built the key for this form.
			useSecureRandomForKey = true;
		} else {
			if (!"ECB".equalsIgnoreCase(modeString)) ivBytes = key2iv(algString, seed, useSecureRandomForKey);
		}
		
		   
		cipher = getBlockCipherForDecryption(algString, modeString, paddingString, seed, ivBytes, useSecureRandomForKey);
		

		
		return new String (cipher.doFinal(Base64.getDecoder().decode(decodedMessage)), "UTF-8");
		
	}
    
    /**
     * Hashes the UTF-8 bytes of str.
     */
    public static String hash(String algorithmName,String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hash(algorithmName, str.getBytes("UTF-8"));
    }
    /**
     * Digests the bytes with the named MessageDigest algorithm and converts the digest with
     * KeyStrings.toText; an unknown algorithm name throws NoSuchAlgorithmException.
     */
    public static String hash(String algorithmName, byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithmName);
        return KeyStrings.toText(digest.digest(bytes));
    }

    
    /**
     * Derives a text key from str in three steps. The SHA digest of its UTF-8 bytes seeds a
     * SHA1PRNG, 24 bytes are drawn from it, and their KeyStrings.toText form is hashed with
     * SHA-256 through hash.
     */
    public static String makeSecretKey (String str) 
    		throws UnsupportedEncodingException, NoSuchAlgorithmException {
    	byte[] keyBytes = new byte[24];
    	
        byte[] sha = MessageDigest.getInstance("SHA").digest(str.getBytes("UTF-8"));
    
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(sha);
		sr.nextBytes(keyBytes);
    	
    	String hexStr = KeyStrings.toText(keyBytes);
    	
    	String ret = hash("SHA-256", hexStr);
    	
    	return ret;
    	
    }
    

}

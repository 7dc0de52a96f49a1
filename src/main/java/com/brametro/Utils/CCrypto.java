/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, under a fixed key held in
 * a class constant, and carries the ciphertext as Base64 text. decodeAES reverses encodeAES.
 */
package com.brametro.Utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CCrypto {
	private static final String aesKey = "AES_KEY_16_BYTES";
	
	/**
	 * AES encryption
	 * @param text
	 * @return AES encrypted string(base64, UTF-8)
	 */
	public static String encodeAES(String text) {
		byte[] encryptedValue = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
			Cipher cipher;
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			encryptedValue = cipher.doFinal(text.getBytes());

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		// Base64 flag 0 is the default mode, which can insert line breaks; trim removes the
		// trailing one.
		return new String(Base64.encode(encryptedValue, 0)).trim();
	}

	/**
	 * AES decryption from AES encrypted string(base64, UTF-8)
	 * @param encryptedString
	 * @return decrypted String
	 */
	public static String decodeAES(String encryptedString) {
		byte[] decryptedValue = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
			Cipher cipher;
			cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, skeySpec);

			// The input must be Base64 text from encodeAES. Bytes are converted with the platform
			// default charset in both directions.
			decryptedValue = cipher.doFinal(Base64.decode(encryptedString, 0));

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return new String(decryptedValue);
	}



}

package com.quanora.cosmos.persistence.sql.util;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts strings stored in the properties file. The stored form is the Base64 text of the
 * ciphertext of the UTF-8 bytes. Only the DES scheme is handled; the key string gives the key
 * bytes (DES uses the first 8).
 */
public class StringEncrypter {

	private Cipher decipher;

	public StringEncrypter(String scheme, String key) throws EncryptionException {
		if (!"DES".equals(scheme)) {
			throw new EncryptionException("Unsupported encryption scheme: " + scheme);
		}
		try {
			KeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
			SecretKey secretKey = SecretKeyFactory.getInstance(scheme).generateSecret(keySpec);
			decipher = Cipher.getInstance(scheme);
			decipher.init(Cipher.DECRYPT_MODE, secretKey);
		} catch (Exception e) {
			throw new EncryptionException(e.getMessage());
		}
	}

	public String decrypt(String encryptedString) throws EncryptionException {
		try {
			byte[] clear = decipher.doFinal(Base64.getDecoder().decode(encryptedString));
			return new String(clear, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new EncryptionException("Unable to decrypt: " + e.getMessage());
		}
	}

	/** Raised when the scheme, key or stored text cannot be used. */
	public static class EncryptionException extends Exception {
		public EncryptionException(String message) {
			super(message);
		}
	}
}

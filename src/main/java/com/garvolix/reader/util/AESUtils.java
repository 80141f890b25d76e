/*
 * Encrypts and decrypts byte arrays with a key derived from a seed string. encrypt puts a fresh
 * random 16-byte IV in front of each ciphertext, and decrypt reads it back from there, so both
 * sides must use the same seed.
 */
package com.garvolix.reader.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存页面的加解密：密钥取 seed 的 SHA-256 前16字节，AES/CBC/PKCS5Padding，
 * 密文前16字节为随机IV。
 */
public class AESUtils {

	public static byte[] encrypt(String seed, byte[] clear) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, seed, iv).doFinal(clear);
		// Example: 20 clear bytes pad to 32 cipher bytes, which gives a 48-byte result.
		byte[] result = Arrays.copyOf(iv, 16 + enc.length);
		System.arraycopy(enc, 0, result, 16, enc.length);
		return result;
	}

	public static byte[] decrypt(String seed, byte[] encrypted) throws Exception {
		// Input shorter than 16 bytes gives a negative length and fails with an exception.
		return cipher(Cipher.DECRYPT_MODE, seed, Arrays.copyOf(encrypted, 16))
				.doFinal(encrypted, 16, encrypted.length - 16);
	}

	private static Cipher cipher(int mode, String seed, byte[] iv) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}
}

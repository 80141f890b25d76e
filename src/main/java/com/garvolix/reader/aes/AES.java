/*
 * Decrypts one whole encrypted block per call with a fixed AES key. A new Cipher is built each
 * time, and doFinal also strips the PKCS5 padding.
 */
package com.garvolix.reader.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密服务器下发的 epub 包。服务器把明文按 512KB 分块，每块单独以 AES/ECB/PKCS5Padding
 * 加密（每块密文 512KB+16），本类逐块解密。KEY 须与服务器（本地服务器）一致。
 */
public class AES {
	private static final byte[] KEY = "LocalEpubAesKey1".getBytes();

	public byte[] decryptByteByte(byte[] content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return cipher.doFinal(content);
	}
}

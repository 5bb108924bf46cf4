package com.galdarix.clothes.official.login;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptUtil {

	/**
	 * DES (ECB, PKCS5 padding) with a key made of the first 8 UTF-8 bytes of the given key; the result
	 * as hex.
	 */
	public static String encryptToHex(byte[] data, String key) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return StringHelper.toString(cipher.doFinal(data));
	}
}

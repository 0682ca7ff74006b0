package com.pelmetro.app.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the first 8 bytes of the key; cipher text is Base64 without line
 * breaks. Text that cannot be handled gives "".
 */
public class DesUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static byte[] run(int mode, String key, byte[] data) throws Exception {
		DESKeySpec spec = new DESKeySpec(key.getBytes(UTF8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher.doFinal(data);
	}

	public static String encrypt(String key, String text) {
		if (text == null) {
			return "";
		}
		try {
			return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, key, text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * A null or blank text (no token stored yet) gives "".
	 */
	public static String decrypt(String key, String text) {
		if (StringUtils.isBlank(text)) {
			return "";
		}
		try {
			return new String(run(Cipher.DECRYPT_MODE, key, Base64.decode(text, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

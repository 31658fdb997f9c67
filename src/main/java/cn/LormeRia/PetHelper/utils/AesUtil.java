/*
 * Encrypts and decrypts strings with AES in CBC mode using one fixed key and IV, converting
 * between UTF-8 text and Base64 ciphertext; Decrypt undoes Encrypt.
 */
package cn.LormeRia.PetHelper.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密（固定的应用密钥），密文为 Base64 文本
 * 
 */
public class AesUtil {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/** 16 字节密钥 */
	private static final byte[] KEY = "PehLfxhefSpkWrc8".getBytes();

	/** 16 字节向量 */
	private static final byte[] IV = "PetHelperAesIv01".getBytes();

	/** 加密：明文 -> Base64 密文 */
	public static String Encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new IvParameterSpec(IV));
		// PKCS5 padding always adds 1 to 16 bytes. 5 bytes of text become 16 ciphertext bytes (24
		// Base64 characters), and 16 bytes become 32 (44 characters).
		byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/** 解密：Base64 密文 -> 明文 */
	public static String Decrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
				new IvParameterSpec(IV));
		// DEFAULT decoding also accepts wrapped Base64. A wrong key or IV, or corrupted input,
		// usually makes doFinal throw.
		byte[] decrypted = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
		return new String(decrypted, "UTF-8");
	}
}

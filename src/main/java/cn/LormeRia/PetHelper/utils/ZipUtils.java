/*
 * Decodes a server payload that arrives as Base64 text wrapping gzip data, and returns the
 * unpacked content as UTF-8 text.
 */
package cn.LormeRia.PetHelper.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 解压服务器返回的数据
 * 
 */
public class ZipUtils {

	/**
	 * Base64 文本 -> gzip 解压 -> UTF-8 文本
	 */
	public static String uncompress(String str) throws IOException {
		// Invalid Base64 throws the unchecked IllegalArgumentException. Bytes that are not gzip
		// fail with an IOException when the stream is constructed.
		byte[] compressed = Base64.decode(str, Base64.DEFAULT);
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(
				compressed));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// All bytes are collected before decoding, so a multi-byte character split across two
			// 1024-byte reads is still decoded correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

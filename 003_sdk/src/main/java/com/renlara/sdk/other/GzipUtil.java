/*
 * Compresses and decompresses whole byte arrays in memory with GZIP; null input is returned as
 * null without any stream work.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 一类的压缩处理过程。
 */
public final class GzipUtil {

	/**
	 * 使用 GZIP 压缩算法压缩数据
	 */
	public static byte[] gzipCompress(byte[] data) throws IOException {
		byte[] ret = data;
		
		if (data != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(data);
			// finish writes the GZIP trailer, which must happen before toByteArray or the output
			// would be truncated.
			gos.finish();
			
			ret = baos.toByteArray();
			baos.close();
			gos.close();
		}
		
		return ret;
	}
	
	/**
	 * 使用 GZIP 压缩算法解压数据
	 */
	public static byte[] gzipDecompress(byte[] data) throws IOException {
		byte[] ret = data;
		
		if (data != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			GZIPInputStream gis = new GZIPInputStream(bais);
			byte[] buff = new byte[256]; int r;
			// Reads 256-byte chunks until -1; input that is not GZIP or is cut short throws
			// IOException.
			while ((r = gis.read(buff)) >= 0) {
				baos.write(buff, 0, r);
			}
			ret = baos.toByteArray();
			baos.close();
			gis.close();
			bais.close();
		}
		
		return ret;
	}
}

/*
 * Static helpers that gzip-compress and decompress whole byte arrays in memory; null input is
 * returned unchanged as null.
 */
package com.renlara.sdk.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class GzipUtil2 {
	public static byte[] compress(byte[] primBytes) throws IOException {
		if (primBytes == null) {
			return primBytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gunzip = new GZIPOutputStream(out);
		gunzip.write(primBytes);
		// finish flushes the remaining deflated data and writes the gzip trailer, so toByteArray
		// sees a complete stream.
		gunzip.finish();
		byte ret[] = out.toByteArray();
		out.close();
		gunzip.close();
		return ret;
	}

	public static byte[] decompress(byte[] zippedBytes) throws IOException {
		if (zippedBytes == null) {
			return zippedBytes;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(zippedBytes);
		// The constructor reads the gzip header at once, so input that is not gzip throws an
		// IOException here.
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];
		int n;
		// Copies up to 256 bytes per read until read returns -1 at the end of the stream.
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		byte ret[] = out.toByteArray();
		out.close();
		gunzip.close();
		in.close();
		return ret;
	}
}

package com.renlara.sdk.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compress(byte[] bytes) throws IOException {
        if (null != bytes) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gOut = new GZIPOutputStream(out);
            gOut.write(bytes);
            gOut.finish();
            byte[] result = out.toByteArray();
            out.close();
            gOut.close();
            return result;
        }
        return bytes;
    }

    public static byte[] decompress(byte[] bytes) throws IOException {
        if (null != bytes) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayInputStream in = new ByteArrayInputStream(bytes);
            GZIPInputStream gIn = new GZIPInputStream(in);
            byte[] buf = new byte[256];
            int len = -1;
            try {
                while ((len = gIn.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                gIn.close();
            }
            byte[] result = out.toByteArray();
            out.close();
            in.close();
            return result;
        }

        return bytes;
    }

}

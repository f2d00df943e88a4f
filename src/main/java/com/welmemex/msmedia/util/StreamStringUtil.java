/*
 * Drains a stream into memory and decodes it as UTF-8.
 */
package com.welmemex.msmedia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamStringUtil {

	/** Reads the whole stream as UTF-8 text; null if it can't be read. */
	public static String InputStream2String(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4 KB chunks until the end of the stream. The stream is left open for the
			// caller to close.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}

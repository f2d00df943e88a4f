// Stand-in for the app's backend (test source path): one HTTP request as the stand-in server sees it.
package com.dravovel.mcpp.stub;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {
	private final String method, path;
	private final Map<String, String> params = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final HttpExchange ex;

	Request(HttpExchange ex) throws Exception {
		this.ex = ex;
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getPath();
		form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		String type = header("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/") && type.contains("boundary=")) {
			String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			multipart(body, ("--" + b).getBytes(StandardCharsets.ISO_8859_1));
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	public String method() { return method; }
	public String path() { return path; }
	/** Query, url-encoded form or multipart text part (UTF-8); null if absent. */
	public String param(String name) { return params.get(name); }
	/** Multipart file part; null if absent. */
	public byte[] file(String name) { return files.get(name); }
	public String header(String name) { return ex.getRequestHeaders().getFirst(name); }
	/** The path segments after the given prefix, e.g. rest("/a/") of /a/1/2 is {"1","2"}. */
	public String[] rest(String prefix) {
		String s = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
		while (s.startsWith("/")) s = s.substring(1);
		return s.isEmpty() ? new String[0] : s.split("/");
	}

	private void form(String s) throws Exception {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private void multipart(byte[] body, byte[] delim) {
		int p = indexOf(body, delim, 0);
		while (p >= 0) {
			int start = p + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delim, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the delimiter
			byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (name != null) {
				if (fileName != null) files.put(name, data);
				else params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			p = next;
		}
	}

	private static String attr(String head, String key) {
		for (String part : head.split("[;\r\n]")) {
			part = part.trim();
			if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}
}

// Stand-in for the app's backend (test source path): one answer of the stand-in server.
package com.dravovel.mcpp.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Reply {
	private static final Gson GSON = new Gson();
	final int status;
	final byte[] body;
	final String type;
	boolean ranged;
	Body stream;

	/** A body written as it goes (chunked), e.g. a live stream. */
	public interface Body {
		void write(OutputStream out) throws IOException;
	}

	private Reply(int status, byte[] body, String type) {
		this.status = status;
		this.body = body;
		this.type = type;
	}

	/** A String as is, else a gson tree or bean. */
	public static Reply json(Object o) {
		String s = o instanceof String ? (String) o : o instanceof JsonElement ? o.toString() : GSON.toJson(o);
		return new Reply(200, s.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	public static Reply html(String s) {
		return new Reply(200, s.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
	}

	public static Reply bytes(byte[] body, String contentType) {
		return new Reply(200, body, contentType);
	}

	/** Honour a Range header on this answer (files, audio, downloads). */
	public Reply ranged() {
		ranged = true;
		return this;
	}

	public static Reply stream(String contentType, Body body) {
		Reply r = new Reply(200, new byte[0], contentType);
		r.stream = body;
		return r;
	}

	public static Reply status(int status, String text) {
		return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
	}
}

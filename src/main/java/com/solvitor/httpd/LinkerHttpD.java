/*
 * start() binds a server socket and runs an accept loop on a daemon thread; each accepted socket
 * gets a daemon worker that calls handle(). handle() parses the request line, headers and a
 * Content-Length body into an HTTPSession, asks the subclass's serve() for a Response, then writes
 * the status, headers and body before closing the socket. Any exception while parsing or serving
 * becomes a 400 reply carrying the exception text. stop() closes the server socket, which ends the
 * accept loop.
 */
package com.solvitor.httpd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A small embedded HTTP/1.1 server: one request a connection, each connection on its own thread.
 * Subclasses answer requests in serve(HTTPSession).
 */
public abstract class LinkerHttpD {

	public enum Method { GET, PUT, POST, DELETE, HEAD, OPTIONS }

	/**
	 * A reply to write. A length of -1 means unknown: no Content-Length header is sent, and the
	 * body is copied until its stream ends.
	 */
	public static class Response {
		public enum Status {
			OK(200, "OK"), PARTIAL_CONTENT(206, "Partial Content"), BAD_REQUEST(400, "Bad Request"),
			FORBIDDEN(403, "Forbidden"), NOT_FOUND(404, "Not Found"), RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
			INTERNAL_ERROR(500, "Internal Server Error");
			final int code;
			final String text;
			Status(int code, String text) {
				this.code = code;
				this.text = text;
			}
		}

		Status status;
		String mimeType;
		InputStream data;
		long length = -1;
		Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(Status status, String mimeType, InputStream data) {
			this.status = status;
			this.mimeType = mimeType;
			this.data = data;
		}

		/**
		 * Encodes txt as UTF-8 and sets length to the byte count, so "é" gives length 2. A null
		 * txt leaves data null and length 0, which sends "Content-Length: 0" with no body.
		 */
		public Response(Status status, String mimeType, String txt) {
			this(status, mimeType, (InputStream) null);
			if (txt != null) {
				try {
					byte[] b = txt.getBytes("UTF-8");
					data = new ByteArrayInputStream(b);
					length = b.length;
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always present
				}
			} else
				length = 0;
		}

		/**
		 * Headers are written after Content-Type in insertion order; putting the same name twice
		 * keeps its first position and its last value.
		 */
		public void addHeader(String name, String value) {
			headers.put(name, value);
		}
	}

	public static class HTTPSession {
		Method method;
		String uri;
		/**
		 * A repeated request header keeps only its last value.
		 */
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String body = "";

		public Method getMethod() {
			return method;
		}

		/** The path, without the query. */
		public String getUri() {
			return uri;
		}

		/** Header names are matched ignoring case. */
		public Map<String, String> getHeaders() {
			return headers;
		}

		/** The request body, one char a byte (ISO-8859-1). */
		public String getBody() {
			return body;
		}
	}

	private final String hostname;
	private int port;
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public LinkerHttpD(String host, int port) {
		this.hostname = host;
		this.port = port;
	}

	public abstract Response serve(HTTPSession session);

	/**
	 * Binds to hostname, or to all local addresses when it is null. A port of 0 lets the system
	 * choose, and the chosen port is stored so getPort() reports the real one.
	 */
	public void start() throws IOException {
		serverSocket = new ServerSocket();
		// This must be set before bind to take effect; it lets a restart rebind a port whose old
		// connections are still closing.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(hostname != null ? new InetSocketAddress(hostname, port) : new InetSocketAddress(port));
		port = serverSocket.getLocalPort();
		// The loop keeps its own reference, so a later start() that replaces serverSocket doesn't
		// change which socket this thread watches.
		final ServerSocket ss = serverSocket;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					// Any IOException from accept is swallowed and isClosed is checked again, so
					// only closing the socket ends the loop.
					try {
						final Socket s = ss.accept();
						if (ss.isClosed()) {
							// accepted while stop() was closing: not served
							s.close();
							break;
						}
						Thread w = new Thread(new Runnable() {
							public void run() {
								handle(s);
							}
						});
						w.setDaemon(true);
						w.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "LinkerHttpD:" + port);
		t.setDaemon(true);
		t.start();
		acceptThread = t;
	}

	/**
	 * Closing the socket makes a blocked accept() throw, which lets the loop end. The join waits
	 * at most one second, an interrupt during the wait is set again on the current thread, and
	 * workers still serving are not waited for.
	 */
	public void stop() {
		try {
			if (serverSocket != null)
				serverSocket.close();
			// the socket is only closed for good once the accept thread has returned
			if (acceptThread != null)
				acceptThread.join(1000);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getPort() {
		return port;
	}

	public String getHostname() {
		return hostname;
	}

	/**
	 * Reads bytes up to LF, drops every CR, and turns each byte into one char. It returns null
	 * only when the stream ends before the line's first byte; a last line with no LF is still
	 * returned.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	private void handle(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String line = readLine(in);
			if (line == null)
				return;
			// The request line is split on single spaces: "GET /a%20b.mp3?x=1 HTTP/1.1" gives
			// method GET and uri "/a b.mp3". URLDecoder also turns '+' into a space, and a missing
			// part throws, which is answered with 400.
			String[] parts = line.split(" ");
			HTTPSession session = new HTTPSession();
			Response r;
			try {
				// An unknown method name makes valueOf throw, which ends as a 400 reply.
				session.method = Method.valueOf(parts[0].toUpperCase());
				int q = parts[1].indexOf('?');
				session.uri = java.net.URLDecoder.decode(q < 0 ? parts[1] : parts[1].substring(0, q), "UTF-8");
				// Headers end at the first empty line or at the end of the stream; a line whose
				// ':' is missing or comes first is ignored.
				while ((line = readLine(in)) != null && line.length() > 0) {
					int i = line.indexOf(':');
					if (i > 0)
						session.headers.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
				// The body is read only when Content-Length is present. Reading stops early if the
				// stream ends, and only the n bytes received are kept; a non-numeric or negative
				// length throws and gives 400.
				String len = session.headers.get("Content-Length");
				if (len != null) {
					byte[] b = new byte[Integer.parseInt(len)];
					int n = 0, k;
					while (n < b.length && (k = in.read(b, n, b.length - n)) > 0)
						n += k;
					session.body = new String(b, 0, n, "ISO-8859-1");
				}
				r = serve(session);
			} catch (Exception e) {
				// Exceptions thrown by serve() land here too, so a failing subclass answers 400,
				// not 500.
				r = new Response(Response.Status.BAD_REQUEST, "text/plain", e.toString());
			}
			OutputStream out = socket.getOutputStream();
			// The header block is encoded as ISO-8859-1. "Connection: close" matches the
			// one-request-per-socket handling, since the socket is closed in finally.
			StringBuilder h = new StringBuilder("HTTP/1.1 " + r.status.code + " " + r.status.text + "\r\n");
			if (r.mimeType != null)
				h.append("Content-Type: ").append(r.mimeType).append("\r\n");
			for (Map.Entry<String, String> e : r.headers.entrySet())
				h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
			if (r.length >= 0)
				h.append("Content-Length: ").append(r.length).append("\r\n");
			h.append("Connection: close\r\n\r\n");
			out.write(h.toString().getBytes("ISO-8859-1"));
			// The data stream is closed in finally, even for HEAD or when a write to the peer
			// fails.
			if (r.data != null) {
				try {
					// For HEAD the headers, including Content-Length, are sent, but no body bytes
					// are.
					if (session.method != Method.HEAD) {
						byte[] buf = new byte[8192];
						// Copies at most length bytes in 8 KB chunks: length 10000 reads 8192 and
						// then 1808. An unknown length copies to the end of the stream, and a
						// shorter stream just ends the copy early.
						long left = r.length < 0 ? Long.MAX_VALUE : r.length;
						int k;
						while (left > 0 && (k = r.data.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
							out.write(buf, 0, k);
							left -= k;
						}
					}
				} finally {
					r.data.close();
				}
			}
			out.flush();
		} catch (IOException e) {
			// the peer went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}

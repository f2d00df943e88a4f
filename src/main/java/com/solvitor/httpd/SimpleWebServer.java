/*
 * Maps the decoded request path to a file under rootDir and answers with a FileInputStream. The
 * stream's start, length and headers come from an optional single byte range. Method, path, type
 * and range checks run in order, and each can return a plain-text error early; LinkerHttpD closes
 * the opened stream after writing the body.
 */
package com.solvitor.httpd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Serves the files under a root folder by GET or HEAD at http://host:port/relative/path, with
 * byte ranges. Folders are not listed.
 */
public class SimpleWebServer extends LinkerHttpD {
	private final File rootDir;
	private final boolean quiet;

	public SimpleWebServer(String host, int port, File rootDir, boolean quiet) {
		super(host, port);
		this.rootDir = rootDir;
		this.quiet = quiet;
	}

	public void enableDirListing(boolean enable) {
		// folders are never listed; the one caller turns listing off
	}

	public String getRootDir() {
		return rootDir.getAbsolutePath();
	}

	public String getRootUrl() {
		return "http://" + getHostname() + ":" + getPort() + "/";
	}

	@Override
	public Response serve(HTTPSession session) {
		if (!quiet)
			System.out.println(session.getMethod() + " '" + session.getUri() + "'");
		if (session.getMethod() != Method.GET && session.getMethod() != Method.HEAD)
			return new Response(Response.Status.BAD_REQUEST, "text/plain", "GET or HEAD only");
		if (session.getUri().contains(".."))
			return new Response(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
		File f = new File(rootDir, session.getUri());
		if (f.isDirectory()) {
			return new Response(Response.Status.FORBIDDEN, "text/plain", "No directory listing");
		}
		if (!f.isFile())
			return new Response(Response.Status.NOT_FOUND, "text/plain", "Not Found");
		// Without a range the whole file is sent: start 0 and end size-1 give a length of size,
		// and an empty file gives end -1 and length 0.
		long size = f.length(), start = 0, end = size - 1;
		String range = session.getHeaders().get("Range");
		boolean partial = range != null && range.startsWith("bytes=");
		try {
			if (partial) {
				// Only one range is handled. "bytes=100-199" sends bytes 100 to 199 (length 100),
				// "bytes=100-" runs to the end, and "bytes=-50" on a 1000-byte file starts at 950.
				// An end past the file is cut to size-1; a start below 0 or past end gives 416,
				// and a bad number gives 400.
				String[] r = range.substring(6).split("-", 2);
				if (r[0].length() > 0) {
					start = Long.parseLong(r[0].trim());
					if (r[1].trim().length() > 0)
						end = Math.min(end, Long.parseLong(r[1].trim()));
				} else
					start = size - Long.parseLong(r[1].trim());
				if (start < 0 || start > end)
					return new Response(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
			}
			InputStream in = new FileInputStream(f);
			// skip puts the stream at start, and the writer stops after length bytes, so the
			// range's end is kept without cutting the stream.
			in.skip(start);
			// The type is guessed from the file name only, falling back to
			// application/octet-stream.
			String mime = URLConnection.guessContentTypeFromName(f.getName());
			Response res = new Response(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
					mime == null ? "application/octet-stream" : mime, in);
			res.length = end - start + 1;
			res.addHeader("Accept-Ranges", "bytes");
			if (partial)
				res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + size);
			return res;
		} catch (NumberFormatException e) {
			return new Response(Response.Status.BAD_REQUEST, "text/plain", "Bad Range");
		} catch (IOException e) {
			return new Response(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
		}
	}
}

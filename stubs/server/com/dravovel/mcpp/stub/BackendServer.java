// Stand-in for the app's backend (test source path): one small HTTP server on com.sun.net.httpserver
// that answers the app's endpoints from its data file (stubs/server/data/) and the state it keeps,
// and serves the small files under stubs/server/files/ with Content-Length and Range.
package com.dravovel.mcpp.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class BackendServer {
	public interface Endpoint {
		Reply serve(Request r) throws Exception;
	}

	public static final File ROOT = new File("stubs/server");
	private static final String OWNER = "com.dravovel.mcpp.stub.BackendServer.owner";
	private static BackendServer instance;
	private final Runnable stopper = () -> stop();

	private final HttpServer http;
	private final String base;
	private final JsonObject data;
	private final Map<String, Endpoint> routes = new TreeMap<>();
	private final Subscriptions subscriptions = new Subscriptions(this);
	private final List<byte[]> uploads = new ArrayList<>();
	ContentApi content;
	LiveApi live;
	/** token -> uid; by default decoded as MsmediaApplication.getToken lays it out (uid at even positions, ',' padding). Part 2 may replace it. */
	public volatile Function<String, String> uidOf = BackendServer::decodeUid;
	/** uid -> display name and head picture URL for comments; part 2 may replace them with its users' data. */
	public volatile Function<String, String> nameOf = uid -> "听友" + uid;
	public volatile Function<String, String> headOf = uid -> base() + "/files/head.png";

	/** Starts the server once on the host and port of service.url in src/main/assets/config.properties. */
	public static synchronized BackendServer start() {
		// One JVM may load this class in several class loaders (one per Robolectric sandbox): the
		// port belongs to the last one started; an earlier one is stopped, and started afresh when
		// its loader asks again.
		Properties sys = System.getProperties();
		synchronized (sys) {
			if (instance != null && sys.get(OWNER) == instance.stopper) return instance;
			if (sys.get(OWNER) instanceof Runnable) ((Runnable) sys.get(OWNER)).run();
			instance = null;
			BackendServer s = create();
			sys.put(OWNER, s.stopper);
			return instance = s;
		}
	}

	private static BackendServer create() {
		try {
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream("src/main/assets/config.properties")) {
				p.load(in);
			}
			URL u = new URL(p.getProperty("service.url"));
			BackendServer s = new BackendServer(u.getHost(), u.getPort() < 0 ? 80 : u.getPort());
			ContentApi.register(s);
			try {
				Class.forName("com.dravovel.mcpp.stub.AccountApi").getMethod("register", BackendServer.class).invoke(null, s);
			} catch (ClassNotFoundException e) {
				// part 2 not there (yet)
			}
			// started from a daemon thread, so its dispatcher thread is a daemon too and never keeps the JVM alive
			Thread t = new Thread(s.http::start);
			t.setDaemon(true);
			t.start();
			t.join();
			return s;
		} catch (Exception e) {
			throw new RuntimeException("backend stand-in failed to start", e);
		}
	}

	private BackendServer(String host, int port) throws Exception {
		base = "http://" + host + ":" + port;
		String json = new String(Files.readAllBytes(new File(ROOT, "data/backend.json").toPath()), StandardCharsets.UTF_8);
		data = JsonParser.parseString(json.replace("${base}", base)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress(host, port), 50);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::exchange);
		handle("/files/", r -> file(r));
		handle("/upload/", r -> {
			byte[] b = upload(r.path());
			String type = r.path().endsWith(".jpg") ? "image/jpeg" : r.path().endsWith(".amr") ? "audio/amr" : "application/octet-stream";
			return b == null ? Reply.status(404, "no upload") : Reply.bytes(b, type).ranged();
		});

	}

	private void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** Base address, e.g. "http://127.0.0.1:18080". */
	public String base() {
		return base;
	}

	/** The data file, with ${base} filled in. */
	public JsonObject data() {
		return data;
	}

	/** On-demand state: favourites, comments, votes, purchases, coins, sign-ups, downloads. */
	public ContentApi content() {
		return content;
	}

	/** Live state: live comments, uploads, poll votes, activity sign-ups, applications. */
	public LiveApi live() {
		return live;
	}

	/** Keeps an uploaded file and returns the URL it is served at (/upload/N.ext). */
	public String keep(byte[] body, String ext) {
		synchronized (uploads) {
			uploads.add(body);
			return base + "/upload/" + (uploads.size() - 1) + "." + ext;
		}
	}

	/** An uploaded file by the URL keep() gave, or null. */
	public byte[] upload(String url) {
		String n = url.substring(url.lastIndexOf('/') + 1).replaceAll("\\..*", "");
		synchronized (uploads) {
			int i = n.matches("\\d+") ? Integer.parseInt(n) : -1;
			return i >= 0 && i < uploads.size() ? uploads.get(i) : null;
		}
	}

	public Subscriptions subscriptions() {
		return subscriptions;
	}

	/** The user behind a request: its token (form or query) through uidOf; "-1" when logged out. */
	public String uid(Request r) {
		String t = r.param("token");
		String uid = t == null || t.isEmpty() ? null : uidOf.apply(t);
		return uid == null || uid.isEmpty() ? "-1" : uid;
	}

	public static String decodeUid(String token) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < token.length(); i += 2)
			if (token.charAt(i) != ',') b.append(token.charAt(i));
		return b.toString();
	}

	/** A channel of the data file by id, or null. */
	public JsonObject channel(String id) {
		return find("channels", "channelID", id);
	}

	/** A segment of the data file by id, or null. */
	public JsonObject segment(String id) {
		return find("segments", "segmentID", id);
	}

	/** Items of a data-file array whose key equals value (all items when key is null). */
	public List<JsonObject> all(String array, String key, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(array)) {
			JsonObject o = e.getAsJsonObject();
			if (key == null || value != null && o.has(key) && value.equals(o.get(key).getAsString())) l.add(o);
		}
		return l;
	}

	private JsonObject find(String array, String key, String value) {
		List<JsonObject> l = all(array, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The icon URL of a channel: by kind, from stubs/server/files/. */
	public String icon(JsonObject c) {
		String type = c.has("type") ? c.get("type").getAsString() : "lm";
		return base + "/files/" + ("pd".equals(type) ? "live" : "fd".equals(type) ? "fd" : "lm") + ".png";
	}

	/** Registers a route; the longest matching prefix wins. */
	public synchronized void handle(String pathPrefix, Endpoint e) {
		routes.put(pathPrefix, e);
	}

	private synchronized Endpoint route(String path) {
		String best = null;
		for (String k : routes.keySet())
			if (path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
		return best == null ? null : routes.get(best);
	}

	private void exchange(HttpExchange ex) {
		try {
			Request r = new Request(ex);
			Endpoint e = route(r.path());
			Reply reply = e == null ? Reply.status(404, "not found: " + r.path()) : e.serve(r);
			send(ex, reply);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, Reply.status(500, String.valueOf(t)));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, Reply reply) throws Exception {
		byte[] body = reply.body;
		int status = reply.status;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (reply.ranged && range != null && range.startsWith("bytes=") && status == 200) {
			String[] ab = range.substring(6).split(",")[0].split("-", -1);
			long len = body.length, from, to;
			if (ab[0].isEmpty()) {
				from = Math.max(0, len - Long.parseLong(ab[1]));
				to = len - 1;
			} else {
				from = Long.parseLong(ab[0]);
				to = ab.length > 1 && !ab[1].isEmpty() ? Math.min(len - 1, Long.parseLong(ab[1])) : len - 1;
			}
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			byte[] part = new byte[(int) (to - from + 1)];
			System.arraycopy(body, (int) from, part, 0, part.length);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			body = part;
			status = 206;
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.stream != null) {
			ex.sendResponseHeaders(status, 0);
			try (OutputStream out = ex.getResponseBody()) {
				reply.stream.write(out);
			} catch (IOException e) {
				// the listener went away
			}
			return;
		}
		if (reply.ranged) ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** GET /files/name: a small file from stubs/server/files/. */
	private Reply file(Request r) throws Exception {
		String name = r.path().substring("/files/".length());
		File f = new File(ROOT, "files/" + name);
		if (name.contains("..") || !f.isFile()) return Reply.status(404, "no file " + name);
		byte[] b = Files.readAllBytes(f.toPath());
		String type = Files.probeContentType(f.toPath());
		if (name.endsWith(".lrc") || name.endsWith(".txt")) type = "text/plain; charset=UTF-8";
		else if (name.endsWith(".html")) type = "text/html; charset=UTF-8";
		else if (name.endsWith(".mp3")) type = "audio/mpeg";
		else if (name.endsWith(".png")) type = "image/png";
		return Reply.bytes(b, type == null ? "application/octet-stream" : type).ranged();
	}
}

/*
 * Stand-in for a "wifi music box" speaker (the LPlay device the app drives through
 * com.solvitor.lplay / com.solvitor.airplay), a device these machines lack. It keeps the speaker's
 * state, answers the speaker's HTTP command protocol from that state (replies are "Key: value"
 * lines), pushes POST /event plists to the phone's NotificationServer after each change, and is
 * announced as _lplay._tcp.local. over mDNS on 127.0.0.1.
 */
package com.dravovel.mcpp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.NetworkTopologyDiscovery;
import javax.jmdns.ServiceInfo;

public class SpeakerStandIn implements HttpHandler {
	public static final String TYPE = "_lplay._tcp.local.";
	static final double DURATION = 180;

	// state
	public volatile String name;
	public final String deviceId;
	public volatile int volume = 50;
	public volatile boolean muted;
	public volatile String state = "stopped";
	public volatile String currUrl, currPlayList;
	public volatile double rate = 0, duration = 0;
	private double position = 0;
	private long since = System.currentTimeMillis();
	public volatile String playmode = "normal", playeffect = "normal";
	public final List<String> playlist = Collections.synchronizedList(new ArrayList<String>());
	public volatile int current = -1;
	public volatile String wifiMode = "AP", ssid, encryption, key;
	public volatile int keyIndex = -1;
	public volatile boolean connected;
	/** session id -> host:port of the phone's NotificationServer */
	public final Map<String, String> subscribers = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** "METHOD /path" of every request, in order */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** every push: "host:port status" */
	public final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());

	/** guards the HTTP server and the announcement; state has the monitor of this */
	private final Object life = new Object();
	private HttpServer server;
	/** one mDNS responder for every stand-in of this JVM: a new one takes seconds to announce its host */
	private static JmDNS jmdns;
	private ServiceInfo info;

	public SpeakerStandIn(String name, String deviceId) {
		this.name = name;
		this.deviceId = deviceId;
	}

	/**
	 * Host set-up: lets the app's JmmDNS use the loopback interface (jmdns skips loopback by
	 * default). Call once, before the app's first LPlayService.startService().
	 */
	public static void discoverOnLoopback() {
		NetworkTopologyDiscovery.Factory.setClassDelegate(new NetworkTopologyDiscovery.Factory.ClassDelegate() {
			public NetworkTopologyDiscovery newNetworkTopologyDiscovery() {
				return new NetworkTopologyDiscovery() {
					public InetAddress[] getInetAddresses() {
						return new InetAddress[] { InetAddress.getLoopbackAddress() };
					}
					public boolean useInetAddress(java.net.NetworkInterface n, InetAddress a) {
						return true;
					}
					public void lockInetAddress(InetAddress a) {
					}
					public void unlockInetAddress(InetAddress a) {
					}
				};
			}
		});
	}

	/** Starts the HTTP server on 127.0.0.1 and announces it over mDNS. */
	public SpeakerStandIn start() throws IOException {
		synchronized (life) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", this);
			server.start();
			announce();
		}
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void announce() throws IOException {
		synchronized (life) {
			if (jmdns == null)
				jmdns = JmDNS.create(InetAddress.getLoopbackAddress(), "musicbox");
			Map<String, String> txt = new HashMap<String, String>();
			txt.put("deviceid", deviceId);
			txt.put("features", "0x7");
			txt.put("srcvers", "1.0");
			txt.put("model", "Box1,1");
			txt.put("protovers", "1.0");
			info = ServiceInfo.create(TYPE, name, getPort(), 0, 0, txt);
			jmdns.registerService(info);
		}
	}

	/** The speaker leaves the network: its mDNS record goes (goodbye); the HTTP server stays. */
	public void withdraw() {
		synchronized (life) {
			if (jmdns != null && info != null)
				jmdns.unregisterService(info);
			info = null;
		}
	}

	public void stop() {
		synchronized (life) {
			withdraw();
			if (server != null)
				server.stop(0);
			server = null;
		}
	}

	public synchronized double position() {
		double p = position;
		if ("playing".equals(state))
			p += rate * (System.currentTimeMillis() - since) / 1000.0;
		return duration > 0 ? Math.min(p, duration) : p;
	}

	private void setPosition(double p) {
		position = p;
		since = System.currentTimeMillis();
	}

	private void play(String url) {
		setPosition(0);
		currUrl = url;
		state = "playing";
		rate = 1;
		// Every URL gets the same fixed 180-second duration, and nothing is fetched or decoded, so
		// the position only advances with the wall clock. A real speaker would report the length
		// of the media it actually loads.
		duration = DURATION;
	}

	private void setState(String s) {
		setPosition(position());
		state = s;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		requests.add(method + " " + path);
		String sid = ex.getRequestHeaders().getFirst("X-Linker-Session-ID");
		String nport = ex.getRequestHeaders().getFirst("X-Linker-Notification-Port");
		if (sid != null && nport != null)
			subscribers.put(sid, ex.getRemoteAddress().getAddress().getHostAddress() + ":" + nport);

		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		for (String line : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("\r?\n")) {
			int i = line.indexOf(':');
			if (i > 0)
				p.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
		}

		boolean post = "POST".equals(method);
		StringBuilder reply = new StringBuilder();
		String contentType = "text/parameters";
		int code = 200;
		synchronized (this) {
			if (path.equals("/play") && post) {
				play(p.get("Content-Location"));
				currPlayList = null;
			} else if (path.equals("/stop") && post) {
				setState("stopped");
				setPosition(0);
			} else if (path.equals("/pause") && post) {
				setState("paused_playback");
			} else if (path.equals("/playpause") && post) {
				setState("playing".equals(state) ? "paused_playback" : "playing");
			} else if (path.equals("/rate") && post) {
				setPosition(position());
				rate = Double.parseDouble(p.get("value"));
			} else if ((path.equals("/scrub") || path.equals("/")) && post) {
				double pos = Double.parseDouble(p.get("position"));
				setPosition(pos >= 0 ? pos : Double.parseDouble(p.get("percentage")) * duration);
			} else if (path.equals("/scrub") || path.equals("/")) {
				double pos = position();
				kv(reply, "duration", duration).kv(reply, "position", pos).kv(reply, "percentage", duration > 0 ? pos / duration : 0);
			} else if (path.equals("/volume") && post) {
				volume = Integer.parseInt(p.get("volume"));
			} else if (path.equals("/volume")) {
				kv(reply, "volume", volume);
			} else if (path.equals("/mute") && post) {
				muted = Boolean.parseBoolean(p.get("flag"));
			} else if (path.equals("/mute")) {
				kv(reply, "mute", muted);
			} else if (path.equals("/server-info") && post) {
				name = p.get("DeviceName");
			} else if (path.equals("/server-info")) {
				kv(reply, "deviceid", deviceId).kv(reply, "DeviceName", name).kv(reply, "features", "0x7")
						.kv(reply, "srcvers", "1.0").kv(reply, "model", "Box1,1").kv(reply, "protovers", "1.0");
			} else if (path.equals("/playback-info")) {
				double pos = position();
				kv(reply, "duration", duration).kv(reply, "position", pos).kv(reply, "percentage", duration > 0 ? pos / duration : 0)
						.kv(reply, "rate", rate).kv(reply, "volume", volume).kv(reply, "maxVolume", 100).kv(reply, "minVolume", 0)
						.kv(reply, "playingList", currPlayList != null || current >= 0).kv(reply, "readyToPlay", currUrl != null)
						.kv(reply, "playbackBufferEmpty", false).kv(reply, "playbackBufferFull", currUrl != null)
						.kv(reply, "playbackLikelyToKeepUp", currUrl != null).kv(reply, "playmode", "{mode: " + playmode + "}")
						.kv(reply, "playeffect", playeffect).kv(reply, "state", state);
				if (currUrl != null)
					kv(reply, "currUrl", currUrl);
				if (currPlayList != null)
					kv(reply, "currPlayList", currPlayList);
			} else if (path.equals("/wifictrl") && post) {
				ssid = p.get("SSID");
				encryption = p.get("EncryptionMode");
				key = p.get("Key");
				keyIndex = Integer.parseInt(p.get("KeyIndex"));
				// Any SSID and key are accepted and reported as connected at once, without joining
				// a network. A real device would only report connected after it joined, so a wrong
				// key never fails here.
				wifiMode = "Client";
				connected = true;
			} else if (path.equals("/wifictrl")) {
				kv(reply, "Mode", wifiMode).kv(reply, "SSID", ssid).kv(reply, "EncryptionMode", encryption)
						.kv(reply, "Connected", connected).kv(reply, "KeyIndex", keyIndex);
			} else if (path.equals("/chkupgrade") && post) {
				// always up to date
			} else if (path.equals("/playeffect") && post) {
				if (p.get("mode") != null)
					playeffect = p.get("mode");
			} else if (path.equals("/playlist")) {
				code = playlist(p.get("Command"), p, reply);
				if (reply.length() > 0)
					contentType = "text/xml";
			} else
				code = 404;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(out);
		}
		ex.close();
		if (post && code == 200)
			push();
	}

	private int playlist(String command, Map<String, String> p, StringBuilder reply) {
		if ("get-list".equals(command)) {
			reply.append("<plist version=\"1.0\"><array>");
			synchronized (playlist) {
				for (String u : playlist)
					reply.append("<string>").append(u.replace("&", "&amp;").replace("<", "&lt;")).append("</string>");
			}
			reply.append("</array></plist>");
		} else if ("add-url".equals(command)) {
			String pos = p.get("position");
			if (pos != null && Integer.parseInt(pos) <= playlist.size())
				playlist.add(Integer.parseInt(pos), p.get("Content-Location"));
			else
				playlist.add(p.get("Content-Location"));
		} else if ("remove-url".equals(command)) {
			playlist.remove(p.get("Content-Location"));
		} else if ("clear".equals(command)) {
			playlist.clear();
			current = -1;
		} else if ("play-playlist-url".equals(command)) {
			play(p.get("Content-Location"));
			currPlayList = currUrl;
		} else if ("playat".equals(command)) {
			return playAt(Integer.parseInt(p.get("Index")));
		} else if ("nextitem".equals(command) || "previtem".equals(command)) {
			int n = playlist.size();
			if (n == 0)
				return 404;
			if ("random".equals(playmode))
				return playAt(new Random().nextInt(n));
			int next = current + ("nextitem".equals(command) ? 1 : -1);
			if (next >= n || next < 0) {
				if (!"repeat".equals(playmode)) {
					setState("stopped");
					return 200;
				}
				next = (next + n) % n;
			}
			return playAt(next);
		} else if ("repeat".equals(command) || "repeat-single".equals(command) || "random".equals(command)
				|| "normal".equals(command)) {
			playmode = command;
		} else
			return 404;
		return 200;
	}

	private int playAt(int index) {
		if (index < 0 || index >= playlist.size())
			return 404;
		current = index;
		play(playlist.get(index));
		return 200;
	}

	private SpeakerStandIn kv(StringBuilder sb, String k, Object v) {
		if (v != null)
			sb.append(k).append(": ").append(v).append('\n');
		return this;
	}

	/** POST /event with the playback plist to every phone that sent a notification port. */
	private void push() {
		String plist;
		synchronized (this) {
			plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
					+ "<key>category</key><string>video</string>"
					+ "<key>state</key><string>" + state + "</string>"
					+ "<key>volume</key><real>" + volume + "</real>"
					+ "<key>maxVolume</key><real>100</real><key>minVolume</key><real>0</real>"
					+ "<key>duration</key><real>" + duration + "</real>"
					+ "<key>position</key><real>" + position() + "</real>"
					+ "<key>rate</key><real>" + rate + "</real>"
					+ "<key>readyToPlay</key>" + (currUrl != null ? "<true/>" : "<false/>")
					+ "<key>muted</key>" + (muted ? "<true/>" : "<false/>")
					+ "</dict></plist>";
		}
		Map<String, String> subs;
		synchronized (subscribers) {
			subs = new LinkedHashMap<String, String>(subscribers);
		}
		for (Map.Entry<String, String> e : subs.entrySet()) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + e.getValue() + "/event").openConnection();
				c.setConnectTimeout(1000);
				c.setReadTimeout(2000);
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("X-Linker-Session-ID", e.getKey());
				c.setRequestProperty("Content-Type", "text/x-apple-plist+xml");
				c.getOutputStream().write(plist.getBytes(StandardCharsets.UTF_8));
				pushes.add(e.getValue() + " " + c.getResponseCode());
				c.disconnect();
			} catch (IOException io) {
				// that phone is gone; forget it
				subscribers.remove(e.getKey());
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0)
			bo.write(b, 0, n);
		return bo.toByteArray();
	}
}

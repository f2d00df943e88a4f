// Stand-in for the app's backend (test source path): live channels, their schedules and current
// programmes, the live stream, pushed notices/intros/polls, live comments and uploads (the
// interaction server), poll votes and activity sign-ups.
package com.dravovel.mcpp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.InterruptedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LiveApi {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private final BackendServer s;
	private final Map<String, Map<String, Integer>> tallies = new HashMap<>(); // poll id -> option -> votes
	private final Set<String> voted = new HashSet<>(); // uid|poll id
	private final List<Map<String, String>> applications = new ArrayList<>();

	LiveApi(BackendServer s) {
		this.s = s;
		List<JsonObject> polls = new ArrayList<>(s.all("live", "type", "3"));
		for (JsonObject a : s.all("activities", "type", "4"))
			if (a.has("options")) polls.add(a);
		for (JsonObject p : polls) {
			Map<String, Integer> t = new LinkedHashMap<>();
			for (JsonElement o : p.getAsJsonArray("options")) t.put(o.getAsString(), 0);
			tallies.put(p.get("id").getAsString(), t);
		}
	}

	static void register(BackendServer s) {
		LiveApi a = new LiveApi(s);
		s.live = a;
		s.handle("/channel/view/", a::view);
		s.handle("/channel/viewcur/", a::viewcur);
		s.handle("/live/", a::stream);
		s.handle("/mutual/interact/", a::comments);
		s.handle("/comment/livelist/", r -> ContentApi.ok(a.array(s.content().comments(last(r)))));
		s.handle("/mutual/information/", a::information);
		s.handle("/mutual/activity/", a::activities);
		s.handle("/business/live/activities/", a::activities);
		s.handle("/business/live/activity/detail/", a::detail);
		s.handle("/inc/srv/que/W/", a::send);
		s.handle("/inc/srv/que/P/", a::send);
		s.handle("/inc/srv/que/M/", a::send);
		s.handle("/inc/srv/que/vote", a::vote);
		s.handle("/apply/insert", a::apply);
	}

	// ---- accessors for tests ----
	/** Live comments of a programme, newest first. */
	public List<JsonObject> comments(String programID) { return s.content().comments(programID); }
	public synchronized Map<String, Integer> tally(String pollID) { return new LinkedHashMap<>(tallies.get(pollID)); }
	public synchronized List<Map<String, String>> applications() { return new ArrayList<>(applications); }
	/** The id of a channel's current programme ("<channelID>-<n>"), or null. */
	public String currentProgram(String channelID) {
		List<JsonObject> l = schedule(s.channel(channelID), true);
		return l.isEmpty() ? null : l.get(l.size() - 1).get("segid").getAsString();
	}

	private static String last(Request r) {
		return r.path().substring(r.path().lastIndexOf('/') + 1);
	}

	private JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	/** The schedule as c_seglist entries; upToNow keeps those that started by now (the last is current). */
	private List<JsonObject> schedule(JsonObject c, boolean upToNow) {
		List<JsonObject> l = new ArrayList<>();
		if (c == null || !c.has("schedule")) return l;
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		int i = 0;
		for (JsonElement e : c.getAsJsonArray("schedule")) {
			JsonArray p = e.getAsJsonArray();
			String start = p.get(0).getAsString(), end = p.get(1).getAsString();
			i++;
			if (upToNow && start.compareTo(now) > 0) break;
			JsonObject o = new JsonObject();
			o.addProperty("segid", c.get("channelID").getAsString() + "-" + i);
			o.addProperty("starttime", start);
			o.addProperty("endtime", end);
			o.addProperty("segname", p.get(2).getAsString());
			o.addProperty("intro", "/files/intro/program.html");
			o.addProperty("icon", s.icon(c));
			l.add(o);
		}
		if (upToNow && !l.isEmpty() && l.get(l.size() - 1).get("endtime").getAsString().compareTo(now) <= 0) l.clear();
		return l;
	}

	private JsonObject live(Request r) {
		JsonObject c = s.channel(last(r));
		return c != null && "pd".equals(Subscriptions.str(c, "type")) ? c : null;
	}

	/** /channel/view/{cid}: the live channel (LiveJsonBean). */
	private Reply view(Request r) {
		JsonObject c = live(r);
		if (c == null) return ContentApi.ret(0, "频道不存在");
		JsonObject o = new JsonObject();
		String id = c.get("channelID").getAsString();
		o.addProperty("channelID", id);
		o.addProperty("remoteURL", s.base());
		o.addProperty("intro", "/files/intro/channel.html");
		o.addProperty("c_icon", s.icon(c));
		o.addProperty("pdtype", Subscriptions.str(c, "pdtype"));
		o.addProperty("c_addr", s.base() + "/live/" + id + ".aac");
		o.addProperty("c_addr_b", s.base() + "/live/" + id + ".aac");
		o.addProperty("systemtime", new SimpleDateFormat(TIME).format(new Date()));
		o.add("c_seglist", array(schedule(c, false)));
		o.add("playbills", o.get("c_seglist")); // the same schedule under ChannelInfo's field name (gson LiveJsonBean)
		return ContentApi.ok(o);
	}

	/** /channel/viewcur/{cid}: the programmes so far; the last is the current one. */
	private Reply viewcur(Request r) {
		JsonObject c = live(r);
		if (c == null) return ContentApi.ret(0, "频道不存在");
		JsonObject o = new JsonObject();
		o.addProperty("c_icon", s.icon(c));
		JsonArray l = new JsonArray();
		for (JsonObject p : schedule(c, true)) {
			JsonObject e = new JsonObject();
			e.addProperty("segname", p.get("segname").getAsString());
			e.addProperty("segid", p.get("segid").getAsString());
			l.add(e);
		}
		o.add("c_seglist", l);
		return ContentApi.ok(o);
	}

	/** /live/{cid}.aac: an AAC (ADTS, silent) stream, ten frames a second, until the client leaves or 10 minutes pass. */
	private Reply stream(Request r) {
		JsonObject c = s.channel(last(r).replace(".aac", ""));
		if (c == null || !"pd".equals(Subscriptions.str(c, "type"))) return Reply.status(404, "no stream");
		byte[] payload = {0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c};
		int len = 7 + payload.length;
		byte[] frame = {(byte) 0xff, (byte) 0xf1, 0x50, (byte) (0x40 | (len >> 11)), (byte) (len >> 3), (byte) (((len & 7) << 5) | 0x1f), (byte) 0xfc,
				payload[0], payload[1], payload[2], payload[3], payload[4], payload[5]};
		return Reply.stream("audio/aac", out -> {
			long end = System.currentTimeMillis() + 600000;
			try {
				while (System.currentTimeMillis() < end) {
					out.write(frame);
					out.flush();
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
		});
	}

	private static long ms(String t) {
		try {
			return t == null ? -1 : new SimpleDateFormat(TIME).parse(t).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * The poll window: the first poll (start == end) gets everything up to end; later ones get what
	 * came after start, up to end (times rounded up to the second). No window: everything.
	 */
	private static boolean inWindow(Request r, long time) {
		long start = ms(r.param("starttime")), end = ms(r.param("endtime"));
		long t = (time + 999) / 1000 * 1000;
		if (start < 0 || end < 0) return true;
		return t <= end && (start == end || t > start);
	}

	/** /mutual/interact/{pid}: the programme's comments in the window. */
	private Reply comments(Request r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.content().comments(last(r)))
			if (inWindow(r, ms(c.get("r_time").getAsString()))) l.add(c);
		return ContentApi.ok(array(l));
	}

	private static String channelOf(String programID) {
		return programID.contains("-") ? programID.substring(0, programID.indexOf('-')) : programID;
	}

	/** /mutual/information/{pid}: the channel's notices ("1"), intros ("2") and polls ("3") with their tallies. */
	private synchronized Reply information(Request r) {
		String pid = last(r);
		JsonArray con = new JsonArray();
		for (JsonObject p : s.all("live", "channelID", channelOf(pid))) {
			if (!inWindow(r, 0)) continue;
			String type = p.get("type").getAsString(), id = p.get("id").getAsString();
			JsonObject o = new JsonObject();
			o.addProperty("type", type);
			o.addProperty("id", id);
			o.addProperty("sid", pid);
			if ("1".equals(type)) {
				o.addProperty("con", p.get("con").getAsString());
			} else if ("2".equals(type)) {
				JsonObject m = new JsonObject();
				m.addProperty("MTit", p.get("title").getAsString());
				m.addProperty("Link", p.get("link").getAsString());
				o.addProperty("con", m.toString());
			} else {
				o.addProperty("con", poll(p.get("title").getAsString(), id));
			}
			con.add(o);
		}
		return ContentApi.ok(con);
	}

	/** A poll as the app reads it from "con": VTit and the options (OP) with their tallies (TJ). */
	private String poll(String title, String id) {
		JsonObject v = new JsonObject();
		v.addProperty("VTit", title);
		JsonArray ops = new JsonArray();
		for (Map.Entry<String, Integer> e : tallies.get(id).entrySet()) {
			JsonObject op = new JsonObject();
			op.addProperty("OP", e.getKey());
			op.addProperty("TJ", String.valueOf(e.getValue()));
			ops.add(op);
		}
		v.add("VCon", ops);
		return v.toString();
	}

	/**
	 * /business/live/activities/{cid}, /mutual/activity/{cid}: votes ("4"), questions ("5"), activities
	 * ("6"), each with its channel (cid), whether the user took part (flag "1") and its con: a vote's
	 * options, else the address of its page.
	 */
	private synchronized Reply activities(Request r) {
		JsonArray con = new JsonArray();
		String uid = s.uid(r), token = r.param("token");
		for (JsonObject a : s.all("activities", "channelID", last(r)))
			if (inWindow(r, 0)) {
				String id = a.get("id").getAsString(), type = a.get("type").getAsString();
				boolean vote = "4".equals(type);
				JsonObject o = new JsonObject();
				o.addProperty("type", type);
				o.addProperty("id", id);
				o.addProperty("vtitle", a.get("vtitle").getAsString());
				o.addProperty("cid", a.get("channelID").getAsString());
				o.addProperty("flag", (vote ? voted.contains(uid + "|" + id) : s.content().joined(uid).contains(id)) ? "1" : "0");
				o.addProperty("con", vote ? poll(a.get("vtitle").getAsString(), id)
						: s.base() + "/business/live/activity/detail/" + id + (token == null ? "" : "/" + token));
				con.add(o);
			}
		return ContentApi.ok(con);
	}

	/** /business/live/activity/detail/{id}/{token}: the vote form or the activity page. */
	private synchronized Reply detail(Request r) {
		String[] p = r.rest("/business/live/activity/detail/");
		String id = p.length > 0 ? p[0] : "";
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		List<JsonObject> a = s.all("activities", "id", id);
		if (a.isEmpty()) return Reply.status(404, "no activity " + id);
		b.append("<h3>").append(a.get(0).get("vtitle").getAsString()).append("</h3>");
		if (tallies.containsKey(id)) {
			b.append("<form method=\"post\" action=\"/inc/srv/que/vote\"><input type=\"hidden\" name=\"ID\" value=\"").append(id).append("\">");
			for (Map.Entry<String, Integer> e : tallies.get(id).entrySet())
				b.append("<p><input type=\"radio\" name=\"OP\" value=\"").append(e.getKey()).append("\">").append(e.getKey()).append(" (").append(e.getValue()).append("票)</p>");
			b.append("<input type=\"submit\" value=\"投票\"></form>");
		} else {
			String uid = p.length > 1 ? s.uidOf.apply(p[1]) : "-1";
			b.append("<p>").append(s.content().joined(uid).contains(id) ? "您已参与" : "欢迎参与").append("</p>");
		}
		return Reply.html(b.append("</body></html>").toString());
	}

	private String sender(Request r) {
		String uid = r.param("UID");
		return uid == null || uid.isEmpty() ? s.uid(r) : uid;
	}

	/** The interaction server: /inc/srv/que/W|P|M/{pid}: text, picture ("picture") or voice ("radio") from UID. */
	private Reply send(Request r) {
		String pid = last(r), kind = r.path().substring("/inc/srv/que/".length(), "/inc/srv/que/".length() + 1), uid = sender(r);
		if ("-1".equals(uid) || s.channel(channelOf(pid)) == null) return Reply.status(403, "");
		String name = s.nameOf.apply(uid);
		if ("W".equals(kind)) {
			String text = r.param("text");
			if (text == null || text.trim().isEmpty()) return Reply.status(400, "");
			s.content().addComment(pid, uid, name, "1", text, new Date());
		} else {
			byte[] f = r.file("P".equals(kind) ? "picture" : "radio");
			if (f == null) return Reply.status(400, "");
			s.content().addComment(pid, uid, name, "P".equals(kind) ? "2" : "3", s.keep(f, "P".equals(kind) ? "jpg" : "amr"), new Date());
		}
		return ContentApi.ret(1, null);
	}

	/** /inc/srv/que/vote: ID (poll), UID, OP (option text). Rt "0" = counted; "1" = unknown poll/option or voted already. */
	private synchronized Reply vote(Request r) {
		String id = r.param("ID"), op = r.param("OP"), uid = sender(r);
		Map<String, Integer> t = tallies.get(id);
		JsonObject o = new JsonObject();
		if ("-1".equals(uid) || t == null || !t.containsKey(op) || !voted.add(uid + "|" + id)) {
			o.addProperty("Rt", "1");
		} else {
			t.put(op, t.get(op) + 1);
			o.addProperty("Rt", "0");
		}
		return Reply.json(o);
	}

	/** /apply/insert: a singer's sign-up (username, age, address, telephone, activeid); ret 1 when name and phone are given. */
	private synchronized Reply apply(Request r) {
		if (r.param("username") == null || r.param("username").trim().isEmpty() || r.param("telephone") == null || r.param("telephone").trim().isEmpty())
			return ContentApi.ret(0, "请填写姓名和电话");
		Map<String, String> a = new LinkedHashMap<>();
		a.put("uid", s.uid(r));
		for (String k : new String[] {"username", "age", "address", "telephone", "activeid"}) a.put(k, r.param(k));
		applications.add(a);
		return ContentApi.ret(1, null);
	}
}

// Stand-in for the app's backend (test source path): start-up, channel lists and on-demand endpoints
// (splash, version, ads, the grid's order list, segments, favourites, comments, votes, buying).
package com.dravovel.mcpp.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentApi {
	private final BackendServer s;
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	private final Map<String, String> votes = new HashMap<>(); // uid|sid -> "1"/"2"
	private final Set<String> bought = new HashSet<>(); // uid|sid
	private final Map<String, Integer> coins = new HashMap<>();
	private final Map<String, Set<String>> joined = new HashMap<>(); // uid -> business segment / live activity ids
	private final Map<String, Integer> plays = new HashMap<>(), downloads = new HashMap<>();
	private final List<JsonObject> wifiCommands = new ArrayList<>();
	private int commentIds = 100;

	ContentApi(BackendServer s) {
		this.s = s;
		for (JsonObject c : s.all("comments", null, null))
			addComment(c.get("segmentID").getAsString(), c.get("r_uid").getAsString(), c.get("r_name").getAsString(),
					"1", c.get("r_con").getAsString(), new Date(System.currentTimeMillis() - 86400000L));
	}

	static void register(BackendServer s) {
		ContentApi a = new ContentApi(s);
		s.content = a;
		LiveApi.register(s);
		s.handle("/customer/getInfo/", r -> ok(s.data().getAsJsonObject("splash")));
		s.handle("/check/newversion", a::version);
		s.handle("/ad/1", r -> ok(s.data().getAsJsonArray("ads")));
		s.handle("/channel/order/list", a::orderList);
		s.handle("/channel/order/del/", a::orderDel);
		s.handle("/channel/pd/list", r -> a.items(s.uid(r), s.all("channels", "type", "pd"), null));
		s.handle("/channel/son_channel/list/", a::children);
		s.handle("/channel/fdlist/", a::children);
		s.handle("/channel/lmfind/", a::lmfind);
		s.handle("/segment/list/", a::segmentList);
		s.handle("/segment/listDetail/", a::segmentList);
		s.handle("/search/9/", a::search);
		s.handle("/segment/view/", a::view);
		s.handle("/segment/download/", a::download);
		s.handle("/segment/vote/", a::vote);
		s.handle("/comment/add/", a::commentAdd);
		s.handle("/comment/list/", a::commentList);
		s.handle("/hissegment/interact/", a::commentList);
		s.handle("/hissegment/information/", a::replayInfo);
		s.handle("/favor/add/", r -> a.favour(r, true));
		s.handle("/favor/dele/", r -> a.favour(r, false));
		s.handle("/favor/order/list", a::favourList);
		s.handle("/buy/orderSYSegment", a::join);
		s.handle("/business/list/", r -> a.page(r.rest("/business/list/")[0]));
		s.handle("/ksong/index/", r -> a.page(r.rest("/ksong/index/")[0]));
		s.handle("/business/userBusinesses/", a::userBusinesses);
		s.handle("/ksong/goSingUp/", a::goSingUp);
		s.handle("/wifi/remotecommand", a::wifiCommand);
		s.handle("/wifi/state", a::wifiState);
	}

	// ---- accessors for tests ----
	public synchronized Set<String> favourites(String uid) { return new LinkedHashSet<>(own(favourites, uid)); }
	public synchronized List<JsonObject> comments(String segmentID) { return new ArrayList<>(list(segmentID)); }
	public synchronized int coins(String uid) { return coins.containsKey(uid) ? coins.get(uid) : s.data().get("coins").getAsInt(); }
	public synchronized boolean bought(String uid, String segmentID) { return bought.contains(uid + "|" + segmentID); }
	public synchronized Set<String> joined(String uid) { return new LinkedHashSet<>(own(joined, uid)); }
	public synchronized String vote(String uid, String segmentID) { return votes.get(uid + "|" + segmentID); }
	public synchronized int downloads(String segmentID) { return count(downloads, segmentID, "downloadtimes"); }
	public synchronized List<JsonObject> wifiCommands() { return new ArrayList<>(wifiCommands); }

	static Reply ok(Object con) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.add("con", con instanceof JsonObject || con instanceof JsonArray ? (com.google.gson.JsonElement) con : null);
		return Reply.json(o);
	}

	static Reply ret(Object ret, String des) {
		JsonObject o = new JsonObject();
		if (ret instanceof String) o.addProperty("ret", (String) ret);
		else o.addProperty("ret", (Number) ret);
		if (des != null) o.addProperty("des", des);
		return Reply.json(o);
	}

	private static <T> Set<T> own(Map<String, Set<T>> m, String uid) {
		return m.computeIfAbsent(uid, k -> new LinkedHashSet<>());
	}

	private Reply version(Request r) {
		JsonObject v = s.data().getAsJsonObject("version").deepCopy();
		if (newer(v.get("version").getAsString(), r.param("bbh")) <= 0) return ret(0, "已是最新版本");
		v.addProperty("size", String.valueOf(new File(BackendServer.ROOT, "files/app.apk").length()));
		return ok(v);
	}

	static int newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
			if (p != q) return p - q;
		}
		return 0;
	}

	private static int num(String t) {
		try {
			return Integer.parseInt(t.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The grid: the user's subscriptions in order (ProgramBean). */
	private Reply orderList(Request r) {
		String uid = s.uid(r);
		JsonArray con = new JsonArray();
		List<String> ids = s.subscriptions().list(uid);
		for (int i = 0; i < ids.size(); i++) {
			JsonObject o = s.subscriptions().item(uid, s.channel(ids.get(i)));
			o.remove("order");
			o.addProperty("position", i);
			o.addProperty("supports", o.get("supports").getAsString());
			o.addProperty("move", "1");
			con.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.addProperty("des", "");
		o.addProperty("consumeType", s.data().get("consumeType").getAsString());
		o.add("con", con);
		return Reply.json(o);
	}

	private Reply orderDel(Request r) {
		String[] p = r.rest("/channel/order/del/");
		String id = p.length > 1 && "pd".equals(p[0]) ? p[1] : p.length > 0 ? p[0] : "";
		return ret(s.subscriptions().remove(s.uid(r), id) ? "1" : "0", null);
	}

	private Reply items(String uid, List<JsonObject> channels, String fdintro) {
		JsonArray con = new JsonArray();
		for (JsonObject c : channels) con.add(s.subscriptions().item(uid, c));
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.add("con", con);
		if (fdintro != null) o.addProperty("fdintro", fdintro);
		return Reply.json(o);
	}

	private List<JsonObject> childrenOf(String id) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.all("channels", null, null))
			if (c.has("in") && c.getAsJsonArray("in").toString().contains("\"" + id + "\"")) l.add(c);
		return l;
	}

	/** Children of a folder (fdlist / son_channel list) with the folder's fdintro. */
	private Reply children(Request r) {
		String id = r.path().substring(r.path().lastIndexOf('/') + 1);
		JsonObject f = s.channel(id);
		return items(s.uid(r), childrenOf(id), f == null ? "" : Subscriptions.str(f, "fdintro"));
	}

	/** On-demand channels under a folder (or anywhere) whose name contains lmname. */
	private Reply lmfind(Request r) {
		String id = r.path().substring(r.path().lastIndexOf('/') + 1), q = r.param("lmname") == null ? "" : r.param("lmname");
		List<JsonObject> found = new ArrayList<>();
		List<JsonObject> scope = childrenOf(id).isEmpty() ? s.all("channels", "type", "lm") : childrenOf(id);
		for (int i = 0; i < scope.size(); i++) {
			JsonObject c = scope.get(i);
			if ("fd".equals(Subscriptions.str(c, "type"))) scope.addAll(childrenOf(Subscriptions.str(c, "channelID")));
			else if ("lm".equals(Subscriptions.str(c, "type")) && c.get("c_name").getAsString().contains(q) && !found.contains(c)) found.add(c);
		}
		return items(s.uid(r), found, null);
	}

	private synchronized int count(Map<String, Integer> m, String sid, String key) {
		JsonObject g = s.segment(sid);
		return m.containsKey(sid) ? m.get(sid) : g != null && g.has(key) ? g.get(key).getAsInt() : 0;
	}

	/** A segment as the list and detail parsers read it, for this user. */
	synchronized JsonObject seg(JsonObject g, String uid) {
		String sid = g.get("segmentID").getAsString(), base = s.base();
		JsonObject o = new JsonObject();
		String[][] defaults = {{"segmentID", ""}, {"channelID", ""}, {"s_name", ""}, {"s_intro", "/files/intro/program.html"},
				{"s_type", "1"}, {"s_addr", base + "/files/audio/low.mp3"}, {"s_pic", base + "/files/seg.png"}, {"s_share", ""},
				{"fenji", "0"}, {"s_price", "0"}, {"s_lrc", "0"}, {"s_comment", "1"}, {"isRecommend", "0"},
				{"createTime", "2013-05-01 08:00:00"}, {"s_html", "/files/intro/article.html"}, {"s_time", ""}, {"s_high", "0"}};
		for (String[] d : defaults) o.addProperty(d[0], g.has(d[0]) ? g.get(d[0]).getAsString() : d[1]);
		if (!"0".equals(o.get("s_price").getAsString()) && bought.contains(uid + "|" + sid)) o.addProperty("s_price", "-1");
		String price = o.get("s_price").getAsString();
		o.addProperty("priceAble", !("0".equals(price) || price.isEmpty() || "-1".equals(price)));
		o.addProperty("s_low_size", size(o.get("s_addr").getAsString()));
		if ("1".equals(o.get("s_high").getAsString())) {
			o.addProperty("s_h_addr", base + "/files/audio/high.mp3");
			o.addProperty("s_high_size", size(base + "/files/audio/high.mp3"));
		}
		if (o.get("priceAble").getAsBoolean()) withheld(o);
		o.addProperty("s_favor", own(favourites, uid).contains(sid) ? "1" : "0");
		o.addProperty("s_vote", votes.getOrDefault(uid + "|" + sid, "0"));
		o.addProperty("s_buy", own(joined, uid).contains(sid) ? "0" : "1");
		o.addProperty("playtimes", count(plays, sid, "playtimes"));
		o.addProperty("downloadtimes", count(downloads, sid, "downloadtimes"));
		return o;
	}

	private String size(String url) {
		String p = url.startsWith(s.base() + "/files/") ? url.substring(s.base().length() + 7) : null;
		return p == null ? "0" : String.valueOf(new File(BackendServer.ROOT, "files/" + p).length());
	}

	private Reply pageOf(List<JsonObject> segs, int page, String uid, String intro) {
		int size = s.data().get("pageSize").getAsInt(), total = 0;
		JsonArray con = new JsonArray();
		for (int i = 0; i < segs.size(); i++) {
			total += count(plays, segs.get(i).get("segmentID").getAsString(), "playtimes");
			if (i >= page * size && i < (page + 1) * size) con.add(seg(segs.get(i), uid));
		}
		JsonObject o = new JsonObject();
		o.addProperty("ret", 1);
		o.addProperty("totalpage", (segs.size() + size - 1) / size);
		o.addProperty("totalPlaytimes", total);
		o.addProperty("intro", intro);
		o.add("con", con);
		return Reply.json(o);
	}

	/** /segment/list/{cid}/{page} and /segment/listDetail/{cid}/{page} (page from 0). */
	private Reply segmentList(Request r) {
		String[] p = r.rest(r.path().startsWith("/segment/listDetail/") ? "/segment/listDetail/" : "/segment/list/");
		JsonObject c = s.channel(p.length > 0 ? p[0] : "");
		if (c == null) return ret(0, "栏目不存在");
		return pageOf(s.all("segments", "channelID", p[0]), p.length > 1 ? num(p[1]) : 0, s.uid(r), Subscriptions.str(c, "intro"));
	}

	/** POST /search/9/{page} with tag: segments whose name contains it; GET /search/9/ (WebView): a page. */
	private Reply search(Request r) {
		String tag = r.param("tag") == null ? "" : r.param("tag");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject g : s.all("segments", null, null))
			if (g.get("s_name").getAsString().contains(tag)) found.add(g);
		String[] p = r.rest("/search/9/");
		if (p.length == 0) return links("搜索", found);
		return pageOf(found, num(p[0]), s.uid(r), "");
	}

	/**
	 * Detail of a segment. A priced one needs a logged-in user and is sold only with type "2" (pay per
	 * view), charged once (des = coins charged). Unpaid answers carry no stream address.
	 */
	private Reply view(Request r) {
		String[] p = r.rest("/segment/view/");
		String sid = p.length > 0 ? p[0] : "", uid = s.uid(r);
		JsonObject g = s.segment(sid);
		if (g == null) return viewReply(0, "节目不存在", new JsonObject());
		synchronized (this) {
			int price = num(Subscriptions.str(g, "s_price"));
			boolean owed = price > 0 && !bought.contains(uid + "|" + sid);
			if (owed && "-1".equals(uid)) return viewReply(0, "请先登录", seg(g, uid));
			String des = "0";
			if (owed && !"2".equals(r.param("type"))) return viewReply(-2, "未购买", seg(g, uid));
			if (owed) {
				if (coins(uid) < price) return viewReply(-2, "余额不足", seg(g, uid));
				coins.put(uid, coins(uid) - price);
				bought.add(uid + "|" + sid);
				des = String.valueOf(price);
			}
			plays.put(sid, count(plays, sid, "playtimes") + 1);
			return viewReply(1, des, seg(g, uid));
		}
	}

	private static Reply viewReply(int ret, String des, JsonObject con) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("des", des);
		o.add("con", con);
		return Reply.json(o);
	}

	private static JsonObject withheld(JsonObject o) {
		o.addProperty("s_addr", "");
		o.addProperty("s_high", "0");
		o.remove("s_h_addr");
		return o;
	}

	private Reply download(Request r) {
		String sid = r.rest("/segment/download/")[0];
		if (s.segment(sid) == null) return ret(0, "节目不存在");
		synchronized (this) {
			downloads.put(sid, count(downloads, sid, "downloadtimes") + 1);
		}
		return ret(1, null);
	}

	/** /segment/vote/{1|2} with segmentID: one vote a user a segment. */
	private synchronized Reply vote(Request r) {
		String n = r.rest("/segment/vote/")[0], sid = r.param("segmentID"), uid = s.uid(r);
		if ("-1".equals(uid) || s.segment(sid) == null || !("1".equals(n) || "2".equals(n)) || votes.containsKey(uid + "|" + sid))
			return ret(0, null);
		votes.put(uid + "|" + sid, n);
		return ret(1, null);
	}

	private synchronized List<JsonObject> list(String sid) {
		return comments.computeIfAbsent(sid, k -> new ArrayList<>());
	}

	/** Keeps a comment (newest first); type "1" text, "2" picture URL, "3" voice URL. */
	JsonObject addComment(String sid, String uid, String name, String type, String value, Date time) {
		String head = s.headOf.apply(uid); // outside this lock: part 2 looks users up
		JsonObject c = new JsonObject();
		c.addProperty("r_uid", uid);
		c.addProperty("type", type);
		c.addProperty("1".equals(type) ? "r_con" : "2".equals(type) ? "pic_url" : "music_url", value);
		if (!"1".equals(type)) c.addProperty("r_con", "");
		c.addProperty("segmentID", sid);
		c.addProperty("itemID", sid);
		c.addProperty("r_name", name);
		c.addProperty("r_headpic", head);
		// rounded up to the second, so a live poll window (start, end] holds it exactly once
		c.addProperty("r_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((time.getTime() + 999) / 1000 * 1000)));
		synchronized (this) {
			c.addProperty("r_id", String.valueOf(++commentIds));
			list(sid).add(0, c);
		}
		return c;
	}

	/** Multipart: token, con (text), pic / music / afile (files). */
	private Reply commentAdd(Request r) {
		String sid = r.rest("/comment/add/")[0], uid = s.uid(r);
		JsonObject g = s.segment(sid);
		if (g == null || "-1".equals(uid) || "0".equals(Subscriptions.str(g, "s_comment"))) return ret(0, "评论失败");
		byte[] pic = r.file("pic"), music = r.file("music") != null ? r.file("music") : r.file("afile");
		String text = r.param("con");
		if (pic != null) addComment(sid, uid, s.nameOf.apply(uid), "2", s.keep(pic, "jpg"), new Date());
		if (music != null) addComment(sid, uid, s.nameOf.apply(uid), "3", s.keep(music, "amr"), new Date());
		if (text != null && !text.trim().isEmpty()) addComment(sid, uid, s.nameOf.apply(uid), "1", text, new Date());
		else if (pic == null && music == null) return ret(0, "评论内容为空");
		return ret(1, null);
	}

	/** /comment/list/{sid}[/{index}] and /hissegment/interact/{sid}/{index}: 20 a page, newest first. */
	private synchronized Reply commentList(Request r) {
		String[] p = r.rest(r.path().startsWith("/comment/") ? "/comment/list/" : "/hissegment/interact/");
		List<JsonObject> all = list(p.length > 0 ? p[0] : "");
		int from = (p.length > 1 ? num(p[1]) : 0) * 20;
		JsonArray con = new JsonArray();
		for (int i = from; i < Math.min(all.size(), from + 20); i++) con.add(all.get(i));
		return ok(con);
	}

	/** /hissegment/information/{sid}/{index}: the segment's intro page as a pushed item. */
	private Reply replayInfo(Request r) {
		String sid = r.rest("/hissegment/information/")[0];
		JsonArray con = new JsonArray();
		JsonObject g = s.segment(sid);
		if (g != null) {
			JsonObject m = new JsonObject();
			m.addProperty("MTit", g.get("s_name").getAsString());
			m.addProperty("Link", s.base() + seg(g, s.uid(r)).get("s_html").getAsString());
			JsonObject i = new JsonObject();
			i.addProperty("type", "2");
			i.addProperty("id", "h" + sid);
			i.addProperty("sid", sid);
			i.addProperty("con", m.toString());
			con.add(i);
		}
		return ok(con);
	}

	private synchronized Reply favour(Request r, boolean add) {
		String sid = r.path().substring(r.path().lastIndexOf('/') + 1), uid = s.uid(r);
		if ("-1".equals(uid) || s.segment(sid) == null) return ret(0, "请先登录");
		Set<String> f = own(favourites, uid);
		return ret(add ? (f.add(sid) ? 1 : 0) : (f.remove(sid) ? 1 : 0), null);
	}

	private synchronized Reply favourList(Request r) {
		String uid = s.uid(r);
		JsonArray con = new JsonArray();
		for (String sid : own(favourites, uid)) con.add(seg(s.segment(sid), uid));
		return ok(con);
	}

	/**
	 * /buy/orderSYSegment with segmentID: joins a business segment (s_type "3"; ret 1 joined, 2
	 * already) or signs up for a live activity (ret "1").
	 */
	private synchronized Reply join(Request r) {
		String id = r.param("segmentID"), uid = s.uid(r);
		boolean activity = s.all("activities", "id", id).size() > 0;
		if ("-1".equals(uid)) return ret(0, "请先登录");
		if (!activity && (s.segment(id) == null || !"3".equals(Subscriptions.str(s.segment(id), "s_type"))))
			return ret(0, "参与失败");
		if (!own(joined, uid).add(id)) return ret(2, "您已参与过");
		return activity ? ret("1", "参与成功") : ret(1, "参与成功");
	}

	private Reply links(String title, List<JsonObject> segs) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><ul>");
		for (JsonObject g : segs)
			b.append("<li><a href=\"").append(s.base()).append(Subscriptions.str(g, "s_addr").isEmpty() ? "/files/intro/article.html" : g.get("s_addr").getAsString().replace(s.base(), ""))
					.append("\">").append(g.get("s_name").getAsString()).append("</a></li>");
		return Reply.html(b.append("</ul></body></html>").toString());
	}

	/** WebView pages of a channel's segments: /business/list/{cid}/{token}, /ksong/index/{cid}/{token}. */
	private Reply page(String cid) {
		JsonObject c = s.channel(cid);
		return links(c == null ? "" : c.get("c_name").getAsString(), s.all("segments", "channelID", cid));
	}

	private Reply userBusinesses(Request r) {
		String uid = s.uidOf.apply(r.rest("/business/userBusinesses/")[0]);
		List<JsonObject> l = new ArrayList<>();
		for (String id : joined(uid)) if (s.segment(id) != null) l.add(s.segment(id));
		return links("我的活动", l);
	}

	/** /ksong/goSingUp/{token}/{cid}: signs the user up for the K-song channel. */
	private Reply goSingUp(Request r) {
		String[] p = r.rest("/ksong/goSingUp/");
		String uid = s.uidOf.apply(p[0]);
		boolean added;
		synchronized (this) {
			added = !"-1".equals(uid) && p.length > 1 && own(joined, uid).add("ksong:" + p[1]);
		}
		return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h3>我要报名</h3><p>"
				+ ("-1".equals(uid) ? "请先登录" : added ? "报名成功" : "您已报名") + "</p></body></html>");
	}

	/** Commands for the user's wifi music box (commandtype, sid, addr): kept in order. */
	private synchronized Reply wifiCommand(Request r) {
		String uid = s.uid(r);
		if ("-1".equals(uid)) return ret(0, "请先登录");
		JsonObject c = new JsonObject();
		c.addProperty("uid", uid);
		for (String k : new String[] {"commandtype", "sid", "addr"}) c.addProperty(k, r.param(k) == null ? "" : r.param(k));
		wifiCommands.add(c);
		return ret(1, null);
	}

	/** ret 1: a logged-in user's box is linked (the sync icon shows). */
	private Reply wifiState(Request r) {
		return ret("-1".equals(s.uid(r)) ? 0 : 1, null);
	}
}

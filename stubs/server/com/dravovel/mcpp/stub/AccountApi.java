// Stand-in for the app's backend (test source path), part 2: accounts, SMS codes, profile and head
// picture, device binding, about/terms/feedback, consume records, the subscription lists and the
// weather service (GET /weather/data/<code>.html, the config key weather.url), on the state of
// Accounts, Subscriptions and ContentApi and the data file stubs/server/data/accounts.json.
package com.dravovel.mcpp.stub;

import com.dravovel.mcpp.stub.Accounts.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class AccountApi {
	private final BackendServer s;
	private final JsonObject data;

	private AccountApi(BackendServer s, JsonObject data) {
		this.s = s;
		this.data = data;
	}

	public static void register(BackendServer s) throws Exception {
		JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(new File(BackendServer.ROOT, "data/accounts.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		Accounts.load(d.getAsJsonArray("users"));
		AccountApi a = new AccountApi(s, d);
		Function<String, String> name = s.nameOf, head = s.headOf;
		s.nameOf = uid -> {
			User u = Accounts.byUid(uid);
			return u != null && !u.nickname.isEmpty() ? u.nickname : name.apply(uid);
		};
		s.headOf = uid -> {
			User u = Accounts.byUid(uid);
			return u != null && u.headpic != null ? a.headUrl(u) : head.apply(uid);
		};
		a.on("/user/login", a::login);
		a.on("/user/registerMessage", r -> a.sendCode(r, "1"));
		a.on("/user/passwordMessage", r -> a.sendCode(r, "2"));
		a.on("/user/register", a::registerUser);
		a.on("/user/findPassword", a::findPassword);
		a.on("/user/chgpsw/", a::changePassword);
		a.on("/user/getinfo", a::getInfo);
		a.on("/user/chginfo/", a::changeInfo);
		a.on("/user/headpic/", a::headPicture);
		a.on("/device/list", a::deviceList);
		a.on("/device/sendMessage", a::deviceCode);
		a.on("/device/bind", a::bind);
		a.on("/device/unbind", a::unbind);
		a.on("/inc/aboutus", a::aboutUs);
		a.on("/inc/advice", a::advice);
		a.on("/protocol.html", r -> Reply.html(page("服务条款", d.get("protocol").getAsString())));
		a.on("/buy/getConsumeRecord/", a::consumeRecord);
		a.on("/channel/list", r -> a.items(r, a.channels(false, true), false));
		a.on("/channel/rank/lm", r -> a.items(r, a.channels(false, false), true));
		a.on("/channel/rank/pd", r -> a.items(r, a.channels(true, false), true));
		a.on("/channel/order/add/", a::subscribe);
		a.on("/weather/data/", a::weather);
	}

	/** Every route runs under the Accounts lock, so a request sees and leaves consistent state. */
	private void on(String path, BackendServer.Endpoint e) {
		s.handle(path, r -> {
			synchronized (Accounts.class) {
				return e.serve(r);
			}
		});
	}

	private static String p(Request r, String name) {
		return r.param(name) == null ? "" : r.param(name);
	}

	private static Reply ret(int ret) {
		return ContentApi.ret(ret, null);
	}

	private User me(Request r) {
		return Accounts.byUid(s.uid(r));
	}

	private String headUrl(User u) {
		return s.base() + "/user/headpic/" + u.uid + ".jpg?v=" + u.picVersion;
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** ret 1 with con.token for (uid, ver); the device logged in from is bound while there is room. */
	private Reply login(Request r) {
		User u = Accounts.byPhone(p(r, "username"));
		JsonObject o = new JsonObject();
		if (u == null || !u.psw.equals(p(r, "psw"))) {
			o.addProperty("ret", 0);
			o.addProperty("des", u == null ? "该用户不存在" : "密码错误");
			return Reply.json(o);
		}
		String device = p(r, "deviceid");
		if (!device.isEmpty() && !u.devices.contains(device) && u.devices.size() < 5) u.devices.add(device);
		JsonObject con = new JsonObject();
		con.addProperty("username", u.phone);
		con.addProperty("psw", u.psw);
		con.addProperty("token", Accounts.token(u.uid, p(r, "ver")));
		o.addProperty("ret", 1);
		o.addProperty("des", "登录成功");
		o.add("con", con);
		return Reply.json(o);
	}

	/** Register ("1"): 1 sent, 0 not a phone number, 2 registered already. Reset ("2"): 1 sent, 2 not registered. */
	private Reply sendCode(Request r, String businessType) {
		String phone = p(r, "username");
		if (!phone.matches("\\d{11}")) return ret(0);
		if ((Accounts.byPhone(phone) != null) == "1".equals(businessType)) return ret(2);
		Accounts.send(phone, phone + "|" + businessType);
		return ret(1);
	}

	/** 1 registered, 0 the name exists, -1 wrong code or no password. */
	private Reply registerUser(Request r) {
		String phone = p(r, "username");
		if (Accounts.byPhone(phone) != null) return ret(0);
		if (p(r, "psw").isEmpty() || !Accounts.check(phone + "|1", p(r, "code"))) return ret(-1);
		Accounts.add(phone, p(r, "psw"));
		return ret(1);
	}

	private Reply findPassword(Request r) {
		User u = Accounts.byPhone(p(r, "username"));
		if (u == null || p(r, "psw").isEmpty() || !Accounts.check(u.phone + "|2", p(r, "code"))) return ret(0);
		u.psw = p(r, "psw");
		return ret(1);
	}

	/** 1 changed, -1 wrong old password, 0 not logged in or no new password. */
	private Reply changePassword(Request r) {
		User u = me(r);
		if (u == null || p(r, "newpsw").isEmpty()) return ret(0);
		if (!u.psw.equals(p(r, "oldpsw"))) return ret(-1);
		u.psw = p(r, "newpsw");
		return ret(1);
	}

	private Reply getInfo(Request r) {
		User u = me(r);
		if (u == null) return ContentApi.ret(0, "请先登录");
		JsonObject con = new JsonObject();
		con.addProperty("nickname", u.nickname);
		con.addProperty("sex", u.sex);
		con.addProperty("headpic", u.headpic == null ? "" : headUrl(u));
		con.addProperty("mialaddr", u.mail);
		con.addProperty("accountmount", String.valueOf(s.content().coins(u.uid)));
		con.addProperty("usertype", u.usertype);
		return ContentApi.ok(con);
	}

	/** Multipart: nickname, sex, mailaddr (text), headpic (JPEG, optional). */
	private Reply changeInfo(Request r) {
		User u = me(r);
		if (u == null) return ret(0);
		if (r.param("nickname") != null) u.nickname = r.param("nickname");
		if (r.param("sex") != null) u.sex = r.param("sex");
		if (r.param("mailaddr") != null) u.mail = r.param("mailaddr");
		if (r.file("headpic") != null && r.file("headpic").length > 0) {
			u.headpic = r.file("headpic");
			u.picVersion++;
		}
		return ret(1);
	}

	/** GET /user/headpic/<uid>.jpg */
	private Reply headPicture(Request r) {
		String[] p = r.rest("/user/headpic/");
		User u = Accounts.byUid(p.length > 0 ? p[0].replace(".jpg", "") : "");
		return u == null || u.headpic == null ? Reply.status(404, "no picture") : Reply.bytes(u.headpic, "image/jpeg");
	}

	private Reply deviceList(Request r) {
		User u = me(r);
		if (u == null) return ContentApi.ret(0, "请先登录");
		JsonArray con = new JsonArray();
		for (String d : u.devices) {
			JsonObject o = new JsonObject();
			o.addProperty("deviceid", d);
			con.add(o);
		}
		return ContentApi.ok(con);
	}

	/** Code to the account's phone: 1 sent, -1 bound already, -2 five bound, 0 failure. */
	private Reply deviceCode(Request r) {
		User u = me(r);
		String device = p(r, "deviceid");
		if (u == null || device.isEmpty()) return ret(0);
		if (u.devices.contains(device)) return ret(-1);
		if (u.devices.size() >= 5) return ret(-2);
		Accounts.send(u.phone, u.phone + "|3|" + device);
		return ret(1);
	}

	private Reply bind(Request r) {
		User u = me(r);
		String device = p(r, "deviceid");
		if (u == null || u.devices.contains(device) || u.devices.size() >= 5 || !Accounts.check(u.phone + "|3|" + device, p(r, "code")))
			return ret(0);
		u.devices.add(device);
		return ret(1);
	}

	private Reply unbind(Request r) {
		User u = me(r);
		return ret(u != null && u.devices.remove(p(r, "deviceid")) ? 1 : 0);
	}

	/** content from the data; id is the partner id the app put into its token. */
	private Reply aboutUs(Request r) {
		JsonObject con = new JsonObject();
		con.addProperty("content", data.get("aboutus").getAsString());
		con.addProperty("id", Accounts.versionOf(r.param("token")));
		return ContentApi.ok(con);
	}

	private Reply advice(Request r) {
		if (p(r, "content").trim().isEmpty()) return ret(0);
		Map<String, String> m = new LinkedHashMap<>();
		m.put("uid", s.uid(r));
		for (String k : new String[] {"title", "content", "name", "mailaddr"}) m.put(k, p(r, k));
		Accounts.keep(m);
		return ret(1);
	}

	/** GET /buy/getConsumeRecord/<uid>: the segments the user bought and what it joined, with the balance. */
	private Reply consumeRecord(Request r) {
		String[] p = r.rest("/buy/getConsumeRecord/");
		String uid = p.length > 0 ? p[0] : "-1";
		ContentApi c = s.content();
		StringBuilder b = new StringBuilder("<h3>消费记录</h3><table>");
		int rows = 0;
		for (JsonObject g : s.all("segments", null, null)) {
			String sid = g.get("segmentID").getAsString();
			if (c.bought(uid, sid)) {
				b.append("<tr><td>").append(g.get("s_name").getAsString()).append("</td><td>").append(g.get("s_price").getAsString()).append(" 金币</td></tr>");
				rows++;
			}
		}
		for (String id : c.joined(uid)) {
			JsonObject g = s.segment(id);
			List<JsonObject> act = s.all("activities", "id", id);
			String what = g != null ? g.get("s_name").getAsString() : !act.isEmpty() ? act.get(0).get("vtitle").getAsString() : id;
			b.append("<tr><td>").append(what).append("</td><td>参与</td></tr>");
			rows++;
		}
		b.append("</table>").append(rows == 0 ? "<p>暂无消费记录</p>" : "");
		if (Accounts.byUid(uid) != null) b.append("<p>金币余额：").append(c.coins(uid)).append("</p>");
		return Reply.html(page("消费记录", b.toString()));
	}

	/** pd or on-demand channels of the data; top-level ones only (the lm tab) or all, by supports (the ranks). */
	private List<JsonObject> channels(boolean pd, boolean topLevel) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.all("channels", null, null)) {
			boolean isPd = "pd".equals(Subscriptions.str(c, "type"));
			if (pd ? isPd : !isPd && (topLevel ? !c.has("in") : "lm".equals(Subscriptions.str(c, "type")))) l.add(c);
		}
		return l;
	}

	private Reply items(Request r, List<JsonObject> channels, boolean byRank) {
		if (byRank) channels.sort((x, y) -> y.get("supports").getAsInt() - x.get("supports").getAsInt());
		JsonArray con = new JsonArray();
		for (JsonObject c : channels) con.add(s.subscriptions().item(s.uid(r), c));
		return ContentApi.ok(con);
	}

	/** /channel/order/add[/pd]/<id>: 1 newly subscribed, 0 already, -1 logged out or no such channel. */
	private Reply subscribe(Request r) {
		String[] p = r.rest("/channel/order/add/");
		String id = p.length > 1 && "pd".equals(p[0]) ? p[1] : p.length > 0 ? p[0] : "", uid = s.uid(r);
		if ("-1".equals(uid) || s.channel(id) == null) return ret(-1);
		return ret(s.subscriptions().add(uid, id) ? 1 : 0);
	}

	/** GET /weather/data/<code>.html: the weatherinfo of a city of the data, dated today; 404 for other codes. */
	private Reply weather(Request r) {
		String[] p = r.rest("/weather/data/");
		String code = p.length > 0 ? p[0].replace(".html", "") : "";
		JsonObject w = data.getAsJsonObject("weather");
		if (!w.has(code)) return Reply.status(404, "no weather for " + code);
		JsonObject c = w.getAsJsonObject(code), info = new JsonObject();
		Date now = new Date();
		info.addProperty("city", c.get("city").getAsString());
		info.addProperty("date_y", new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(now));
		info.addProperty("week", new SimpleDateFormat("EEEE", Locale.CHINA).format(now));
		info.addProperty("cityid", code);
		for (String k : new String[] {"temp", "weather", "wind", "fl"})
			for (int i = 0; i < 4; i++) info.addProperty(k + (i + 1), c.getAsJsonArray(k).get(i).getAsString());
		JsonObject o = new JsonObject();
		o.add("weatherinfo", info);
		return Reply.json(o);
	}
}

// Stand-in for the app's backend (test source path), part 2: the account state it keeps — users with
// their passwords (md5 as the app sends it), profiles, head pictures and bound devices; the SMS codes
// it "sends" (an outbox by phone number that stands in for the phone network); the feedback it got.
package com.dravovel.mcpp.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Accounts {
	static final class User {
		final String uid, phone;
		String psw, nickname = "", sex = "1", mail = "", usertype = "1";
		byte[] headpic;
		int picVersion;
		final List<String> devices = new ArrayList<>();

		User(String uid, String phone, String psw) {
			this.uid = uid;
			this.phone = phone;
			this.psw = psw;
		}
	}

	private static final Map<String, User> byPhone = new LinkedHashMap<>();
	private static final Map<String, User> byUid = new ConcurrentHashMap<>(); // read without the lock (comment names)
	private static final Map<String, String> codes = new HashMap<>(); // phone|businessType[|deviceid] -> code
	private static final Map<String, String> outbox = new HashMap<>(); // phone -> last code sent to it
	private static final List<Map<String, String>> feedback = new ArrayList<>();
	private static final Random random = new Random();
	private static int nextUid = 1001;

	// ---- accessors for tests ----
	/** The last SMS code "sent" to this phone (register, reset or device binding), or null. */
	public static synchronized String lastCode(String phone) {
		return outbox.get(phone);
	}

	/** Feedback kept by /inc/advice, oldest first: uid, title, content, name, mailaddr. */
	public static synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Device ids bound to the user with this phone (empty if none or no such user). */
	public static synchronized List<String> devices(String phone) {
		User u = byPhone.get(phone);
		return u == null ? new ArrayList<String>() : new ArrayList<>(u.devices);
	}

	public static synchronized boolean passwordIs(String phone, String plain) {
		User u = byPhone.get(phone);
		return u != null && u.psw.equals(md5(plain));
	}

	/** uid, nickname, sex, mialaddr of the user with this phone, or null. */
	public static synchronized Map<String, String> profile(String phone) {
		User u = byPhone.get(phone);
		if (u == null) return null;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("uid", u.uid);
		m.put("nickname", u.nickname);
		m.put("sex", u.sex);
		m.put("mialaddr", u.mail);
		return m;
	}

	/** The head picture last uploaded by /user/chginfo/, or null. */
	public static synchronized byte[] headPicture(String phone) {
		User u = byPhone.get(phone);
		return u == null ? null : u.headpic;
	}

	// ---- for the server ----
	static synchronized void load(Iterable<JsonElement> users) {
		byPhone.clear();
		byUid.clear();
		for (JsonElement e : users) {
			JsonObject o = e.getAsJsonObject();
			User u = new User(o.get("uid").getAsString(), o.get("username").getAsString(), md5(o.get("password").getAsString()));
			u.nickname = Subscriptions.str(o, "nickname");
			u.sex = Subscriptions.str(o, "sex");
			u.mail = Subscriptions.str(o, "mialaddr");
			u.usertype = Subscriptions.str(o, "usertype");
			byPhone.put(u.phone, u);
			byUid.put(u.uid, u);
			nextUid = Math.max(nextUid, Integer.parseInt(u.uid) + 1);
		}
	}

	static synchronized User byPhone(String phone) {
		return byPhone.get(phone);
	}

	static User byUid(String uid) {
		return uid == null ? null : byUid.get(uid);
	}

	static synchronized User add(String phone, String psw) {
		User u = new User(String.valueOf(nextUid++), phone, psw);
		byPhone.put(phone, u);
		byUid.put(u.uid, u);
		return u;
	}

	/** Makes a new 6-character code for key and "sends" it to phone. */
	static synchronized void send(String phone, String key) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		outbox.put(phone, code);
	}

	/** True (and the code is used up) when code is the one last sent for key. */
	static synchronized boolean check(String key, String code) {
		if (code == null || !code.equals(codes.get(key))) return false;
		codes.remove(key);
		return true;
	}

	static synchronized void keep(Map<String, String> advice) {
		feedback.add(advice);
	}

	/** As the app's FileOperator.md5: the low byte of each char, lowercase hex. */
	static String md5(String s) {
		try {
			byte[] b = new byte[s.length()];
			for (int i = 0; i < b.length; i++) b[i] = (byte) s.charAt(i);
			StringBuilder h = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) h.append(String.format("%02x", x & 0xff));
			return h.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The token as MsmediaApplication.getToken lays it out: uid and version interleaved, ',' padding. */
	static String token(String uid, String version) {
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < Math.max(uid.length(), version.length()); i++)
			t.append(i < uid.length() ? uid.charAt(i) : ',').append(i < version.length() ? version.charAt(i) : ',');
		return t.toString();
	}

	/** The version (partner id) at the odd positions of a token, as MsmediaApplication.getCorpVersion. */
	static String versionOf(String token) {
		StringBuilder v = new StringBuilder();
		for (int i = 1; token != null && i < token.length(); i += 2)
			if (token.charAt(i) != ',') v.append(token.charAt(i));
		return v.toString();
	}
}

// Stand-in for the app's backend (test source path): each user's subscribed channels, in order.
// Shared by the order list/del endpoints (ContentApi) and the subscription lists/add (part 2).
package com.dravovel.mcpp.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Subscriptions {
	private final BackendServer server;
	private final Map<String, List<String>> byUid = new HashMap<>();

	Subscriptions(BackendServer server) {
		this.server = server;
	}

	/** The user's channel ids in grid order; a new user (and the logged-out "-1") starts with the data's "sub" channels. */
	public synchronized List<String> list(String uid) {
		return new ArrayList<>(own(uid));
	}

	public synchronized boolean has(String uid, String channelID) {
		return own(uid).contains(channelID);
	}

	/** True if newly subscribed, false if already subscribed or no such channel. */
	public synchronized boolean add(String uid, String channelID) {
		if (server.channel(channelID) == null || own(uid).contains(channelID)) return false;
		return own(uid).add(channelID);
	}

	/** True if removed; a channel whose data says "delete":"0" can't be removed. */
	public synchronized boolean remove(String uid, String channelID) {
		JsonObject c = server.channel(channelID);
		if (c == null || !deletable(c)) return false;
		return own(uid).remove(channelID);
	}

	/** Moves a subscribed channel to a new grid position. */
	public synchronized boolean move(String uid, String channelID, int position) {
		List<String> l = own(uid);
		if (!l.remove(channelID)) return false;
		l.add(Math.max(0, Math.min(position, l.size())), channelID);
		return true;
	}

	public static boolean deletable(JsonObject c) {
		return !c.has("delete") || "1".equals(c.get("delete").getAsString());
	}

	/**
	 * The common list item of the subscription screens: c_name, c_icon, channelID, type, order
	 * ("1" = subscribed by this user), delete, lm_type, pdtype, supports.
	 */
	public synchronized JsonObject item(String uid, JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("c_name", str(c, "c_name"));
		o.addProperty("c_icon", server.icon(c));
		o.addProperty("channelID", str(c, "channelID"));
		o.addProperty("type", str(c, "type"));
		o.addProperty("order", own(uid).contains(str(c, "channelID")) ? "1" : "0");
		o.addProperty("delete", deletable(c) ? "1" : "0");
		o.addProperty("lm_type", str(c, "lm_type"));
		o.addProperty("pdtype", str(c, "pdtype"));
		o.addProperty("supports", c.has("supports") ? c.get("supports").getAsInt() : 0);
		return o;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private List<String> own(String uid) {
		List<String> l = byUid.get(uid);
		if (l == null) {
			l = new ArrayList<>();
			for (JsonElement e : server.data().getAsJsonArray("channels")) {
				JsonObject c = e.getAsJsonObject();
				if (c.has("sub") && c.get("sub").getAsBoolean()) l.add(str(c, "channelID"));
			}
			byUid.put(uid, l);
		}
		return l;
	}
}

// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SiteRoutes {

	static void register(final StubServer s) {
		StubServer.Route branches = new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return branches(s, r);
			}
		};
		s.route("/system/branch_list_noauth.jspa", false, branches);
		s.route("/system/branch_lists.jspa", true, branches);
		s.route("/system/user_feedback.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String content = r.get("content").trim();
				if (content.isEmpty()) throw new StubServer.Fail("1001", "请输入反馈内容");
				if (content.length() > 500) throw new StubServer.Fail("1001", "反馈内容不能超过500字");
				JsonObject feedback = new JsonObject();
				feedback.addProperty("type", r.get("type").isEmpty() ? "4" : r.get("type"));
				feedback.addProperty("content", content);
				feedback.addProperty("concate", r.get("concate"));
				if (r.member != null) feedback.addProperty("uid", r.member.get("uid").getAsString());
				feedback.addProperty("create_date", System.currentTimeMillis());
				s.data.getAsJsonArray("feedback").add(feedback);
				return true;
			}
		});
	}

	/** The branches whose name or address holds the keywords, nearest first, one page of them. */
	private static JsonArray branches(StubServer s, StubServer.Request r) {
		double lat = number(r.get("latitude")), lng = number(r.get("longitude"));
		String keywords = r.get("keywords").trim();
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : s.data.getAsJsonArray("branches")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			if (!keywords.isEmpty() && !b.get("name").getAsString().contains(keywords)
					&& !b.get("location_address").getAsString().contains(keywords)) continue;
			b.addProperty("distance", Math.round(metres(lat, lng,
					b.get("location_latitude").getAsDouble(), b.get("location_longitude").getAsDouble())));
			found.add(b);
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble());
			}
		});
		int size = Math.max(1, (int) number(r.get("page_size"), 5));
		int from = Math.max(0, (int) number(r.get("page_index"), 0)) * size;
		JsonArray page = new JsonArray();
		for (int i = from; i < Math.min(found.size(), from + size); i++) page.add(found.get(i));
		return page;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double number(String text) {
		return number(text, 0);
	}

	private static double number(String text, double otherwise) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}

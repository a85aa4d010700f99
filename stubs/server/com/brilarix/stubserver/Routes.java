// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Routes {

	static void register(final StubServer s) {
		s.route("/tools/checkToUpdate.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject latest = s.data.getAsJsonObject("version").deepCopy();
				boolean newer = compareVersions(latest.get("version").getAsString(), r.get("version")) > 0;
				latest.addProperty("isNewestVersion", newer ? "NO" : "YES");
				latest.addProperty("equipmentType", r.get("equipmentType"));
				return latest;
			}
		});
		s.route("/sso/token_refresh.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = s.tokens.remove(r.token);
				JsonObject detail = new JsonObject();
				detail.addProperty("token", s.newToken(phone));
				return detail;
			}
		});
		s.route("/tools/advertisement_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonElement e : s.data.getAsJsonArray("ads")) {
					JsonObject ad = e.getAsJsonObject().deepCopy();
					ad.addProperty("image_url", s.absolute(ad.get("image_url").getAsString()));
					ad.addProperty("target", s.absolute(ad.get("target").getAsString()));
					if (ad.get("position").getAsString().equals(r.get("position"))) list.add(ad);
				}
				return list;
			}
		});
	}

	/** Compares dotted versions such as 1.0 and 1.2.1 number by number. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

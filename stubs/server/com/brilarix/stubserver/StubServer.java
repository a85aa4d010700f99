// Stand-in for the app's server (/app2/...*.jspa), which can't be had: a small working replacement
// written from the app's callers. In-memory state seeded from data.json beside this folder.
package com.brilarix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

	/** One request as the routes see it. */
	public static class Request {
		public String method, path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public JsonObject json = new JsonObject();
		public byte[] body;
		public String token = "";
		public double lng, lat;
		public JsonObject member;

		public String get(String name) {
			return params.containsKey(name) ? params.get(name) : "";
		}
	}

	/** A reply other than plain success: its code and message end the request. */
	public static class Fail extends RuntimeException {
		final String code;

		public Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** A route answers the detail, or a whole envelope when it returns a JsonObject holding "code". */
	public interface Route {
		Object handle(Request r);
	}

	public static final Gson GSON = new Gson();
	public final JsonObject data;
	public final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Boolean> needsLogin = new HashMap<String, Boolean>();
	private HttpServer http;

	public StubServer(JsonObject data) {
		this.data = data;
		Routes.register(this);
		AccountRoutes.register(this);
		WaybillRoutes.register(this);
		OrderRoutes.register(this);
		RecordRoutes.register(this);
		SiteRoutes.register(this);
		MemberRoutes.register(this);
		EcappRoutes.register(this);
		EcappAccountRoutes.register(this);
		EcappWaybillRoutes.register(this);
		EcappOrderRoutes.register(this);
		EcappMoreRoutes.register(this);
		HybridRoutes.register(this);
	}

	public static StubServer start(int port) throws Exception {
		File file = new File(System.getProperty("stub.data", "stubs/server/data.json"));
		StubServer s = new StubServer(JsonParser.parseString(
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/app2/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				s.serve(ex);
			}
		});
		s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		s.http.start();
		return s;
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/app2";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stub server at " + s.base());
	}

	/** Adds a path; with login=true a request without a valid token gets code 1004. */
	public void route(String path, boolean login, Route route) {
		routes.put(path, route);
		needsLogin.put(path, login);
	}

	public String newToken(String phone) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, phone);
		return token;
	}

	public JsonObject member(String phone) {
		JsonObject members = data.getAsJsonObject("members");
		return members.has(phone) ? members.getAsJsonObject(phone) : null;
	}

	private void serve(HttpExchange ex) {
		Request r = new Request();
		String code = "1000";
		Object reply;
		try {
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getRawPath().substring("/app2".length());
			parse(ex.getRequestURI().getRawQuery(), r.params);
			if (r.path.startsWith("/h5/")) {
				serveFile(ex, r);
				return;
			}
			r.body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(r.body, StandardCharsets.UTF_8).trim();
			if (type != null && type.contains("json") && text.startsWith("{")) {
				r.json = JsonParser.parseString(text).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : r.json.entrySet())
					if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
			} else if (type != null && type.contains("form")) {
				parse(text, r.params);
			}
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth != null) {
				String[] parts = auth.split("<>", -1);
				if (parts.length == 4) {
					r.token = parts[1];
					r.lng = number(parts[2]);
					r.lat = number(parts[3]);
				}
			}
			if (tokens.containsKey(r.token)) r.member = member(tokens.get(r.token));
			Route route = routes.get(r.path);
			if (route == null) {
				send(ex, 404, envelope("1404", "未知接口", null));
				log(r, "404");
				return;
			}
			if (needsLogin.get(r.path) && r.member == null) throw new Fail("1004", "请先登录");
			synchronized (this) {
				reply = route.handle(r);
			}
		} catch (Fail f) {
			code = f.code;
			reply = envelope(f.code, f.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			code = "1500";
			reply = envelope("1500", "服务器错误", null);
		}
		JsonObject env = reply instanceof JsonObject && ((JsonObject) reply).has("code")
				? (JsonObject) reply : envelope("1000", "成功", GSON.toJsonTree(reply));
		code = env.get("code").getAsString();
		log(r, code);
		send(ex, 200, env);
	}

	/** The H5 pages and images under h5/ beside data.json. */
	private void serveFile(HttpExchange ex, Request r) throws Exception {
		File root = new File(System.getProperty("stub.data", "stubs/server/data.json")).getAbsoluteFile().getParentFile();
		File file = new File(root, r.path.substring(1));
		boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
		byte[] bytes = found ? Files.readAllBytes(file.toPath()) : new byte[0];
		ex.getResponseHeaders().set("Content-Type", r.path.endsWith(".png") ? "image/png" : "text/html;charset=UTF-8");
		ex.sendResponseHeaders(found ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
		System.out.println("[stub server] GET /app2" + r.path + " -> " + (found ? 200 : 404));
	}

	/** An address the app can open: paths of this server get its base. */
	public String absolute(String url) {
		return url.startsWith("/") ? base() + url : url;
	}

	public static JsonObject envelope(String code, String message, JsonElement detail) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("message", message);
		if (detail != null && !detail.isJsonNull()) o.add("detail", detail);
		return o;
	}

	private static void log(Request r, String code) {
		System.out.println("[stub server] " + r.method + " /app2" + r.path + " " + r.params + " -> " + code);
	}

	private static void send(HttpExchange ex, int status, JsonObject body) {
		try {
			byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null) return;
		query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				into.put(key, value);
			}
		}
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}
}

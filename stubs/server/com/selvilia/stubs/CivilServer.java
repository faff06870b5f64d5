/*
 * 替身 (stand-in) of the civil video platform that com.telberen.client.TelberenClient calls. The real platform
 * commands cameras; this one only keeps users, their keys and their sub-users, in memory. It checks each request's
 * signature (wrong → 401) and date (off by more than five minutes → 412 with its own date in X-Telberen-Date),
 * then runs civil.user.AddSubUser / civil.user.DeleteSubUser posted to /civil/api.
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.selvilia.stubs.CivilServer
 *        -Dexec.args="port user password"
 */
package com.selvilia.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class CivilServer {
	private static final String DATE_HEADER = "X-Telberen-Date";
	private static final long MAX_SKEW = 5 * 60 * 1000L;

	private final HttpServer server;
	/** 用户 → key (密码的 md5, 签名所用) */
	private final Map<String, String> keys = new ConcurrentHashMap<String, String>();
	private final Map<String, Set<String>> subUsers = new ConcurrentHashMap<String, Set<String>>();
	private volatile long clockAhead;

	public static void main(String[] args) throws IOException {
		CivilServer civil = new CivilServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 2) {
			civil.addUser(args[1], args[2]);
		}
		System.out.println("CivilServer on 127.0.0.1:" + civil.getPort());
	}

	public CivilServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/civil/api", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void addUser(String username, String password) {
		keys.put(username, md5hex(password));
		subUsers.put(username, new LinkedHashSet<String>());
	}

	public Set<String> getSubUsers(String username) {
		return subUsers.get(username);
	}

	/** the stand-in's clock runs this far ahead of the machine's */
	public void setClockAhead(long millis) {
		clockAhead = millis;
	}

	private void handle(HttpExchange ex) throws IOException {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis() + clockAhead;
		ex.getResponseHeaders().set(DATE_HEADER, format.format(new Date(now)));

		String date = ex.getRequestHeaders().getFirst(DATE_HEADER);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		int colon = auth == null ? -1 : auth.lastIndexOf(':');
		String user = colon < 0 ? null : auth.substring(0, colon);
		String key = user == null ? null : keys.get(user);
		if (key == null || date == null || !auth.substring(colon + 1).equals(md5hex(user + ":" + key + ":" + date
				+ ":" + ex.getRequestMethod() + ":" + ex.getRequestURI().getPath()))) {
			reply(ex, 401, null);
			return;
		}
		try {
			if (Math.abs(format.parse(date).getTime() - now) > MAX_SKEW) {
				reply(ex, 412, null);
				return;
			}
		} catch (ParseException e) {
			reply(ex, 412, null);
			return;
		}

		String method;
		try {
			JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
					.getAsJsonObject();
			method = req.get("method").getAsString();
			JsonObject data = req.getAsJsonObject("data");
			Set<String> subs = subUsers.get(data.get("username").getAsString());
			if (subs == null) {
				reply(ex, 404, null);
				return;
			}
			boolean add = method.equals("civil.user.AddSubUser");
			if (!add && !method.equals("civil.user.DeleteSubUser")) {
				// Only these two methods are handled; any other, such as one that would command a
				// camera, lands in the 400 answer below.
				throw new IllegalArgumentException(method);
			}
			for (JsonElement sub : data.getAsJsonArray("subUsers")) {
				if (add) {
					subs.add(sub.getAsJsonObject().get("username").getAsString());
				} else {
					subs.remove(sub.getAsString());
				}
			}
		} catch (RuntimeException e) {
			reply(ex, 400, null);
			return;
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("method", method);
		answer.add("data", new JsonObject());
		reply(ex, 200, answer.toString());
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String md5hex(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Stand-in for the two servers the app talks to, on one loopback port that the app reaches as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>): requests for the CAS host (URLs.CAS_BASE_URL) go to
 * CasStandIn, those for the app server's host (URLs.HOST) to AppStandIn. State lives in memory only.
 */
package com.selvilia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvilia.smarthome.common.URLs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class StandInServer {

	public final CasStandIn cas = new CasStandIn();
	public final AppStandIn app = new AppStandIn(cas);
	private final HttpServer server;

	/** Starts on the given loopback port (0: a free one). */
	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::dispatch);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			Call call = new Call(exchange);
			if (call.host.equals(URI.create(URLs.CAS_BASE_URL).getHost())) {
				cas.handle(call);
			} else if (call.host.equals(URI.create(URLs.HOST).getHost())) {
				app.handle(call);
			} else {
				call.text(404, "no such host: " + call.host);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in servers on port " + server.port() + ": -Dhttp.proxyHost="
				+ InetAddress.getLoopbackAddress().getHostAddress() + " -Dhttp.proxyPort=" + server.port());
	}

	/** One request: host, path (repeated slashes folded), query and form parameters, body, cookies. */
	static class Call {
		final HttpExchange exchange;
		final String host;
		final String path;
		final String body;
		final Map<String, String> params = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			String hostHeader = exchange.getRequestHeaders().getFirst("Host");
			host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "");
			path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = exchange.getRequestBody().read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
			parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(body);
			}
			String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
			for (String pair : cookieHeader == null ? new String[0] : cookieHeader.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				cookies.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}

		private void parse(String query) {
			for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : null);
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The body as a JSON object ({} when empty). */
		JsonObject json() {
			return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		}

		void setCookie(String name, String value) {
			exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
		}

		void reply(int status, String type, byte[] bytes) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}

		void text(int status, String text) throws IOException {
			reply(status, "text/plain;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		void json(JsonElement json) throws IOException {
			reply(200, "application/json;charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
		}

		/** The app's ReturnObject: {success, obj, msg}. */
		void result(boolean success, JsonElement obj, String msg) throws IOException {
			JsonObject answer = new JsonObject();
			answer.addProperty("success", success);
			answer.add("obj", obj);
			answer.addProperty("msg", msg);
			json(answer);
		}

		void png(BufferedImage image) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			reply(200, "image/png", out.toByteArray());
		}
	}
}

/*
 * Stand-in for the two servers the app talks to, on one loopback port that the app reaches as its HTTPS proxy
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>; plain HTTP is refused): a CONNECT is answered with TLS
 * under stubs/server/standin.p12 (a self-signed certificate for both hosts, password "standin", which the app's
 * JVM is to trust as javax.net.ssl.trustStore), then requests for the CAS host (URLs.CAS_BASE_URL) go to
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
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {

	public final CasStandIn cas = new CasStandIn();
	public final AppStandIn app = new AppStandIn(cas);
	private final HttpServer server;
	private final ServerSocket proxy;
	private final SSLContext tls;

	/** Starts on the given loopback port (0: a free one). */
	public StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::dispatch);
		server.start();
		try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, "standin".toCharArray());
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, "standin".toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		new Thread(this::accept, "stand-in proxy").start();
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		server.stop(0);
	}

	private void accept() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				new Thread(() -> tunnel(client), "stand-in tunnel").start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** One proxy connection: a CONNECT, then TLS as the requested host, whose bytes go to the HTTP server. */
	private void tunnel(Socket client) {
		try {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = client.getInputStream().read();
				if (b < 0) {
					throw new IOException("no request");
				}
				head.write(b);
			}
			if (!head.toString("ISO-8859-1").startsWith("CONNECT ")) {
				// A request that is not CONNECT gets no status line here, unlike a proxy, which
				// answers or forwards it; the catch below just closes the socket.
				throw new IOException("HTTPS only");
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
			SSLSocket front = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
			front.setUseClientMode(false);
			new Thread(() -> copy(front, back), "stand-in tunnel").start();
			copy(back, front);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies until either side ends, then closes both. */
	private static void copy(Socket from, Socket to) {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = from.getInputStream().read(buffer)) > 0;) {
				to.getOutputStream().write(buffer, 0, n);
				to.getOutputStream().flush();
			}
		} catch (IOException e) {
			// the other side closed
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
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
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.out.println("stand-in servers on port " + server.port() + ": -Dhttps.proxyHost=" + host
				+ " -Dhttps.proxyPort=" + server.port() + " -Djavax.net.ssl.trustStore=stubs/server/standin.p12"
				+ " -Djavax.net.ssl.trustStorePassword=standin");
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

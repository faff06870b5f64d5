package com.selvilia.testsupport;

import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.common.URLs;
import com.selvilia.stubs.StandInServer;

import java.net.InetAddress;

/**
 * The stand-in servers (stubs/server) for a test: {@code server = StandIns.start();} in @Before starts them on a
 * free loopback port and points the JVM's HTTPS proxy (https.proxyHost/https.proxyPort) at them, so that HttpClient,
 * OkHttp and HttpURLConnection reach them for URLs.HOST and URLs.CAS_BASE_URL; {@code StandIns.stop(server);} in
 * @After stops them and clears the proxy. {@code StandIns.signIn(server, app, "alice", "13800000001")} registers
 * that user (password "secret", full name "alice全名") and signs the app in through its own login, reading the
 * captcha off the server. Hooks: server.cas.lastPatchca(), server.cas.webSignIn(username) (a TGT, as the web
 * portal's CASTGC cookie), server.app.takeOffline(deviceId), server.app.phoneCalls(),
 * server.app.publishVersion(code, name).
 */
public final class StandIns {

	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer(0);
		System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public static void stop(StandInServer server) {
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		server.stop();
	}

	public static void signIn(StandInServer server, AppContext app, String username, String phone) throws Exception {
		UserDto user = new UserDto();
		user.setUsername(username);
		user.setPassword("secret");
		user.setPhone(phone);
		user.setFullname(username + "全名");
		app.register(user);
		app.getPatcha();
		app.login(URLs.CAS_BACK_URL, username, "secret", server.cas.lastPatchca());
	}
}

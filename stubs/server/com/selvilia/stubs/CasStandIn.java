/*
 * Stand-in for the CAS sign-in server and its user centre (URLs.CAS_BASE_URL): users, a captcha per client
 * (cookie PATCHCA), REST tickets (TGT from name, password and captcha answer; ST for a service), the "bixuluru"
 * sign-in with a live TGT as user name, and the register checks. Not the real server: in memory only.
 */
package com.selvilia.stubs;

import com.google.gson.JsonObject;
import com.selvilia.smarthome.common.URLs;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CasStandIn {

	/** 7-segment lines a..g lit by each digit, and where each lies in a 16x28 cell (x, y, w, h). */
	private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
	private static final int[][] SEGMENTS = {{2, 2, 12, 3}, {13, 2, 3, 13}, {13, 14, 3, 13}, {2, 24, 12, 3}, {0, 14, 3, 13}, {0, 2, 3, 13}, {2, 13, 12, 3}};

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> users = new HashMap<>(); // username -> {password, phone}
	private final Map<String, String> patchcas = new HashMap<>(); // client -> answer
	private final Map<String, String> tgts = new HashMap<>(); // TGT -> username
	private final Map<String, String[]> sts = new HashMap<>(); // ST -> {username, service}
	private String lastPatchca;

	synchronized void handle(StandInServer.Call call) throws IOException {
		Map<String, String> p = call.params;
		if (call.path.equals("/patchca")) {
			patchca(call);
		} else if (call.path.equals("/v1/tickets")) {
			grantTicket(call, p.get("username"), p.get("password"), patchcas.remove(call.cookies.get("PATCHCA")), p.get("patchca"));
		} else if (call.path.startsWith("/v1/tickets/")) {
			String user = tgts.get(call.path.substring("/v1/tickets/".length()));
			if (user == null) {
				call.text(404, "TGT不存在或已失效");
				return;
			}
			String st = "ST-" + UUID.randomUUID();
			sts.put(st, new String[] {user, p.get("service")});
			call.text(200, st);
		} else if (call.path.equals("/user/checkUsername")) {
			call.text(200, String.valueOf(!users.containsKey(p.get("username"))));
		} else if (call.path.equals("/user/checkMobile")) {
			call.text(200, String.valueOf(userByPhone(p.get("mobile")) == null));
		} else if (call.path.equals("/user/add")) {
			addUser(call, p.get("username"), p.get("password"), p.get("phone"));
		} else {
			call.text(404, "not found: " + call.path);
		}
	}

	/** A new captcha for this client: four digits drawn as segments, dark on light. */
	private void patchca(StandInServer.Call call) throws IOException {
		String client = call.cookies.get("PATCHCA");
		if (client == null) {
			client = UUID.randomUUID().toString();
			call.setCookie("PATCHCA", client);
		}
		String answer = String.format("%04d", random.nextInt(10000));
		patchcas.put(client, answer);
		lastPatchca = answer;
		BufferedImage image = new BufferedImage(96, 36, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(0xF0F0E0));
		g.fillRect(0, 0, 96, 36);
		g.setColor(new java.awt.Color(0x203060));
		for (int i = 0; i < 4; i++) {
			for (char s : DIGITS[answer.charAt(i) - '0'].toCharArray()) {
				int[] r = SEGMENTS[s - 'a'];
				g.fillRect(8 + i * 22 + r[0], 4 + r[1], r[2], r[3]);
			}
		}
		g.dispose();
		call.png(image);
	}

	private void grantTicket(StandInServer.Call call, String username, String password, String expected, String answer)
			throws IOException {
		String user;
		if ("bixuluru".equals(password)) {
			user = tgts.get(username);
			if (user == null) {
				call.text(400, "登录凭证已失效");
				return;
			}
		} else if (expected == null || !expected.equalsIgnoreCase(answer)) {
			call.text(400, "验证码错误");
			return;
		} else if (!users.containsKey(username) || !users.get(username)[0].equals(password)) {
			call.text(400, "用户名或密码错误");
			return;
		} else {
			user = username;
		}
		String tgt = webSignIn(user);
		call.exchange.getResponseHeaders().set("Location", URLs.CAS_BASE_URL + "v1/tickets/" + tgt);
		call.text(201, tgt);
	}

	private void addUser(StandInServer.Call call, String username, String password, String phone) throws IOException {
		String msg = username == null || username.isEmpty() || password == null || password.isEmpty() ? "用户名和密码不能为空"
				: users.containsKey(username) ? "用户名已存在" : userByPhone(phone) != null ? "手机号码已存在" : null;
		if (msg != null) {
			call.result(false, null, msg);
			return;
		}
		users.put(username, new String[] {password, phone});
		JsonObject user = new JsonObject();
		user.addProperty("username", username);
		user.addProperty("phone", phone);
		call.result(true, user, "注册成功");
	}

	private String userByPhone(String phone) {
		for (Map.Entry<String, String[]> user : users.entrySet()) {
			if (phone != null && phone.equals(user.getValue()[1])) {
				return user.getKey();
			}
		}
		return null;
	}

	synchronized boolean hasUser(String username) {
		return users.containsKey(username);
	}

	/** The user a service ticket was granted to, if it was for this service; a ticket serves once. */
	synchronized String validate(String st, String service) {
		String[] granted = st == null ? null : sts.remove(st);
		return granted != null && granted[1].equals(service) ? granted[0] : null;
	}

	/** Test hook: the TGT that signing in on the web portal gives this user (its CASTGC cookie value). */
	public synchronized String webSignIn(String username) {
		String tgt = "TGT-" + UUID.randomUUID();
		tgts.put(tgt, username);
		return tgt;
	}

	/** Test hook: the answer of the captcha drawn last (what the user reads off the image). */
	public synchronized String lastPatchca() {
		return lastPatchca;
	}
}

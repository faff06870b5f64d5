/*
 * Stand-in for the app server (URLs.HOST), which in life commands the cameras: CAS service-ticket check and
 * sessions (cookie JSESSIONID), user profiles, access tokens, bound devices (online once bound; channels and stream
 * URLs computed from the device id), shares to the square and to persons, call statistics, payment charges and
 * picture files. Not the real server: in memory only; a call that needs a session and has none gets 401.
 */
package com.selvilia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvilia.smarthome.common.URLs;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppStandIn {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final CasStandIn cas;
	private final Map<String, JsonObject> profiles = new HashMap<>(); // username -> {username, phone, fullname, pic}
	private final Map<String, String> sessions = new HashMap<>(); // JSESSIONID -> username
	private final Map<String, String> tokens = new HashMap<>(); // access token -> username
	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final List<JsonObject> phoneCalls = new ArrayList<>();
	private int charges;
	private int versionCode = 1;
	private String versionName = "1.0";

	private static class Device {
		final String id;
		final String owner;
		String name;
		boolean online = true;
		String squareDt; // when shared to the square, else null
		final Map<String, JsonObject> personal = new LinkedHashMap<>(); // to-user mobile -> share

		Device(String id, String owner) {
			this.id = id;
			this.owner = owner;
			this.name = id;
		}

		int channels() {
			// The channel count here comes from the id's hash, 1 to 4, and not from anything a
			// camera reports; floorMod keeps a negative hash in range, e.g. a hash of -7 gives
			// floorMod 1 and so 2 channels.
			return 1 + Math.floorMod(id.hashCode(), 4);
		}
	}

	/** A business refusal: answered as ReturnObject{success: false, msg}. */
	private static class Refused extends Exception {
		Refused(String msg) {
			super(msg);
		}
	}

	AppStandIn(CasStandIn cas) {
		this.cas = cas;
	}

	synchronized void handle(StandInServer.Call call) throws IOException {
		String path = call.path;
		String user = sessions.get(call.cookies.get("JSESSIONID"));
		try {
			if (path.equals("/j_spring_cas_security_check")) {
				String granted = cas.validate(call.params.get("ticket"), URLs.CAS_BACK_URL);
				if (granted == null) {
					call.text(401, "票据无效");
					return;
				}
				String session = UUID.randomUUID().toString();
				sessions.put(session, granted);
				call.setCookie("JSESSIONID", session);
				call.text(200, "OK");
			} else if (path.equals("/api/v1/dh/user/register")) {
				call.result(true, register(call.json()), "注册成功");
			} else if (path.equals("/api/version/android")) {
				JsonObject version = new JsonObject();
				version.addProperty("versionCode", versionCode);
				version.addProperty("versionName", versionName);
				call.result(true, version, null);
			} else if (path.equals("/common/callPhoneStatistics")) {
				phoneCalls.add(call.json());
				call.result(true, null, null);
			} else if (path.equals("/pay/pingxx/getCharge")) {
				JsonObject charge = call.json();
				// Unlike a Ping++ charge, which has a random id after ch_ and a credential for the
				// payment channel, this is the posted body with a running number for the id (ch_1,
				// ch_2, ...) and no credential.
				charge.addProperty("id", "ch_" + (++charges));
				charge.addProperty("object", "charge");
				charge.addProperty("paid", false);
				charge.addProperty("created", System.currentTimeMillis() / 1000);
				call.json(charge);
			} else if (path.equals("/system/upload/picView") && call.params.get("fileName") != null) {
				// Whatever the file name, the picture is a 64x48 block of one colour taken from
				// the low 24 bits of the name's hash, so one name always draws the same colour and
				// no uploaded file stands behind it.
				BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics2D g = image.createGraphics();
				g.setColor(new java.awt.Color(call.params.get("fileName").hashCode() & 0xFFFFFF));
				g.fillRect(0, 0, 64, 48);
				g.dispose();
				call.png(image);
			} else if (user == null) {
				call.text(401, "请先登录");
			} else if (path.equals("/system/user/me")) {
				call.json(profile(user));
			} else if (path.startsWith("/api/v1/dh/")) {
				call.result(true, api(path.substring("/api/v1/dh/".length()), user, call.json()), "操作成功");
			} else {
				call.text(404, "not found: " + path);
			}
		} catch (Refused e) {
			call.result(false, null, e.getMessage());
		}
	}

	private JsonObject register(JsonObject request) throws Refused {
		String username = str(request, "username");
		if (!cas.hasUser(username)) {
			throw new Refused("用户中心无此用户");
		}
		if (profiles.containsKey(username)) {
			throw new Refused("用户已注册");
		}
		JsonObject profile = new JsonObject();
		for (String key : new String[] {"username", "phone", "fullname", "pic"}) {
			profile.addProperty(key, str(request, key));
		}
		profiles.put(username, profile);
		return profile;
	}

	private JsonObject profile(String user) {
		JsonObject profile = profiles.get(user);
		if (profile == null) {
			profile = new JsonObject();
			profile.addProperty("username", user);
		}
		return profile;
	}

	private String phone(String user) {
		return str(profile(user), "phone");
	}

	private JsonElement api(String op, String user, JsonObject request) throws Refused {
		String deviceId = str(request, "deviceId");
		Device device = deviceId == null ? null : devices.get(deviceId);
		String mobile = str(request, "toUserMobile");
		String now = LocalDateTime.now().format(DATE);
		JsonArray list = new JsonArray();
		switch (op) {
		case "user/getAccessToken":
			if (!user.equals(str(request, "username"))) {
				throw new Refused("用户不符");
			}
			String token = "AT-" + UUID.randomUUID();
			tokens.put(token, user);
			JsonObject answer = new JsonObject();
			answer.addProperty("accessToken", token);
			return answer;
		case "device/getDevices":
		case "device/deviceManage":
			if (!user.equals(tokens.get(str(request, "accessToken")))) {
				throw new Refused("accessToken无效");
			}
			for (Device d : devices.values()) {
				// the user's own devices; getDevices adds those shared to the user's mobile
				if (d.owner.equals(user) || op.equals("device/getDevices") && d.personal.containsKey(phone(user))) {
					list.add(json(d));
				}
			}
			return list;
		case "device/bindDevice":
			if (deviceId == null || deviceId.trim().isEmpty()) {
				throw new Refused("设备序列号不能为空");
			}
			if (device != null) {
				throw new Refused("设备已被绑定");
			}
			devices.put(deviceId, new Device(deviceId, user));
			return null;
		case "device/unbindDevice":
			devices.remove(own(device, user).id);
			return null;
		case "device/updateDeviceName":
			String name = str(request, "name");
			if (name == null || name.trim().isEmpty()) {
				throw new Refused("设备名称不能为空");
			}
			own(device, user).name = name;
			return null;
		case "device/shareDevice":
			own(device, user);
			if ("square".equals(str(request, "sharedType"))) {
				device.squareDt = now;
			} else if ("personal".equals(str(request, "sharedType")) && mobile != null && !mobile.isEmpty()) {
				JsonObject share = new JsonObject();
				share.addProperty("toUserMobile", mobile);
				share.addProperty("title", str(request, "title"));
				share.addProperty("shareCreateDt", now);
				share.addProperty("shareEndDt", str(request, "shareEndDt"));
				device.personal.put(mobile, share);
			} else {
				throw new Refused("分享类型或被分享人有误");
			}
			return null;
		case "device/cancelDeviceShared":
			own(device, user);
			if ("square".equals(str(request, "sharedType")) && device.squareDt != null) {
				device.squareDt = null;
			} else if (!"personal".equals(str(request, "sharedType")) || device.personal.remove(mobile) == null) {
				throw new Refused("没有这个分享");
			}
			return null;
		case "device/getDeviceSquare":
		case "device/getDeviceShareSquare":
			for (Device d : devices.values()) {
				// getDeviceShareSquare: only those of the owner with this mobile
				if (d.squareDt != null && (op.equals("device/getDeviceSquare") || ownedBy(d, str(request, "ownerMobile")))) {
					JsonObject share = json(d);
					share.addProperty("shareCreateDt", d.squareDt);
					list.add(share);
				}
			}
			return list;
		case "device/getDeviceSharePersonal":
			for (Device d : devices.values()) {
				if (ownedBy(d, str(request, "ownerMobile"))) {
					for (JsonObject share : d.personal.values()) {
						JsonObject item = json(d);
						share.entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
						list.add(item);
					}
				}
			}
			return list;
		case "device/getDeviceChannels":
			JsonObject channels = json(visible(device, user));
			JsonArray array = new JsonArray();
			for (int i = 0; i < device.channels(); i++) {
				JsonObject channel = new JsonObject();
				channel.addProperty("channelId", String.valueOf(i));
				channel.addProperty("channelName", "通道" + (i + 1));
				channel.addProperty("channelPic", device.id + "_" + i + ".png");
				array.add(channel);
			}
			channels.add("channels", array);
			return channels;
		case "device/getRealplayUrl":
			visible(device, user);
			String channelId = str(request, "channelId");
			if (!String.valueOf(channelId).matches("\\d") || Integer.parseInt(channelId) >= device.channels()) {
				throw new Refused("通道不存在");
			}
			if (!device.online) {
				throw new Refused("设备不在线");
			}
			JsonObject url = new JsonObject();
			url.addProperty("resource", "rtsp://" + URI.create(URLs.HOST).getHost() + "/live/" + device.id + "/"
					+ channelId + "?streamType=" + str(request, "streamType"));
			return url;
		default:
			throw new Refused("未知接口：" + op);
		}
	}

	private Device own(Device device, String user) throws Refused {
		if (device == null || !device.owner.equals(user)) {
			throw new Refused("不是您绑定的设备");
		}
		return device;
	}

	/** The owner, anyone while it is on the square, and the persons it is shared to may watch a device. */
	private Device visible(Device device, String user) throws Refused {
		if (device == null || !device.owner.equals(user) && device.squareDt == null && !device.personal.containsKey(phone(user))) {
			throw new Refused("无权查看该设备");
		}
		return device;
	}

	private boolean ownedBy(Device device, String ownerMobile) {
		return ownerMobile != null && ownerMobile.equals(phone(device.owner));
	}

	private static JsonObject json(Device device) {
		JsonObject json = new JsonObject();
		json.addProperty("deviceId", device.id);
		json.addProperty("name", device.name);
		json.addProperty("online", device.online);
		json.addProperty("shared", device.squareDt != null);
		return json;
	}

	private static String str(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** Test hook: the camera loses its connection (a user can't do that from the app). */
	public synchronized void takeOffline(String deviceId) {
		devices.get(deviceId).online = false;
	}

	/** Test hook: the call statistics received so far, as posted. */
	public synchronized List<JsonObject> phoneCalls() {
		return new ArrayList<>(phoneCalls);
	}

	/** Test hook: publish a new Android version (done by the operators, not from the app). */
	public synchronized void publishVersion(int code, String name) {
		versionCode = code;
		versionName = name;
	}
}

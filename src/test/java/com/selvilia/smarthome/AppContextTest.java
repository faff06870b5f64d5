/*
 * Exercises the data layer through the AppContext that Robolectric creates, against test servers
 * started fresh for each test. The tests cover registration, CAS sign-in by password and captcha
 * or by web ticket, device binding, sharing, channels and streams, the version check and call
 * reporting. Failures are checked through refused, which returns the thrown exception so its
 * message or flags can be compared.
 */
package com.selvilia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvilia.smarthome.api.ApiClient;
import com.selvilia.smarthome.api.dto.CallPhoneStatisticsDto;
import com.selvilia.smarthome.api.dto.GetDeviceShareRequestDto;
import com.selvilia.smarthome.api.dto.GetDevicesResponseDto;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.bean.Channel;
import com.selvilia.smarthome.bean.Device;
import com.selvilia.smarthome.client.CasAuthenticationException;
import com.selvilia.smarthome.client.ServerCertHttpClient;
import com.selvilia.smarthome.common.URLs;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.StandIns;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer through AppContext as the app creates it, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

	private StandInServer server;
	private AppContext app;

	interface Job {
		void run() throws Exception;
	}

	/**
	 * Returns the AppException or CasAuthenticationException thrown by the job; any other
	 * exception passes through, and a job that returns normally fails the test.
	 */
	private static Exception refused(Job job) throws Exception {
		try {
			job.run();
		} catch (AppException | CasAuthenticationException e) {
			return e;
		}
		fail("not refused");
		return null;
	}

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	@Test
	public void registerRefusesTakenUsername() throws Exception {
		final UserDto user = new UserDto();
		user.setUsername("alice");
		user.setPassword("secret");
		user.setPhone("13800000001");
		assertEquals("alice", app.register(user).getUsername());
		// Only the phone changes, so the refusal comes from the username alone.
		user.setPhone("13800000002");
		assertEquals("[用户中心]用户名已存在", refused(() -> app.register(user)).getMessage());
	}

	@Test
	public void signInByPasswordAndCaptchaOrWebTicket() throws Exception {
		StandIns.signIn(server, app, "alice", "13800000001");
		assertEquals("alice全名", app.me().getFullname());
		app.logout();
		// A captcha is fetched before each password attempt. The first attempt passes the captcha
		// the CAS last issued, so only the password is wrong; the second passes "x", so the
		// captcha check fails.
		assertNotNull(app.getPatcha());
		assertEquals("用户名或密码错误", refused(() -> app.login(URLs.CAS_BACK_URL, "alice", "wrong", server.cas.lastPatchca())).getMessage());
		app.getPatcha();
		assertEquals("验证码错误", refused(() -> app.login(URLs.CAS_BACK_URL, "alice", "secret", "x")).getMessage());
		// A ticket from a web sign-in goes in the username place, with the test's password string
		// and no captcha.
		app.login(URLs.CAS_BACK_URL, server.cas.webSignIn("alice"), "bixuluru", null);
		assertEquals("alice", app.me().getUsername());
	}

	@Test
	public void callWithoutSessionNeedsLogin() throws Exception {
		StandIns.signIn(server, app, "alice", "13800000001");
		app.logout();
		// After logout the next call is refused with the need-login flag set, the flag
		// PCenterFragment checks before opening LoginActivity.
		assertTrue(((AppException) refused(() -> app.me())).isNeedLoginExceptionn());
	}

	@Test
	public void bindListRenameUnbind() throws Exception {
		StandIns.signIn(server, app, "alice", "13800000001");
		app.bindDevice("DEV-1");
		app.bindDevice("DEV-2");
		assertEquals("设备已被绑定", refused(() -> app.bindDevice("DEV-1")).getMessage());
		// The list is refreshed from the server before getAllDevices is read, and the second
		// device reports online.
		app.updateDevices();
		assertEquals(2, app.getAllDevices().size());
		assertTrue(app.getAllDevices().get(1).isDeveiceOnline());
		app.updateDeviceName("DEV-1", "客厅");
		app.unbindDevice("DEV-2");
		// manageDevices reflects both the rename and the unbind.
		List<Device> devices = app.manageDevices();
		assertEquals(1, devices.size());
		assertEquals("客厅", devices.get(0).getDeviceName());
	}

	@Test
	public void shareToSquareAndPersonThenCancel() throws Exception {
		StandIns.signIn(server, app, "alice", "13800000001");
		app.bindDevice("DEV-1");
		app.shareToDeviceSquare("DEV-1", null, "square");
		app.shareDeviceToPersonal(new ShareDeviceRequestDto("DEV-1", "personal", "13900000002", "看家", "2030-01-01", null, null, null));
		GetDeviceShareRequestDto mine = new GetDeviceShareRequestDto();
		// Shares are looked up by the owner's phone. The square share is cancelled with a null
		// mobile and the personal one with the recipient's, after which all three lists are empty.
		mine.setOwnerMobile(app.me().getPhone());
		assertEquals("DEV-1", app.getDeviceShareSquare(mine).get(0).getDeviceId());
		GetDevicesResponseDto personal = app.getDeviceSharePersonal(mine).get(0);
		assertEquals("13900000002", personal.getToUserMobile());
		assertEquals("2030-01-01", personal.getShareEndDt());
		assertTrue(app.getDeviceSquare().get(0).isBeSharedTo());
		app.cancelDeviceShared("DEV-1", null, "square");
		app.cancelDeviceShared("DEV-1", "13900000002", "personal");
		assertTrue(app.getDeviceShareSquare(mine).isEmpty());
		assertTrue(app.getDeviceSharePersonal(mine).isEmpty());
		assertTrue(app.getDeviceSquare().isEmpty());
	}

	@Test
	public void channelsAndStreamUrl() throws Exception {
		StandIns.signIn(server, app, "alice", "13800000001");
		app.bindDevice("DEV-1");
		Channel channel = app.getChannelsByDeviceSquare("DEV-1").get(0);
		assertEquals("DEV-1", channel.getDeviceName());
		// The picture name joins the device id and the channel index, here DEV-1_0.png.
		assertEquals(URLs.PIC_URL + "?fileName=DEV-1_0.png", channel.getChannelPicUrl());
		assertTrue(app.getRealplayUrl("0", "DEV-1", 0).getResource().contains("/DEV-1/0"));
		// Once the device is offline, the stream request is refused.
		server.app.takeOffline("DEV-1");
		assertEquals("设备不在线", refused(() -> app.getRealplayUrl("0", "DEV-1", 0)).getMessage());
	}

	@Test
	public void versionCheck() throws Exception {
		server.app.publishVersion(3, "1.2");
		// The version comes from an ApiClient built directly rather than through AppContext.
		assertEquals("1.2", new ApiClient(new ServerCertHttpClient()).getVersion(app).getVersionName());
	}

	@Test
	public void callPhoneIsCounted() throws Exception {
		// No sign-in happens first, and the report is already on the server when callPhone
		// returns.
		app.callPhone(app, new CallPhoneStatisticsDto("hsb", "10086"));
		assertEquals("10086", server.app.phoneCalls().get(0).get("telNo").getAsString());
	}
}

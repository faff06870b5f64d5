/*
 * Drives the sign-in and registration activities under Robolectric as a user would: fill types
 * into the fields and clicks a button, and Loopers.idleUntil idles the main looper until the
 * worker-thread result shows up. Each test gets a fresh server from setUp, and tearDown waits for
 * the app's worker threads before it stops that server. Where a correct captcha is needed, the
 * tests read server.cas.lastPatchca(), the code the server issued most recently. Success is
 * checked through the started activity and AppContext.me().
 */
package com.selvilia.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.common.URLs;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.Loopers;
import com.selvilia.testsupport.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and register screens from their start, typed into as a user would, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
	private StandInServer server;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		// The cast throws ClassCastException unless the test application is an AppContext.
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// If app worker threads are still alive after 5000 ms, the test fails here.
		assertTrue("every worker thread ends", Loopers.workersEnd(5000));
		StandIns.stop(server);
	}

	/** Types the texts into the fields (ids, texts in turn) and presses the button. */
	private static void fill(Activity screen, int button, Object... fields) {
		// The varargs alternate id and text, so an odd count overruns the array: fill(s, b,
		// R.id.a, "x") sets field a to "x" and then clicks b.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// The click comes only after every field is set, so the handler reads all of the new
		// texts.
		screen.findViewById(button).performClick();
	}

	private static String toasted() {
		// String.valueOf turns "no toast yet" into the text "null", so the endsWith calls below
		// never meet a null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInShowsCaptchaChecksFieldsAndTellsWhyItFails() throws Exception {
		UserDto alice = new UserDto();
		alice.setUsername("alice");
		alice.setPassword("secret");
		alice.setPhone("13800000001");
		// The account is registered before the screen opens, so the later login attempts have a
		// real user to match.
		app.register(alice);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		ImageView captcha = (ImageView) login.findViewById(R.id.imgPatcha);
		// The captcha image arrives from a worker thread, so the test waits for a drawable before
		// typing.
		assertTrue(Loopers.idleUntil(() -> captcha.getDrawable() != null, 5000));
		// Empty username, a two-letter password and an empty captcha must each set that field's
		// own error.
		fill(login, R.id.login_btn_login, R.id.login_username, "", R.id.login_password, "se", R.id.txtPatcha, "");
		int[][] errors = { { R.id.login_username, R.string.error_invalid_username },
				{ R.id.login_password, R.string.error_invalid_password }, { R.id.txtPatcha, R.string.error_invalid_patcha } };
		for (int[] error : errors) {
			assertEquals(login.getString(error[1]), String.valueOf(((EditText) login.findViewById(error[0])).getError()));
		}
		// Each row holds the password, the typed captcha (null means the server's real one) and
		// the reason that follows msg_login_fail.
		String[][] wrong = { { "wrong", null, "用户名或密码错误" }, { "secret", "x", "验证码错误" } };
		for (String[] attempt : wrong) {
			// A failed attempt loads a new captcha image, so a different drawable object (compared
			// by identity) shows that the reply has been handled.
			Drawable shown = captcha.getDrawable();
			fill(login, R.id.login_btn_login, R.id.login_username, "alice", R.id.login_password, attempt[0], R.id.txtPatcha,
					attempt[1] == null ? server.cas.lastPatchca() : attempt[1]);
			assertTrue(Loopers.idleUntil(() -> captcha.getDrawable() != shown, 5000));
			assertEquals(login.getString(R.string.msg_login_fail) + attempt[2], toasted());
		}
		// The username field still holds "alice" from the loop, and lastPatchca now gives the
		// reloaded captcha.
		fill(login, R.id.login_btn_login, R.id.login_password, "secret", R.id.txtPatcha, server.cas.lastPatchca());
		assertTrue(Loopers.idleUntil(login::isFinishing, 5000));
		assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("alice", app.me().getUsername());
	}

	@Test
	public void registerLetsANewUserSignInAndRefusesTakenNameOrMobile() throws Exception {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		fill(register, R.id.register_btn_register, R.id.register_username, "carol", R.id.register_password, "secret",
				R.id.register_mobile, "13800000003");
		assertTrue(Loopers.idleUntil(register::isFinishing, 5000));
		assertEquals(register.getString(R.string.msg_register_success), toasted());
		// getPatcha makes the server issue a fresh captcha, which lastPatchca then returns for the
		// login.
		app.getPatcha();
		app.login(URLs.CAS_BACK_URL, "carol", "secret", server.cas.lastPatchca());
		assertEquals("13800000003", app.me().getPhone());
		// Each row reuses either carol's name or her mobile, and gives the reason the toast must
		// end with.
		String[][] taken = { { "carol", "13800000004", "用户名已存在" }, { "dave", "13800000003", "手机号码已存在" } };
		for (String[] user : taken) {
			// A fresh screen is used for each attempt, because a refusal leaves the previous one
			// open.
			RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
			fill(again, R.id.register_btn_register, R.id.register_username, user[0], R.id.register_password, "secret",
					R.id.register_mobile, user[1]);
			// A refusal does not finish the activity, so the test waits on the toast text instead.
			assertTrue(Loopers.idleUntil(() -> toasted().endsWith(user[2]), 5000));
			assertFalse(again.isFinishing());
		}
	}
}

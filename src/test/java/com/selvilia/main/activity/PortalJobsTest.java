/*
 * Drives BasketMainActivity under Robolectric against the test servers. The test plays the web
 * engine's page callbacks and the page's calls through the tysh interface, then checks the loaded
 * URL, visible panels, dialogs, toasts and started activities. Every test gets fresh servers and a
 * fresh activity, and start can be called again to see how a new launch behaves with the state
 * left so far. Work that the activity sends to other threads is awaited with bounded waits.
 */
package com.selvilia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.selvilia.main.R;
import com.selvilia.main.wxapi.WXPayEntryActivity;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.activity.LoginActivity;
import com.selvilia.smarthome.activity.MenuActivity;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.Loopers;
import com.selvilia.testsupport.StandIns;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The portal's jobs from BasketMainActivity's start; the test plays the web engine's callbacks and the page's "tysh" calls. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
	private StandInServer server;
	private AppContext app;
	private BasketMainActivity portal;
	private WebView webView;
	/**
	 * The WebViewClient and the tysh object that the activity registered on its web view; tests
	 * call them directly, as the engine and the page would.
	 */
	private WebViewClient client;
	private BasketMainActivity.WebAppInterface tysh;

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
		start();
	}

	@After
	public void tearDown() {
		// Waits up to 5000 ms for worker threads to end and fails otherwise, before the servers
		// stop.
		assertTrue("every worker thread ends", Loopers.workersEnd(5000));
		StandIns.stop(server);
	}

	/**
	 * Rebuilds the activity and refreshes webView, client and tysh, which belong to the newest
	 * instance.
	 */
	private void start() {
		portal = Robolectric.setupActivity(BasketMainActivity.class);
		webView = portal.webView;
		client = shadowOf(webView).getWebViewClient();
		tysh = (BasketMainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("tysh");
	}

	private String url() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	private String str(int id) {
		return portal.getString(id);
	}

	private boolean shows(int id) {
		return portal.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The web page signs in at CAS (its engine keeps the CASTGC cookie) and tells the app; returns the TGT. */
	private String webSignIn() {
		// The CAS gives a ticket for alice, and the cookie is set under the CAS login URL as the
		// page's engine would keep it; idling the main looper runs whatever loginSuccess posted.
		String tgt = server.cas.webSignIn("alice");
		CookieManager.getInstance().setCookie(str(R.string.CASloginURL), str(R.string.cookieKey) + "=" + tgt);
		tysh.loginSuccess();
		shadowOf(Looper.getMainLooper()).idle();
		return tgt;
	}

	/**
	 * The error is reported before the finish, and that finish shows the failed panel; after the
	 * reload, the next finish shows the page and hides the status panel.
	 */
	@Test
	public void startShowsLoadingThenFailedReloadsAndOpensNetworkSettings() {
		String base = str(R.string.base_url_basket);
		assertEquals(base, url());
		client.onPageStarted(webView, base, null);
		assertTrue(shows(R.id.lytStatusLoading) && !shows(R.id.webView) && !shows(R.id.lytStatusFailed));
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", base);
		client.onPageFinished(webView, base);
		assertTrue(shows(R.id.lytStatusFailed) && !shows(R.id.lytStatusLoading));
		portal.findViewById(R.id.btnReload).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		client.onPageFinished(webView, base);
		assertTrue(shows(R.id.webView) && !shows(R.id.lytStatus));
		portal.findViewById(R.id.btnNetworkSetting).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(portal).getNextStartedActivity().getAction());
	}

	@Test
	public void webSignInIsKeptForTheNextStartUntilLogout() {
		String tgt = webSignIn();
		app.putObjectToParamMap("isLogin", null); // a new process starts with no flags
		start();
		// With the cookie kept and no flag set, the new start goes to the auto-login URL ending in
		// the ticket.
		assertEquals(str(R.string.CASautoLoginURL) + tgt, url());
		// Logout sets both flags to the string "false", drops the kept ticket and clears all
		// engine cookies, so the next start loads the plain base page.
		tysh.logoutSuccess();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", app.getObjectFromParamMap("isLogin"));
		assertEquals("false", app.getObjectFromParamMap("isApplogin"));
		assertEquals(null, app.getObjectFromParamMap(str(R.string.cookieKey)));
		assertFalse(CookieManager.getInstance().hasCookies());
		start();
		assertEquals(str(R.string.base_url_basket), url());
	}

	@Test
	public void telLinkAsksThenCallsAndReportsTheCallAndOutsideLinksOpenInTheBrowser() {
		// Finishing a jzb page sets the module that the call report later names.
		client.onPageFinished(webView, str(R.string.base_url_jzb) + "list.jsp");
		// True means the app handled the link; the call starts only after the dialog's positive
		// button is clicked.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:10086"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认呼叫 10086 吗", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// The report reaches the app server off the main thread, so the test waits up to 5000 ms
		// for it.
		assertTrue(Loopers.idleUntil(() -> !server.app.phoneCalls().isEmpty(), 5000));
		JsonObject reported = server.app.phoneCalls().get(0);
		assertEquals("jzb", reported.get("visitModule").getAsString());
		assertEquals("10086", reported.get("telNo").getAsString());
		String own = str(R.string.base_url_hsb) + "index.jsp", outside = "http://news.example.org/a.html";
		// A URL under an app base URL loads in the web view, while an outside one leaves the page
		// unchanged and opens an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(webView, own));
		assertEquals(own, url());
		assertTrue(client.shouldOverrideUrlLoading(webView, outside));
		assertEquals(own, url());
		Intent browse = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(outside, browse.getDataString());
	}

	@Test
	public void pagesGetTheLocationOrOneIsRequested() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With no known location, a finished hsb page requests one from the network provider.
		client.onPageFinished(webView, str(R.string.base_url_hsb) + "index.jsp");
		assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(121.4);
		here.setLatitude(37.5);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		client.onPageFinished(webView, str(R.string.base_url_hsb) + "search.jsp");
		// Longitude comes first; the hsb search page gets onAndroidSuccess and the jzb house list
		// gets androidConvertLocation.
		assertEquals("javascript:onAndroidSuccess(121.4,37.5);", url());
		client.onPageFinished(webView, str(R.string.base_url_jzb) + "index.php?m=house&a=showlist");
		assertEquals("javascript:androidConvertLocation(121.4,37.5);", url());
	}

	@Test
	public void scanButtonOnTheDcbPageOpensDcbCodesOnly() {
		String scanPage = str(R.string.base_url_dcb_showScan);
		client.onPageStarted(webView, scanPage, null);
		client.onPageFinished(webView, scanPage);
		assertTrue(shows(R.id.btn_scan));
		portal.findViewById(R.id.btn_scan).performClick();
		Intent scan = shadowOf(portal).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		String shop = str(R.string.base_url_dcb) + "shop.jsp?id=7";
		// A scanned dcb URL is loaded in the web view, and other text, such as this Wi-Fi code,
		// gives the unknown-code toast.
		shadowOf(portal).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", shop));
		assertEquals(shop, url());
		shadowOf(portal).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "WIFI:S:home;;"));
		assertEquals("未知的二维码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weChatPayGoesToThePaymentActivityAndItsUnpaidAnswerBackToThePage() {
		// The charge for amount 1200 and order NO-7 is requested on a worker thread, so the test
		// waits for the started activity.
		tysh.openWXPay(1200, "NO-7", "菜篮子", "两斤白菜", null, null);
		assertTrue(Loopers.idleUntil(() -> shadowOf(portal).peekNextStartedActivity() != null, 5000));
		Intent pay = shadowOf(portal).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
		String charge = pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		assertTrue(charge, charge.contains("\"order_no\":\"NO-7\"") && charge.contains("\"amount\":1200")
				&& charge.contains("\"channel\":\"wx\""));
		// The real payment activity runs on the charge intent and its result is fed back; the page
		// then gets the charge through chargeFromAndroid and a toast starting with the fail text.
		Activity payment = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
		shadowOf(portal).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertEquals("javascript:chargeFromAndroid(" + charge + ");", url());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("异常错误[fail:"));
		// With the servers stopped, the charge request fails, so only the failure toast appears
		// and no activity starts.
		server.stop(); // the charge request fails
		tysh.openWXPay(1200, "NO-8", "菜篮子", "两斤白菜", null, null);
		assertTrue(Loopers.idleUntil(() -> "支付请求失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(null, shadowOf(portal).peekNextStartedActivity());
	}

	@Test
	public void cameraAppSignsInByKeptCookieElseAsksForLogin() throws Exception {
		// Without a login, starting the camera page shows a toast and sends the web view to CAS
		// login, and openZHY opens LoginActivity.
		String camera = str(R.string.base_url_app_zhihuiyan) + "index.jsp";
		client.onPageStarted(webView, camera, null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(str(R.string.CASloginURL), url());
		tysh.openZHY();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
		start();
		// A kept ticket that the CAS does not know makes the sign-in fail with a toast naming the
		// reason, and nothing starts.
		app.putObjectToParamMap(str(R.string.cookieKey), "TGT-expired");
		client.onPageStarted(webView, camera, null);
		assertTrue(Loopers.idleUntil(() -> (str(R.string.msg_login_fail) + "登录凭证已失效").equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(null, shadowOf(portal).peekNextStartedActivity());
		// After a web sign-in the kept ticket works: MenuActivity starts with LOGIN true, the
		// portal finishes, and the app session belongs to alice.
		webSignIn();
		client.onPageStarted(webView, camera, null);
		assertTrue(Loopers.idleUntil(() -> shadowOf(portal).peekNextStartedActivity() != null, 5000));
		Intent menu = shadowOf(portal).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getBooleanExtra("LOGIN", false) && portal.isFinishing());
		assertEquals("alice", app.me().getUsername());
	}
}

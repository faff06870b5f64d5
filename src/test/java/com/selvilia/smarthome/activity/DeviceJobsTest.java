/*
 * Drives the device and sharing screens end to end under Robolectric, through the server that
 * StandIns.start runs. Each test taps views, or opens a screen directly, and then waits on the
 * main looper through Loopers until a list count, a toast or a started intent shows the expected
 * state. setUp leaves alice signed in with DEV1 online and DEV2 offline, and the grid icons,
 * toasts and list sizes depend on that. The menu field is shared by the helpers, so page and the
 * menu-based checks work only after openMenu has run.
 */
package com.selvilia.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.activity.about.AboutHelperActivity;
import com.selvilia.smarthome.activity.about.AboutProtocolActivity;
import com.selvilia.smarthome.activity.about.AboutWhxdActivity;
import com.selvilia.smarthome.api.dto.GetDeviceShareRequestDto;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.bean.Device;
import com.selvilia.smarthome.common.URLs;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.Loopers;
import com.selvilia.testsupport.StandIns;
import com.zxing.activity.CaptureActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The device and sharing jobs, each from MenuActivity after a real sign-in, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	// menu items in the order MenuActivity adds them
	private static final int MAIN = 0, SQUARE = 1, DEVICES = 2, SHARES = 3, ABOUT = 5;

	private StandInServer server;
	private AppContext app;
	/**
	 * Set by openMenu. It stays null in tests that open a screen directly, so those tests must not
	 * call page.
	 */
	private MenuActivity menu;

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
		// bob signs in first so that his mobile exists as a share target. alice signs in last, and
		// the devices bound and shares made afterwards are the ones the tests look up under her
		// mobile.
		StandIns.signIn(server, app, "bob", "13800000002");
		StandIns.signIn(server, app, "alice", "13800000001");
		app.bindDevice("DEV1");
		app.bindDevice("DEV2");
		// Only DEV2 goes offline, and only after it is bound. DEV1 stays playable, while DEV2
		// shows the off icon and only answers a tap with a toast.
		server.app.takeOffline("DEV2");
	}

	@After
	public void tearDown() {
		// Waits up to 5000 ms before the server stops. A background worker still running after a
		// test fails that test.
		assertTrue("every worker thread ends", Loopers.workersEnd(5000));
		StandIns.stop(server);
	}

	private MenuActivity openMenu() {
		// Built with LOGIN set to true, as ScreensTest.open does too. setup() runs the lifecycle
		// through resume, and the result is kept in menu for the other helpers.
		return menu = Robolectric.buildActivity(MenuActivity.class,
				new Intent(app, MenuActivity.class).putExtra("LOGIN", true)).setup().get();
	}

	private Fragment page(int item) {
		// The menu items are the children of layout_left_menu_items, indexed by the MAIN to ABOUT
		// constants.
		LinearLayout items = (LinearLayout) menu.getResideMenu().getLayoutLeftMenu().findViewById(R.id.layout_left_menu_items);
		items.getChildAt(item).performClick();
		// Idling lets the click's fragment change commit before the page is looked up by the tag
		// "fragment".
		shadowOf(Looper.getMainLooper()).idle();
		return menu.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** The list once it holds the given number of rows (placeholders included). */
	private static AdapterView<?> list(View root, int id, int count) {
		AdapterView<?> list = (AdapterView<?>) root.findViewById(id);
		// Waits for an exact count, not a minimum, so a list that is still loading or holds extra
		// rows fails here. Grid counts include the add cell and any placeholders.
		assertTrue(Loopers.idleUntil(() -> list.getAdapter().getCount() == count, 5000));
		return list;
	}

	private static View row(AdapterView<?> list, int position) {
		// Inflates a fresh view for the position with no convertView, so it works for rows that
		// are not laid out. Clicks on it still reach the adapter's listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private static void toast(String text) {
		// Looks only at the latest toast, so an earlier toast with the same text would pass at
		// once. That is why tests call ShadowToast.reset before waiting for a repeated message.
		assertTrue(text, Loopers.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** Checks the activity that was started last from the given one and opens it as the program would. */
	private static <T extends Activity> T started(Activity from, Class<T> type, String... extras) {
		// getNextStartedActivity removes the intent it returns, so each call checks a newer start.
		// extras come as name, value pairs: "type","owner","deviceId","DEV1" checks two string
		// extras.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
		}
		// The screen is built from the very intent the program sent, so it receives the caller's
		// extras.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static int icon(View cell) {
		// The resource id Robolectric recorded for the drawable, for comparing against R.drawable
		// values.
		return shadowOf(((ImageView) cell.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId();
	}

	private String deviceName(String deviceId) throws Exception {
		// Reloads the app's devices from the server first, so renames and deletes made on screens
		// show up. Returns null once the id is no longer bound.
		app.updateDevices();
		for (Device device : app.getAllDevices()) {
			if (device.getDeviceId().equals(deviceId)) {
				return device.getDeviceName();
			}
		}
		return null;
	}

	@Test
	public void menuHeaderPagesAddButtonAndPersonalCentre() throws Exception {
		UserDto carol = new UserDto();
		carol.setUsername("carol");
		carol.setPassword("secret");
		carol.setPhone("13800000003");
		carol.setPic("carol.png");
		// carol registers with a picture but no full name. getPatcha must run before login, so
		// that server.cas.lastPatchca has a captcha to return.
		app.register(carol);
		app.getPatcha();
		app.login(URLs.CAS_BACK_URL, "carol", "secret", server.cas.lastPatchca());
		openMenu();
		LinearLayout left = menu.getResideMenu().getLayoutLeftMenu();
		ImageView head = (ImageView) left.findViewById(R.id.ivHead);
		// The header picture loads in the background and counts as shown once it is a
		// BitmapDrawable.
		assertTrue(Loopers.idleUntil(() -> head.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals("carol", ((TextView) left.findViewById(R.id.txtFullname)).getText().toString());
		View add = menu.findViewById(R.id.title_bar_right_menu);
		// The add button on the title bar is hidden on the main page. The steps below show it only
		// on the devices page.
		assertEquals(View.INVISIBLE, add.getVisibility());
		click(menu, R.id.title_bar_left_menu);
		// Picking a page below must also close the drawer.
		assertTrue(menu.isDrawerOpen());
		page(DEVICES);
		assertTrue(!menu.isDrawerOpen() && add.getVisibility() == View.VISIBLE);
		add.performClick();
		started(menu, AddDeviceActivity.class);
		page(SHARES);
		assertEquals(View.INVISIBLE, add.getVisibility());
		// the personal centre through the header; carol has no full name
		head.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView mobile = (TextView) menu.findViewById(R.id.txt_mobile);
		assertTrue(Loopers.idleUntil(() -> mobile.getText().toString().contains("13800000003"), 5000));
		// pcenter_fullname formatted with an empty name, since carol registered without one.
		assertEquals(menu.getString(R.string.pcenter_fullname, ""), ((TextView) menu.findViewById(R.id.txt_fullname)).getText().toString());
	}

	@Test
	public void myDevicesGrid() throws Exception {
		openMenu();
		// The main page is shown at start without a menu tap.
		Fragment main = menu.getSupportFragmentManager().findFragmentByTag("fragment");
		// DEV1, DEV2, the add cell, then placeholders to the end of the row of 3
		AdapterView<?> grid = list(main.getView(), R.id.gv_devices, 3);
		// The online DEV1 gets icon_device and the offline DEV2 gets icon_device_off.
		assertEquals(R.drawable.icon_device, icon(row(grid, 0)));
		assertEquals(R.drawable.icon_device_off, icon(row(grid, 1)));
		View addCell = row(grid, 2);
		assertEquals(menu.getString(R.string.btn_add_device), ((TextView) addCell.findViewById(R.id.txt_device_channel)).getText().toString());
		addCell.performClick();
		started(menu, AddDeviceActivity.class);
		// Tapping the offline DEV2 answers with a toast instead of opening its channels.
		row(grid, 1).performClick();
		toast("设备离线");
		row(grid, 0).performClick();
		// The owner type and the device id are the extras ChannelActivity receives.
		started(menu, ChannelActivity.class, "type", "owner", "deviceId", "DEV1");
		// DEV3 is bound outside the page, so only the refresh below can show it.
		app.bindDevice("DEV3");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.getView().findViewById(R.id.swipe_container);
		// Refreshing is switched on by hand because onRefresh is called directly rather than
		// through a swipe. The last check proves the page switches it off.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) main).onRefresh();
		// DEV1, DEV2, DEV3 and the add cell make 4 cells, padded with 2 placeholders to 6, two
		// full rows of 3.
		list(main.getView(), R.id.gv_devices, 6);
		// A placeholder cell keeps its icon invisible.
		assertEquals(View.INVISIBLE, row(grid, 5).findViewById(R.id.device_icon).getVisibility());
		assertTrue(!swipe.isRefreshing());
	}

	@Test
	public void addDeviceTypedScannedEmptyAndRefused() throws Exception {
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		EditText id = (EditText) add.findViewById(R.id.edt_device_id);
		click(add, R.id.btn_device_save);
		// An empty id is refused on the field itself with error_invalid_deviceId.
		assertEquals(add.getString(R.string.error_invalid_deviceId), id.getError().toString());
		// Lower-case input is bound upper-cased: "dev9" comes back as device DEV9, named after its
		// id.
		id.setText("dev9");
		click(add, R.id.btn_device_save);
		toast(add.getString(R.string.msg_add_device_success));
		assertEquals("DEV9", deviceName("DEV9"));
		// The scan button starts CaptureActivity, and its results are fed back below by hand.
		click(add, R.id.btn_barcode);
		Intent scan = shadowOf(add).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Cleared so that the next wait sees the second success toast, not the first one.
		ShadowToast.reset();
		// From a result carrying an SN field, the SN value "AB12" fills the field and is bound
		// without a save tap.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "{ID:1,SN:AB12}"));
		assertEquals("AB12", id.getText().toString());
		toast(add.getString(R.string.msg_add_device_success));
		assertEquals("AB12", deviceName("AB12"));
		// The bare "SN:CD34" form also fills the field. That id is then saved by hand.
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SN:CD34"));
		assertEquals("CD34", id.getText().toString());
		click(add, R.id.btn_device_save);
		// The refusal shows msg_add_device_error followed by a colon and the server's reason.
		toast(add.getString(R.string.msg_add_device_error) + ":设备已被绑定");
	}

	@Test
	public void manageDevicesRenameAndDelete() throws Exception {
		openMenu();
		Fragment devices = page(DEVICES);
		// Two rows, DEV1 and DEV2. This list has no add cell.
		AdapterView<?> list = list(devices.getView(), R.id.lv_devices, 2);
		// Tapping the name text opens the editor for a result, with request code 0.
		row(list, 0).findViewById(R.id.txt_device_channel).performClick();
		assertEquals(0, shadowOf(menu).peekNextStartedActivityForResult().requestCode); // 保存后回来刷新列表
		// The editor receives the device id and the current name, which is still the id.
		EditDeviceActivity edit = started(menu, EditDeviceActivity.class, "deviceId", "DEV1", "deviceName", "DEV1");
		((EditText) edit.findViewById(R.id.edt_device_name)).setText("客厅");
		click(edit, R.id.btn_device_save);
		toast(edit.getString(R.string.msg_edit_device_name_success));
		assertEquals("客厅", deviceName("DEV1"));
		// Delivers the editor's result code and intent to the menu under the original request. The
		// list then reloads and shows the new name in row 0.
		shadowOf(menu).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Loopers.idleUntil(() -> "客厅".equals(((Device) list.getAdapter().getItem(0)).getDeviceName()), 5000));
		// Row 1 is DEV2. Delete asks first, and it is unbound only after the positive button.
		row(list, 1).findViewById(R.id.btn_device_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list(devices.getView(), R.id.lv_devices, 1);
		assertEquals(null, deviceName("DEV2"));
	}

	@Test
	public void shareToSquareAndToPerson() throws Exception {
		openMenu();
		Fragment devices = page(DEVICES);
		AdapterView<?> list = list(devices.getView(), R.id.lv_devices, 2);
		row(list, 0).findViewById(R.id.btn_device_share).performClick();
		// For a device not yet shared, the dialog's positive button shares it to the square.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast(menu.getString(R.string.msg_share_device_success));
		assertEquals("DEV1", app.getDeviceSquare().get(0).getDeviceId());
		// Cleared because the same success text is expected again after the personal share.
		ShadowToast.reset();
		((SwipeRefreshLayout.OnRefreshListener) devices).onRefresh();
		assertTrue(Loopers.idleUntil(() -> ((Device) list.getAdapter().getItem(0)).isBeSharedTo(), 5000));
		row(list, 0).findViewById(R.id.btn_device_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Once the device is shared, the positive button is gone, and the neutral button leads to
		// sharing with a person.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent request = shadowOf(menu).peekNextStartedActivityForResult().intent;
		// The share form is started for a result with request code 31. Each receiveResult below
		// returns under this same request intent.
		assertEquals(31, shadowOf(menu).peekNextStartedActivityForResult().requestCode);
		ShareSetActivity set = started(menu, ShareSetActivity.class, "deviceId", "DEV1");
		click(set, R.id.btn_share_ok);
		// Confirming with no mobile returns a result that makes the menu toast
		// msg_share_mobile_empty.
		shadowOf(menu).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		toast(menu.getString(R.string.msg_share_mobile_empty));
		// A second form is built from the same request intent, since the first one has already
		// given its result.
		set = Robolectric.buildActivity(ShareSetActivity.class, request).setup().get();
		((EditText) set.findViewById(R.id.edt_to_user_mobile)).setText("13800000002");
		((EditText) set.findViewById(R.id.edt_share_end_dt)).setText("2030-01-01");
		// With bob's mobile and an end date, the share succeeds once the menu receives the result.
		click(set, R.id.btn_share_ok);
		shadowOf(menu).receiveResult(request, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		toast(menu.getString(R.string.msg_share_device_success));
		// Looks up shares by alice's mobile as owner. The first one must go to bob.
		GetDeviceShareRequestDto mine = new GetDeviceShareRequestDto();
		mine.setOwnerMobile("13800000001");
		assertEquals("13800000002", app.getDeviceSharePersonal(mine).get(0).getToUserMobile());
	}

	@Test
	public void mySharesListAndDelete() throws Exception {
		// Both shares exist before the menu opens, so the page has to list them from the server.
		app.shareToDeviceSquare("DEV1", null, "square");
		app.shareDeviceToPersonal(new ShareDeviceRequestDto("DEV1", "personal", "13800000002", "t", "2030-01-01",
				"1,2", "08:00", "18:00"));
		openMenu();
		Fragment page = page(SHARES);
		// commitNow applies each step at once, so the attach below acts on a page that is already
		// detached.
		menu.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		menu.getSupportFragmentManager().beginTransaction().attach(page).commitNow(); // a new view, listed again
		shadowOf(Looper.getMainLooper()).idle();
		View shares = page.getView();
		// The personal list shows first. Its row text includes the receiver's mobile.
		AdapterView<?> personal = list(shares, R.id.lv_personal, 1);
		assertTrue(((TextView) row(personal, 0).findViewById(R.id.txt_pic_info)).getText().toString().contains("13800000002"));
		// tab_btn_vid switches to the square list.
		shares.findViewById(R.id.tab_btn_vid).performClick();
		AdapterView<?> square = list(shares, R.id.lv_square, 1);
		row(square, 0).findViewById(R.id.btn_pic_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Once the square share is deleted that list empties, and then the personal share goes the
		// same way.
		list(shares, R.id.lv_square, 0);
		row(personal, 0).findViewById(R.id.btn_pic_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		list(shares, R.id.lv_personal, 0);
		// Also confirms on the server that the square share is gone.
		assertTrue(app.getDeviceSquare().isEmpty());
	}

	@Test
	public void squareOpensChannels() throws Exception {
		app.shareToDeviceSquare("DEV1", null, "square");
		openMenu();
		// The square grid holds only DEV1, with no add cell. Tapping it opens channels with type
		// "square".
		AdapterView<?> grid = list(page(SQUARE).getView(), R.id.gv_devices, 1);
		row(grid, 0).performClick();
		started(menu, ChannelActivity.class, "type", "square", "deviceId", "DEV1");
	}

	@Test
	public void channelsWithPicturesPlay() throws Exception {
		// DEV2 has two channels; each row plays its own
		ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class,
				new Intent(app, ChannelActivity.class).putExtra("type", "owner").putExtra("deviceId", "DEV2")).setup().get();
		// ChannelActivity is an activity, so its list is found through the window's decor view.
		AdapterView<?> list = list(channels.getWindow().getDecorView(), R.id.lvChannels, 2);
		View first = row(list, 0);
		assertEquals("DEV2", ((TextView) first.findViewById(R.id.txtName)).getText().toString());
		// Row 0's label ends in 1, while the channelId it plays below is "0".
		assertEquals("通道1", ((TextView) first.findViewById(R.id.txtDeviceChannel)).getText().toString());
		ImageView picture = (ImageView) first.findViewById(R.id.ivChannel);
		// The channel picture loads in the background.
		assertTrue(Loopers.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable, 5000));
		for (int i = 0; i < 2; i++) {
			row(list, i).findViewById(R.id.btnPlay).performClick();
			// Each play button starts PlayerActivity with the device id and the row index as a
			// string channelId.
			Intent play = shadowOf(channels).getNextStartedActivity();
			assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
			assertEquals("DEV2", play.getStringExtra("deviceId"));
			assertEquals(String.valueOf(i), play.getStringExtra("channelId"));
		}
	}

	@Test
	public void aboutPages() throws Exception {
		openMenu();
		// 关于, the menu's last item, is tapped on the host's default screen once the menu is scrolled down
		click(menu, R.id.title_bar_left_menu);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout left = menu.getResideMenu().getLayoutLeftMenu();
		((ScrollView) left.getParent()).fullScroll(View.FOCUS_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View item = ((LinearLayout) left.findViewById(R.id.layout_left_menu_items)).getChildAt(ABOUT);
		int[] at = new int[2];
		// The tap lands on the item's centre in window coordinates. It is sent as a down and an up
		// through dispatchTouchEvent instead of performClick.
		item.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The About page is now the one tagged "fragment".
		View about = menu.getSupportFragmentManager().findFragmentByTag("fragment").getView();
		about.findViewById(R.id.about_helper).performClick();
		AboutHelperActivity helper = started(menu, AboutHelperActivity.class);
		// The helper screen's WebView loads base_url_about_helper.
		assertEquals(menu.getString(R.string.base_url_about_helper),
				shadowOf((android.webkit.WebView) helper.findViewById(R.id.webView)).getLastLoadedUrl());
		about.findViewById(R.id.about_protocol).performClick();
		started(menu, AboutProtocolActivity.class);
		about.findViewById(R.id.about_whxd).performClick();
		started(menu, AboutWhxdActivity.class);
	}
}

/*
 * Opens the listed activities and menu pages with the extras their callers pass, and asserts that
 * each view id their code looks up is present, including ids inside the first row of every list.
 * setUp signs in bob and then alice, binds DEV1, shares it to the square and to bob, and adds one
 * picture and one video row so each list has a row to inspect. open builds and resumes a screen,
 * has asserts ids and names a missing one by its resource name, and firstRow waits for an adapter
 * before inflating row 0.
 */
package com.selvilia.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.main.activity.BasketMainActivity;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.activity.about.AboutHelperActivity;
import com.selvilia.smarthome.activity.about.AboutProtocolActivity;
import com.selvilia.smarthome.activity.about.AboutWhxdActivity;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;
import com.selvilia.smarthome.db.DBManager;
import com.selvilia.smarthome.db.Pic;
import com.selvilia.smarthome.db.Vid;
import com.selvilia.smarthome.fragment.AboutFragment;
import com.selvilia.smarthome.fragment.DSquareFragment;
import com.selvilia.smarthome.fragment.DeviceFragment;
import com.selvilia.smarthome.fragment.HistoryFragment;
import com.selvilia.smarthome.fragment.MainFragment;
import com.selvilia.smarthome.fragment.PCenterFragment;
import com.selvilia.smarthome.fragment.ShareFragment;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.Loopers;
import com.selvilia.testsupport.StandIns;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen opens, with the extras its callers give, and finds the views its code looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private StandInServer server;
	private AppContext app;

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		app = (AppContext) RuntimeEnvironment.getApplication();
		StandIns.signIn(server, app, "bob", "13800000002");
		StandIns.signIn(server, app, "alice", "13800000001");
		app.bindDevice("DEV1");
		// The square share and the personal share give both ShareFragment lists a row.
		app.shareToDeviceSquare("DEV1", null, "square");
		app.shareDeviceToPersonal(new ShareDeviceRequestDto("DEV1", "personal", "13800000002", "t", "2030-01-01",
				"1,2", "08:00", "18:00"));
		// One Pic and one Vid row so that the two HistoryFragment lists each have a first row.
		DBManager db = new DBManager(app);
		Pic pic = new Pic();
		pic.setPath("/none.jpg");
		db.addPic(pic);
		Vid vid = new Vid();
		vid.setPath("/none.mp4");
		db.addVid(vid);
		db.closeDB();
	}

	@After
	public void tearDown() {
		StandIns.stop(server);
	}

	private <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(app, type);
		// MenuActivity is opened with LOGIN set to true, as DeviceJobsTest opens it.
		if (type == MenuActivity.class) {
			intent.putExtra("LOGIN", true);
		}
		// extras come as name, value pairs, all strings.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View has(View root, int... ids) {
		for (int id : ids) {
			// The failure message is the id's resource entry name, so a missing view is named.
			assertNotNull(root.getResources().getResourceEntryName(id), root.findViewById(id));
		}
		// Returns root so that a caller can chain a findViewById.
		return root;
	}

	private static View has(Activity activity, int... ids) {
		return has(activity.getWindow().getDecorView(), ids);
	}

	/** Waits for the list's first row, then has its row view find its ids. */
	private static void firstRow(View root, int listId, int... ids) {
		AdapterView<?> list = (AdapterView<?>) root.findViewById(listId);
		// Waits up to 5000 ms until an adapter is set and holds at least one row.
		assertTrue(Loopers.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
		// Row 0 is inflated fresh with no convertView and searched for the row ids.
		has(list.getAdapter().getView(0, null, list), ids);
	}

	@Test
	public void everyActivityOpensWithItsViews() {
		has(open(BasketMainActivity.class), R.id.webView, R.id.lytStatus, R.id.lytStatusLoading,
				R.id.lytStatusFailed, R.id.btnReload, R.id.btnNetworkSetting, R.id.btn_scan);
		has(open(RegisterActivity.class), R.id.register_username, R.id.register_password, R.id.register_mobile);
		has(open(AddDeviceActivity.class), R.id.edt_device_id, R.id.btn_barcode, R.id.btn_device_save);
		has(open(EditDeviceActivity.class, "deviceId", "DEV1", "deviceName", "DEV1"), R.id.edt_device_name);
		// ShareSetActivity is opened with only the device id.
		has(open(ShareSetActivity.class, "deviceId", "DEV1"), R.id.edt_to_user_mobile, R.id.edt_week_end_dt);
		has(open(PlayerActivity.class, "deviceId", "DEV1", "channelId", "0"), R.id.playWindow, R.id.controlSurface,
				R.id.btn_snapshot, R.id.btn_record, R.id.btnPlayerPlay, R.id.btnAudio, R.id.imgLoading);
		has(open(AboutHelperActivity.class), R.id.webView);
		// These two about screens are only checked to open.
		open(AboutProtocolActivity.class);
		open(AboutWhxdActivity.class);
		// ChannelActivity's own views are checked first, then its first channel row.
		firstRow(has(open(ChannelActivity.class, "type", "owner", "deviceId", "DEV1")), R.id.lvChannels,
				R.id.txtName, R.id.txtDeviceChannel, R.id.ivChannel, R.id.btnPlay);
		// last: the sign-in screen signs the app out
		has(open(LoginActivity.class), R.id.login_username, R.id.login_password, R.id.txtPatcha, R.id.imgPatcha,
				R.id.txtRegister, R.id.login_btn_login);
	}

	@Test
	public void everyMenuPageOpensThroughItsMenuItem() {
		MenuActivity menu = open(MenuActivity.class);
		LinearLayout left = menu.getResideMenu().getLayoutLeftMenu();
		TextView fullname = (TextView) left.findViewById(R.id.txtFullname);
		// alice's full name fills the header in the background.
		assertTrue(Loopers.idleUntil(() -> "alice全名".equals(fullname.getText().toString()), 5000));
		has(menu, R.id.main_fragment, R.id.title_bar_left_menu, R.id.title_bar_right_menu, R.id.ivHead);
		LinearLayout items = (LinearLayout) left.findViewById(R.id.layout_left_menu_items);
		// each page in the order MenuActivity adds its menu item, then the header's; the lists it shows: list id, row ids
		Object[][] pages = { { MainFragment.class, new int[] { R.id.gv_devices, R.id.device_icon, R.id.txt_device_channel } },
				{ DSquareFragment.class, new int[] { R.id.gv_devices, R.id.device_icon, R.id.txt_device_channel } },
				{ DeviceFragment.class, new int[] { R.id.lv_devices, R.id.device_icon, R.id.txt_device_channel,
						R.id.txt_create_time, R.id.btn_device_share, R.id.btn_device_delete } },
				{ ShareFragment.class, new int[] { R.id.lv_personal, R.id.txt_pic_info, R.id.txt_pic_time, R.id.txt_end_time,
						R.id.btn_pic_delete }, new int[] { R.id.lv_square, R.id.txt_pic_info, R.id.txt_pic_time, R.id.btn_pic_delete } },
				{ HistoryFragment.class, new int[] { R.id.lv_pic, R.id.img_pic, R.id.txt_pic_info, R.id.txt_pic_time,
						R.id.btn_pic_delete }, new int[] { R.id.lv_vid, R.id.img_vid, R.id.img_play, R.id.txt_vid_info,
						R.id.txt_vid_time, R.id.txt_vid_duration, R.id.btn_vid_delete } },
				{ AboutFragment.class }, { PCenterFragment.class } };
		for (int i = 0; i < pages.length; i++) {
			(i < items.getChildCount() ? items.getChildAt(i) : left.findViewById(R.id.ivHead)).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Fragment page = menu.getSupportFragmentManager().findFragmentByTag("fragment");
			assertEquals(pages[i][0], page.getClass());
			// Entry 1 is the list shown first. Entry 2 is the other list, reached by tapping
			// tab_btn_vid after checking that tab_btn_pic exists.
			for (int l = 1; l < pages[i].length; l++) {
				int[] list = (int[]) pages[i][l];
				if (l == 2) {
					has(page.getView(), R.id.tab_btn_pic).findViewById(R.id.tab_btn_vid).performClick();
				}
				firstRow(page.getView(), list[0], Arrays.copyOfRange(list, 1, list.length));
			}
			if (page instanceof AboutFragment) {
				has(page.getView(), R.id.about_helper, R.id.about_protocol, R.id.about_whxd);
			}
		}
		// The personal centre is still shown after the loop, and its username text fills in the
		// background.
		TextView username = (TextView) has(menu, R.id.txt_fullname, R.id.txt_mobile).findViewById(R.id.txt_username);
		assertTrue(Loopers.idleUntil(() -> username.getText().toString().contains("alice"), 5000));
	}
}

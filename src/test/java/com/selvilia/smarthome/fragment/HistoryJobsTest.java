/*
 * Seeds the database with one picture and two videos, all for device DEV1 channel 0 at one fixed
 * time, and signs alice in. It then opens MenuActivity and reaches the history fragment by
 * clicking the private itemHistory view through reflection. Rows are built by calling the
 * adapter's getView directly, which needs no layout pass. opensAndDeletes holds the flow both tabs
 * share: a toast when no activity can open the file, an ACTION_VIEW intent when one can, then a
 * confirm dialog, the file removed and one row fewer.
 */
package com.selvilia.smarthome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.activity.MenuActivity;
import com.selvilia.smarthome.db.Capture;
import com.selvilia.smarthome.db.DBManager;
import com.selvilia.smarthome.db.Pic;
import com.selvilia.smarthome.db.Vid;
import com.selvilia.smarthome.util.FileUtil;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.Loopers;
import com.selvilia.testsupport.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The history page, opened through its menu item, lists, opens and deletes snapshots and recordings. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {
	/**
	 * This epoch-millisecond value is shared by every seeded capture and by the expected time text
	 * in row.
	 */
	private static final long TIME = 1500000000000L;
	private StandInServer server;
	private MenuActivity menu;
	/**
	 * page is the fragment's root view; the pictures test reassigns it after re-attaching the
	 * fragment.
	 */
	private View page;

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		StandIns.signIn(server, app, "alice", "13800000001");
		// The rows are written and the database closed before the activity is built, so the
		// fragment's first listing sees them.
		DBManager db = new DBManager(app);
		db.addPic(capture(new Pic(), new File(FileUtil.getPicDir(), "1.jpg")));
		db.addVid(capture(new Vid(), new File(FileUtil.getVidDir(), "2.mp4")));
		db.addVid(capture(new Vid(), new File(FileUtil.getVidDir(), "3.mp4")));
		db.closeDB();
		// setup() takes the activity through create, start and resume.
		menu = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup().get();
		((View) ReflectionHelpers.getField(menu, "itemHistory")).performClick();
		// Idling lets the fragment transaction and any posted listing work run before the view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// If no fragment has the tag "fragment", this throws a NullPointerException.
		page = menu.getSupportFragmentManager().findFragmentByTag("fragment").getView();
	}

	@After
	public void tearDown() {
		assertTrue("every worker thread ends", Loopers.workersEnd(5000));
		StandIns.stop(server);
	}

	/**
	 * Writes a one-byte file at the given path so that it exists and its deletion can be checked.
	 * It fills the fields all seeded captures share and returns the same object with its own type,
	 * so addPic and addVid accept it.
	 */
	private static <T extends Capture> T capture(T capture, File file) throws Exception {
		Files.write(file.toPath(), new byte[] { 1 });
		capture.setDeviceId("DEV1");
		capture.setChannelId("0");
		capture.setCreateTime(TIME);
		capture.setPath(file.getPath());
		return capture;
	}

	/**
	 * Builds the view for one row with no view to recycle, and checks the "deviceId(channelId)"
	 * label and the time text. Any list other than lv_pic is read with the video ids.
	 */
	private View row(int listId, int position) {
		ListView list = (ListView) page.findViewById(listId);
		View row = list.getAdapter().getView(position, null, list);
		assertEquals("DEV1(0)", text(row, listId == R.id.lv_pic ? R.id.txt_pic_info : R.id.txt_vid_info));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TIME));
		assertEquals(time, text(row, listId == R.id.lv_pic ? R.id.txt_pic_time : R.id.txt_vid_time));
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The opener opens the first row's file, or with no app for it shows noApp; its delete asks first, then the
	 * row and the file are gone.
	 */
	private void opensAndDeletes(View opener, View delete, String type, int listId, String noApp) {
		ListView list = (ListView) page.findViewById(listId);
		// The count is taken before the delete, to prove that exactly one row goes.
		int count = list.getAdapter().getCount();
		// With checkActivities on, startActivity throws when nothing resolves the intent, so this
		// first click must take the no-app path and toast noApp.
		shadowOf(menu.getApplication()).checkActivities(true);
		opener.performClick();
		assertEquals(noApp, ShadowToast.getTextOfLatestToast());
		// Turned off again, so the second click records its intent instead of failing.
		shadowOf(menu.getApplication()).checkActivities(false);
		opener.performClick();
		Intent view = shadowOf(menu).getNextStartedActivity();
		// Both callers pass row 0's controls, so the opened and deleted file is adapter item 0.
		File file = new File(((Capture) list.getAdapter().getItem(0)).getPath());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals(type, view.getType());
		delete.performClick();
		// The delete click only asks for confirmation, so the file must still exist until the
		// positive button is pressed.
		assertTrue(file.exists());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets any deletion or list refresh that was posted to the main looper finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		assertEquals(count - 1, list.getAdapter().getCount());
	}

	@Test
	public void picturesTabListsOpensAndDeletesSnapshots() {
		Fragment history = menu.getSupportFragmentManager().findFragmentByTag("fragment");
		// Detaching and re-attaching destroys and rebuilds the fragment's view, so the old page
		// reference goes stale and is replaced below.
		menu.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
		menu.getSupportFragmentManager().beginTransaction().attach(history).commitNow(); // a new view, listed again
		shadowOf(Looper.getMainLooper()).idle();
		page = history.getView();
		View row = row(R.id.lv_pic, 0);
		assertNotNull(((ImageView) row.findViewById(R.id.img_pic)).getDrawable());
		opensAndDeletes(row, row.findViewById(R.id.btn_pic_delete), "image/*", R.id.lv_pic, "没有可以查看图片的应用");
		DBManager db = new DBManager(menu);
		// The single seeded picture is gone from the database as well as from the list.
		assertTrue(db.queryPics().isEmpty());
		db.closeDB();
	}

	@Test
	public void videosTabListsWithDurationWhereKnownOpensAndDeletes() {
		String known = new File(FileUtil.getVidDir(), "2.mp4").getPath();
		// Only 2.mp4 gets a duration (65000 ms) and a 16x12 frame; 3.mp4 stays without metadata.
		ShadowMediaMetadataRetriever.addMetadata(known, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(known, 0, frame);
		page.findViewById(R.id.tab_btn_vid).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The selected tab carries a background and the other tab has none.
		assertNull(page.findViewById(R.id.tab_btn_pic).getBackground());
		assertNotNull(page.findViewById(R.id.tab_btn_vid).getBackground());
		// Position 1 is the video with no metadata, so its duration text is empty and it shows the
		// no_picture resource.
		View unknown = row(R.id.lv_vid, 1);
		assertEquals("", text(unknown, R.id.txt_vid_duration));
		ImageView placeholder = (ImageView) unknown.findViewById(R.id.img_vid);
		assertEquals(R.drawable.no_picture, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
		View row = row(R.id.lv_vid, 0);
		// 65000 ms is 65 s, shown as minutes and seconds: 01:05.
		assertEquals("01:05", text(row, R.id.txt_vid_duration));
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_vid)).getDrawable()).getBitmap();
		// The thumbnail is the 16x12 frame registered at time 0.
		assertEquals("16x12", thumbnail.getWidth() + "x" + thumbnail.getHeight());
		// For videos the opener is the play icon, not the whole row as for pictures.
		opensAndDeletes(row.findViewById(R.id.img_play), row.findViewById(R.id.btn_vid_delete), "video/mp4", R.id.lv_vid, "没有可以播放视频的应用");
		DBManager db = new DBManager(menu);
		// One of the two seeded videos remains after the delete.
		assertEquals(1, db.queryVids().size());
		db.closeDB();
	}
}

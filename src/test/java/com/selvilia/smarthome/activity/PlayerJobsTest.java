/*
 * Runs PlayerActivity for DEV2, channel 1, under Robolectric against the server StandIns starts.
 * It checks live view, pause and resume, audio, rotation, snapshot and record. setUp builds and
 * resumes the activity, but play starts only once the window first gains focus, so each test calls
 * playing() or gives focus itself. btn_record turning enabled is taken as the sign that the player
 * reports playing. Snapshots and recordings are checked through DBManager rows and FileUtil's
 * picture and video directories.
 */
package com.selvilia.smarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;

import com.mm.Api.RTSPCamera;
import com.mm.uc.PlayWindow;
import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.db.DBManager;
import com.selvilia.smarthome.db.Pic;
import com.selvilia.smarthome.db.Vid;
import com.selvilia.smarthome.util.FileUtil;
import com.selvilia.stubs.StandInServer;
import com.selvilia.testsupport.Loopers;
import com.selvilia.testsupport.StandIns;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Live view, snapshot and record in PlayerActivity, with the stand-in servers and player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
	/**
	 * The RTSP address for DEV2, channel 1. The play window must open it, and the record test
	 * reads these same bytes back from the video file.
	 */
	private static final String STREAM = "rtsp://app.vendor.example/live/DEV2/1?streamType=0";
	private StandInServer server;
	/**
	 * Kept so that tests can send focus and configuration changes to the same activity.
	 */
	private ActivityController<PlayerActivity> controller;
	private PlayerActivity player;

	@Before
	public void setUp() throws Exception {
		server = StandIns.start();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		StandIns.signIn(server, app, "alice", "13800000001");
		app.bindDevice("DEV2");
		// External storage counts as mounted before the activity starts. One test removes it
		// later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(app, PlayerActivity.class).putExtra("deviceId", "DEV2").putExtra("channelId", "1");
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		player = controller.get();
	}

	@After
	public void tearDown() {
		assertTrue("every worker thread ends", Loopers.workersEnd(5000));
		StandIns.stop(server);
	}

	private View view(int id) {
		return player.findViewById(id);
	}

	private int icon(int id) {
		return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
	}

	/** Gives the window its first focus (which starts play) and waits until the player reports playing. */
	private void playing() {
		controller.windowFocusChanged(true);
		assertTrue(Loopers.idleUntil(() -> view(R.id.btn_record).isEnabled(), 5000));
	}

	@Test
	public void liveViewPlaysTheServersStreamStopsStartsTogglesAudioAndRotates() {
		playing();
		// Reads the play window's private cameras map by reflection. Slot 0 holds the camera
		// opened on the stream address.
		SparseArray<RTSPCamera> cameras = ReflectionHelpers.getField(view(R.id.playWindow), "cameras");
		assertEquals(STREAM, cameras.get(0).getRtspURL());
		assertEquals(R.drawable.iconfont_pause, icon(R.id.btnPlayerPlay));
		// A tap pauses: the icon turns to play and snapshot is disabled until play resumes.
		view(R.id.btnPlayerPlay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.iconfont_play, icon(R.id.btnPlayerPlay));
		assertFalse(view(R.id.btn_snapshot).isEnabled());
		view(R.id.btnPlayerPlay).performClick();
		assertTrue(Loopers.idleUntil(() -> view(R.id.btn_snapshot).isEnabled(), 5000));
		assertEquals(R.drawable.iconfont_pause, icon(R.id.btnPlayerPlay));
		// Each tap flips the audio icon between iconfont_audio and iconfont_audiomute.
		view(R.id.btnAudio).performClick();
		assertEquals(R.drawable.iconfont_audio, icon(R.id.btnAudio));
		view(R.id.btnAudio).performClick();
		assertEquals(R.drawable.iconfont_audiomute, icon(R.id.btnAudio));
		Configuration config = new Configuration(player.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Landscape hides the control surface and the action bar, and portrait brings both back.
		controller.configurationChange(config);
		assertEquals(View.GONE, view(R.id.controlSurface).getVisibility());
		assertFalse(player.getSupportActionBar().isShowing());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertEquals(View.VISIBLE, view(R.id.controlSurface).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the action bar slides in
		assertTrue(player.getSupportActionBar().isShowing());
	}

	@Test
	public void serverErrorIsToasted() {
		// Taken offline before focus, so the very first play request fails.
		server.app.takeOffline("DEV2");
		controller.windowFocusChanged(true);
		// msg_play_error followed by a colon and the server's reason.
		String expected = player.getString(R.string.msg_play_error) + ":设备不在线";
		assertTrue(Loopers.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** Record stops by its button, and by stopping play, which leaves the button idle. */
	@Test
	public void snapshotAndRecordWriteFilesAndRows() throws Exception {
		playing();
		// One snapshot, then two recordings: the first is stopped by the record button, the second
		// by stopping play.
		view(R.id.btn_snapshot).performClick();
		for (int stopper : new int[] { R.id.btn_record, R.id.btnPlayerPlay }) {
			view(R.id.btn_record).performClick();
			// While recording, the button's background animates and snapshot is off.
			assertTrue(view(R.id.btn_record).getBackground() instanceof AnimationDrawable);
			assertFalse(view(R.id.btn_snapshot).isEnabled());
			view(stopper).performClick();
			// Whichever button stopped it, the record button goes back to btn_icon_record.
			assertEquals(R.drawable.btn_icon_record, shadowOf(view(R.id.btn_record).getBackground()).getCreatedFromResId());
		}
		DBManager db = new DBManager(player);
		List<Pic> pics = db.queryPics();
		List<Vid> vids = db.queryVids();
		db.closeDB();
		assertEquals(1, pics.size());
		// The picture row keeps device "DEV2" and channel "1".
		assertEquals("DEV2(1)", pics.get(0).getDeviceId() + "(" + pics.get(0).getChannelId() + ")");
		File pic = new File(pics.get(0).getPath());
		assertEquals(FileUtil.getPicDir(), pic.getParentFile());
		assertTrue(pic.length() > 0);
		// Two video rows, one per loop pass. The first file's bytes equal STREAM.
		assertEquals(2, vids.size());
		File vid = new File(vids.get(0).getPath());
		assertEquals(FileUtil.getVidDir(), vid.getParentFile());
		assertEquals(STREAM, new String(Files.readAllBytes(vid.toPath())));
	}

	@Test
	public void withoutStorageSnapshotAndRecordOnlyToast() {
		playing();
		// Storage is removed after play has started, so both buttons are enabled but find no
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		view(R.id.btn_snapshot).performClick();
		view(R.id.btn_record).performClick();
		// The latest toast is the record refusal. No recording starts and neither table gets a
		// row.
		assertEquals("没有外置存储设备，无法录像", ShadowToast.getTextOfLatestToast());
		assertFalse(((PlayWindow) view(R.id.playWindow)).isRecording(0));
		DBManager db = new DBManager(player);
		assertTrue(db.queryPics().isEmpty() && db.queryVids().isEmpty());
		db.closeDB();
	}
}

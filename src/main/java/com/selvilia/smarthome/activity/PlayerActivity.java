/*
 * Plays a live camera stream for the device and channel passed in the intent, and offers snapshot,
 * recording and audio controls. play() fetches a realplay URL on a worker thread, then on the main
 * thread loads an RTSPCamera into PlayWindow slot 0 and starts it asynchronously. PlayWindow's
 * onPlayerResult callback then either shows the playing controls or calls stop(). stop() also runs
 * on every onPause and ends any recording and audio. Playback first starts on window focus and
 * restarts on later resumes, under the firstTime flag. The play button hides itself 3 s after
 * playback starts through hideBtn on uiHandler, and tapping the imgLoading overlay toggles it.
 * Snapshots and recordings go to timestamp-named files, and each one also gets a Pic or Vid row
 * through DBManager.
 */
package com.selvilia.smarthome.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mm.Api.RTSPCamera;
import com.mm.Api.Time;
import com.mm.uc.CellWindow;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;
import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.api.dto.GetRealplayUrlResponseDto;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.db.DBManager;
import com.selvilia.smarthome.db.Pic;
import com.selvilia.smarthome.db.Vid;
import com.selvilia.smarthome.util.FileUtil;

import java.io.File;

public class PlayerActivity extends AbstractAsyncActivity implements View.OnClickListener {

	/**
	 * Read from the intent extras "deviceId" and "channelId". deviceId also becomes the camera
	 * psk, and both are stored on Pic and Vid rows.
	 */
	private String deviceId;
	private String channelId;

	/**
	 * Created on the main thread in onCreate. It runs the UI updates posted by playBtn and
	 * stoping, and schedules hideBtn.
	 */
	private Handler uiHandler;
	private ImageButton btnSnapshot;
	private ImageButton btnRecord;
	private ImageButton btnPlayerPlay;
	private ImageButton btnAudio;
	private PlayWindow playWindow;
	private ImageView imgLoading;

	/**
	 * Set true only after play's handler calls playAsync, and false in stop(). The play button
	 * uses it to choose between stop and play.
	 */
	private boolean isPlaying = false;
	private boolean isAudio = false;
	/**
	 * The first playback starts from onWindowFocusChanged, so onResume skips play until this is
	 * false. After that, each onResume restarts the playback that onPause stopped.
	 */
	private boolean firstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
		setContentView(R.layout.activity_player);
		// 保持屏幕长亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		deviceId = getIntent().getStringExtra("deviceId");
		channelId = getIntent().getStringExtra("channelId");

		btnSnapshot = (ImageButton) findViewById(R.id.btn_snapshot);
		btnSnapshot.setOnClickListener(this);
		// Snapshot and record stay disabled until playBtn enables them after result code 4.
		btnSnapshot.setEnabled(false);

		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
		btnRecord.setEnabled(false);

		btnPlayerPlay = (ImageButton) findViewById(R.id.btnPlayerPlay);
		btnPlayerPlay.setOnClickListener(this);

		btnAudio = (ImageButton) findViewById(R.id.btnAudio);
		btnAudio.setOnClickListener(this);

		// 视频显示控件
		playWindow = (PlayWindow) findViewById(R.id.playWindow);
		// 初始化PlayWindow
		playWindow.init(1, 1, 1);
		playWindow.setToolbarHeight(0);
		imgLoading = (ImageView) findViewById(R.id.imgLoading);
		imgLoading.setOnClickListener(this);
		// Only onPlayerResult changes state; the other callbacks do nothing, return false or print
		// to stdout.
		playWindow.setWindowListener(new IWindowListener() {

			@Override
			public void onWindowUnSelected(int iWndIndex) {
			}

			@Override
			public void onWindowSelected(int iWndIndex) {
			}

			@Override
			public boolean onWindowLongPressing(int iWndIndex, Direction orientation) {
				return false;
			}

			@Override
			public boolean onWindowLongPressed(int iWndIndex) {
				return false;
			}

			@Override
			public boolean onWindowLongPressEnd(int iWndIndex, Direction orientation) {
				return false;
			}

			@Override
			public boolean onWindowLongPressBegin(int iWndIndex, Direction orientation) {
				return false;
			}

			@Override
			public boolean onWindowDBClick(int iWndIndex, int iCount) {
				return false;
			}

			@Override
			public boolean onTranslateEnd(final int iWndIndex) {
				return false;
			}

			@Override
			public boolean onTranslateBegin(final int iWndIndex) {
				return false;
			}

			@Override
			public void onTranslate(int iWndIndex, float deltaX, float deltaY) {
			}

			@Override
			public void onSwapCell(int iSrcWindIndex, int iDestWindIndex) {
			}

			@Override
			public void onSurfaceCreated(CellWindow arg0, int iWndId) {
				System.out.println("onSurfaceCreated:" + iWndId);
			}

			@Override
			public void onSurfaceChanged(CellWindow arg0, int iWndId) {
			}

			@Override
			public void onStreamStartRequest(int iWndIndex) {
			}

			@Override
			public void onStreamPlayed(int iWndIndex) {
			}

			@Override
			public void onSplitNumber(int iWndIndex, int iRow, int iMachine, int iSpliteId) {
			}

			@Override
			public void onSlippingEnd(Direction orientation) {
			}

			@Override
			public void onSlippingBegin(Direction orientation) {
			}

			@Override
			public void onSelectWinIndexChange(int iOldIndex, int iNewIndex) {
			}

			@Override
			public void onResumeWindowSize(int iWndIndex, int iWidth, int iHeight) {
			}

			@Override
			public void onResolutionChanged(int iWindIndex, int iWidth, int iHeigh) {
			}

			@Override
			public void onRecordStop(int iWndIndex, int iRecordType) {
			}

			@Override
			public void onReceiveData(int iWindIndex, int iLen) {
			}

			@Override
			public void onPlayerTime(int iWindIndex, Time time) {
			}

			@Override
			public void onPlayerResult(final int iWndIndex, int iResult, int iParam) {
				// Result code 4 shows the playing controls and starts the 3 s hide timer. Any
				// other code calls stop(), which resets isPlaying and restores the play icon.
				if (iResult == 4) {
					playBtn();
					redelayedHideBtn();
				} else {
					stop();
				}
				System.out.println("onPlayerResult:" + iWndIndex + "," + iResult + "," + iParam);
			}

			@Override
			public void onPlayReady(int iWndIndex) {
				System.out.println("onPlayReady:" + iWndIndex);
			}

			@Override
			public void onPlayFinished(int iWndIndex) {
				System.out.println("onPlayFinished:" + iWndIndex);
			}

			@Override
			public void onPageChange(int mPages, int mTotalPages, int iWndIndex) {
			}

			@Override
			public void onPTZZooming(final int iWndIndex, float xPos) {
			}

			@Override
			public void onPTZZoomEnd(int iWndIndex, ZoomType type) {
			}

			@Override
			public void onPTZZoomBegin(int iWndIndex) {
			}

			@Override
			public void onNoMorePage(boolean isPagePrevious) {
			}

			@Override
			public void onNetworkDisconnected(int iWndIndex) {
				System.out.println("onNetworkDisconnected:" + iWndIndex);
			}

			@Override
			public void onMovingWindow(int iWndIndex, float xMove, float yMove) {
			}

			@Override
			public boolean onMoveWindowEnd(int srcWndIndex, final float velocityX, final float velocityY) {
				return false;
			}

			@Override
			public void onMoveWindowBegin(int iWndIndex) {
			}

			@Override
			public void onMaximineWindowSize(int iWndIndex, int iWidth, int iHeight) {
			}

			@Override
			public void onFrameLost(int iWndIndex) {

			}

			@Override
			public void onFileTime(int iWndIndex, Time iBeginTime, Time iEndTime) {
			}

			@Override
			public boolean onEvent(EventType eventType, String tag, String strData) {
				System.out.println("onEvent:" + eventType + "," + tag + "," + strData);
				return false;
			}

			@Override
			public void onEZooming(int wndIndex, float delataX) {
			}

			@Override
			public void onEZoomEnd(int wndIndex) {
			}

			@Override
			public void onEZoomBegin(int wndIndex) {
			}

			@Override
			public boolean onDirectionEvent(Direction direction) {
				return false;
			}

			@Override
			public void onControlClick(int iWildIndex, ControlType controlType) {
			}

			@Override
			public void onBadFile(int iWndIndex) {
			}
		});
	}

	@Override
	protected void onPause() {
		// Stopping before super.onPause ends the stream, recording and audio whenever the screen
		// leaves the foreground.
		stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first launch onResume runs before first focus, so this check stops play from starting
		// twice.
		if (!firstTime) {
			play();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape goes fullscreen and hides the action bar and the control area, and portrait
		// undoes both. The PlayWindow is then laid out again to the decor view size.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscreen();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			portscreen();
		}
		playWindow.forceLayout(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
	}

	private void landscreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		findViewById(R.id.controlSurface).setVisibility(View.GONE);
	}

	private void portscreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().show();
		findViewById(R.id.controlSurface).setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// firstTime is cleared whenever playWindow exists, even if focus was lost. In that case
		// nothing plays until the next onResume.
		if (firstTime) {
			if (playWindow != null) {
				firstTime = false;
				if (hasFocus) {
					// 开始播放
					play();
				}
			}
		}
	}

	/**
	 * 调整播放按钮布局
	 */
	private void playBtn() {
		// Posted to uiHandler. imgLoading stays VISIBLE but with alpha 0, so it still takes taps
		// as a transparent overlay over the video.
		this.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				btnAudio.setVisibility(View.VISIBLE);
				btnPlayerPlay.setVisibility(View.VISIBLE);
				btnPlayerPlay.setImageResource(R.drawable.iconfont_pause);
				imgLoading.setVisibility(View.VISIBLE);
				imgLoading.setAlpha(0.0f);
				btnSnapshot.setEnabled(true);
				btnRecord.setEnabled(true);
			}
		});
	}

	/**
	 * Changes only the icon and button states; the play button's visibility is set by showBtn
	 * inside stop().
	 */
	private void stoping() {
		this.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				btnPlayerPlay.setImageResource(R.drawable.iconfont_play);
				btnSnapshot.setEnabled(false);
				btnRecord.setEnabled(false);
			}
		});
	}

	public void startRecord() {
		// External storage must be mounted, or the method shows a toast and returns before
		// creating any file or row.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			UIHelper.ToastMessage(this, "没有外置存储设备，无法录像");
			return;
		}
		File dir = FileUtil.getVidDir();
		// The file name is the current time in ms plus ".mp4".
		File file = new File(dir, System.currentTimeMillis() + ".mp4");
		playWindow.startRecord(0, file.getPath(), 1);
		// The Vid row is inserted after startRecord is called, with no check of its result.
		// createTime comes from a second currentTimeMillis call, so it can differ slightly from
		// the file name.
		Vid vid = new Vid();
		vid.setDeviceId(deviceId);
		vid.setChannelId(channelId);
		vid.setCreateTime(System.currentTimeMillis());
		vid.setPath(file.getPath());
		// A DBManager is opened and closed around each insert.
		DBManager dbmgr = new DBManager(this);
		dbmgr.addVid(vid);
		dbmgr.closeDB();
		UIHelper.ToastMessage(this, "开始录像");
	}

	public void stopRecord() {
		playWindow.stopRecord(0);
	}

	public void snapshot() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			UIHelper.ToastMessage(this, "没有外置存储设备，无法录像");
			return;
		}
		File dir = FileUtil.getPicDir();
		// Same naming scheme as recordings, with ".jpg" under the picture directory.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		playWindow.snapShot(0, file.getPath());
		Pic pic = new Pic();
		pic.setDeviceId(deviceId);
		pic.setChannelId(channelId);
		pic.setCreateTime(System.currentTimeMillis());
		pic.setPath(file.getPath());
		DBManager dbmgr = new DBManager(this);
		dbmgr.addPic(pic);
		dbmgr.closeDB();
		UIHelper.ToastMessage(this, "截图成功");
	}

	public void onClick(final View v) {
		if (v == btnRecord) {
			// The toggle reads playWindow.isRecording(0), not a local flag. Snapshot is disabled
			// while recording and re-enabled when recording stops.
			if (playWindow.isRecording(0)) {
				stopRecord();
				btnRecord.setBackgroundResource(R.drawable.btn_icon_record);
				btnSnapshot.setEnabled(true);
			} else {
				startRecord();
				btnRecord.setBackgroundResource(R.anim.btn_recording);
				btnSnapshot.setEnabled(false);
			}
			return;
		}

		if (v == btnSnapshot) {
			snapshot();
			return;
		}

		if (v == btnPlayerPlay) {
			if (isPlaying) {
				stop();
			} else {
				play();
			}
			return;
		}

		// If the play button is hidden, show it and, while playing, schedule it to hide in 3 s. If
		// it is showing, cancel any pending hide and remove it at once, with no animation.
		if (v == imgLoading) {
			if (this.btnPlayerPlay.getVisibility() == View.GONE) {
				showBtn();
				if (isPlaying) {
					redelayedHideBtn();
				}
			} else {
				uiHandler.removeCallbacks(hideBtn);
				this.btnPlayerPlay.setVisibility(View.GONE);
			}
		}

		if (v == btnAudio) {
			if (isAudio) {
				stopAudio();
			} else {
				playAudio();
			}
		}
	}

	/**
	 * stop() calls this whether or not audio was on; it also resets isAudio and the mute icon.
	 */
	public void stopAudio() {
		playWindow.stopAudio(0);
		isAudio = false;
		btnAudio.setImageResource(R.drawable.iconfont_audiomute);
	}

	public void playAudio() {
		playWindow.playAudio(0);
		isAudio = true;
		btnAudio.setImageResource(R.drawable.iconfont_audio);
	}

	public void redelayedHideBtn() {
		// Removing the pending callback first resets the timer: a call at 0 s followed by one at 2
		// s hides the button at 5 s, not 3 s.
		this.uiHandler.removeCallbacks(this.hideBtn);
		this.uiHandler.postDelayed(this.hideBtn, 3000L);
	}

	public void showBtn() {
		this.btnPlayerPlay.setVisibility(View.VISIBLE);
	}

	private Runnable hideBtn = new Runnable() {
		@Override
		public void run() {
			// Fades the button with R.anim.hide_play_btn and sets it GONE only when the animation
			// ends.
			Animation anim = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.hide_play_btn);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					btnPlayerPlay.setVisibility(View.GONE);
					// Drops any copy of hideBtn that was posted while the animation ran.
					uiHandler.removeCallbacks(hideBtn);
				}
			});
			btnPlayerPlay.startAnimation(anim);
		}
	};

	public void stop() {
		// Order: end any recording and restore its icon, hide and mute audio, clear isPlaying,
		// stop slot 0 asynchronously, post the stopped UI, then show the play button.
		if (playWindow.isRecording(0)) {
			stopRecord();
			btnRecord.setBackgroundResource(R.drawable.btn_icon_record);
		}
		this.btnAudio.setVisibility(View.INVISIBLE);
		this.stopAudio();
		this.isPlaying = false;
		this.playWindow.stopAsync(0);
		this.stoping();
		showBtn();
	}

	public void play() {
		// Hides the play button and shows the loading overlay fully opaque; playBtn later sets its
		// alpha to 0.
		this.btnPlayerPlay.setVisibility(View.GONE);
		this.imgLoading.setVisibility(View.VISIBLE);
		this.imgLoading.setAlpha(1.0f);

		// play is called from onResume, onWindowFocusChanged and onClick, all on the main thread,
		// so handleMessage can touch PlayWindow and the views.
		final android.os.Handler handler = new android.os.Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GetRealplayUrlResponseDto resp = (GetRealplayUrlResponseDto) msg.obj;
					RTSPCamera camera = new RTSPCamera();
					camera.setRtspURL(resp.getResource());
					camera.setEncrypt(false);
					camera.setPlayBack(false);
					camera.setPsk(deviceId);
					// Any camera already in slot 0 is stopped and removed before the new one is
					// added, so a repeated play replaces it.
					playWindow.stopAsync(0);
					playWindow.removeCamera(0);
					playWindow.addCamera(0, camera);
					playWindow.playAsync(0);
					isPlaying = true;
				} else {
					// Codes 0 and -1 both show a toast. isPlaying stays false and the play button
					// stays GONE until the overlay is tapped.
					UIHelper.ToastMessage(PlayerActivity.this, getString(R.string.msg_play_error) + ":" + msg.obj);
				}
			}
		};

		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				try {
					AppContext ac = (AppContext) getApplication();
					// The URL lookup runs on this worker thread, off the main thread.
					GetRealplayUrlResponseDto resp = ac.getRealplayUrl(channelId, deviceId, 0);
					msg.what = 1;// 成功
					msg.obj = resp;
				} catch (AppException e) {
					// When the AppException asks for login, LoginActivity is started from this
					// thread, and the error message is still sent to the handler.
					if (e.isNeedLoginExceptionn()) {
						Intent intent = new Intent(PlayerActivity.this, LoginActivity.class);
						PlayerActivity.this.startActivity(intent);
					}
					e.printStackTrace();
					msg.what = 0;
					msg.obj = e.getMessage();

				} catch (Exception e) {
					// Any other exception sends -1 with the generic app_run_code_error text in
					// place of its own message.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = getString(R.string.app_run_code_error);

				}
				handler.sendMessage(msg);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

}

// Stand-in for the camera vendor's video player SDK's play window (a renderer): a black View that decodes
// nothing. Playing reports success for a camera with a stream URL; a snapshot writes a JPEG of one dark
// frame and a recording writes the stream URL as its bytes, so the history screens have files to list.
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.mm.Api.RTSPCamera;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class PlayWindow extends View {
	/** onPlayerResult 的结果：4 为正在播放 */
	private static final int RESULT_PLAYING = 4;
	private static final int RESULT_FAILED = -1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SparseArray<RTSPCamera> cameras = new SparseArray<RTSPCamera>();
	private final Set<Integer> playing = new HashSet<Integer>();
	private final Set<Integer> recording = new HashSet<Integer>();
	private IWindowListener listener;

	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	/** 只有一个窗口，行列数无须记下 */
	public void init(int rows, int columns, int pages) {
	}

	public void setToolbarHeight(int height) {
	}

	public void setWindowListener(IWindowListener listener) {
		this.listener = listener;
	}

	public void forceLayout(int width, int height) {
		requestLayout();
	}

	public void addCamera(int index, RTSPCamera camera) {
		cameras.put(index, camera);
	}

	public void removeCamera(int index) {
		cameras.remove(index);
	}

	public void playAsync(final int index) {
		playing.add(index);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 其间已停止则不再报告
				if (!playing.contains(index) || listener == null) {
					return;
				}
				RTSPCamera camera = cameras.get(index);
				boolean hasStream = camera != null && camera.getRtspURL() != null && camera.getRtspURL().length() > 0;
				if (!hasStream) {
					playing.remove(index);
				}
				listener.onPlayerResult(index, hasStream ? RESULT_PLAYING : RESULT_FAILED, 0);
			}
		});
	}

	public void stopAsync(int index) {
		playing.remove(index);
	}

	/** 没有声音可放 */
	public void playAudio(int index) {
	}

	public void stopAudio(int index) {
	}

	public boolean snapShot(int index, String path) {
		Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 160), Math.max(getHeight(), 120), Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.DKGRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		return writeFile(path, jpeg.toByteArray());
	}

	public boolean startRecord(int index, String path, int recordType) {
		RTSPCamera camera = cameras.get(index);
		if (!writeFile(path, String.valueOf(camera == null ? null : camera.getRtspURL()).getBytes())) {
			return false;
		}
		recording.add(index);
		return true;
	}

	public void stopRecord(int index) {
		recording.remove(index);
	}

	public boolean isRecording(int index) {
		return recording.contains(index);
	}

	private static boolean writeFile(String path, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

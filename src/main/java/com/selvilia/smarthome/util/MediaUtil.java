/*
 * Reads a video file's duration and the frame at a given time through MediaMetadataRetriever. Each
 * call opens a new retriever and releases it in finally, and errors are logged and returned as
 * null.
 */
package com.selvilia.smarthome.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * 读录像文件的时长和画面。
 */
public class MediaUtil {

	/** 时长（毫秒）的字符串；读不出时为 null */
	public static String getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (Exception e) {
			Log.e("MediaUtil", path + ": " + e);
			return null;
		} finally {
			release(retriever);
		}
	}

	/** 第 timeMs 毫秒处的画面；取不出时为 null */
	public static Bitmap getThumbnail(int timeMs, String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// The retriever takes microseconds; multiplying by 1000L in long keeps a value such as
			// 3,000,000 ms from overflowing int.
			return retriever.getFrameAtTime(timeMs * 1000L);
		} catch (Exception e) {
			Log.e("MediaUtil", path + ": " + e);
			return null;
		} finally {
			release(retriever);
		}
	}

	/**
	 * A failure to release is only logged, so it cannot replace the result that is already being
	 * returned.
	 */
	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Exception e) {
			Log.e("MediaUtil", "release: " + e);
		}
	}
}

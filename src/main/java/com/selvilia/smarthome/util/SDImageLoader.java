/*
 * Decodes a stored image at a power-of-two reduction: one pass reads only the size, and a second
 * pass decodes with the chosen sample size.
 */
package com.selvilia.smarthome.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 从存储卡读图片，缩小到列表缩略图大小。
 */
public class SDImageLoader {
	private static final int REQUIRED_SIZE = 160;

	/** 文件不存在或不是图片时返回 null */
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		// Doubles while both sides would stay at least 160; 1280×720 gives 4, about 320×180. If no
		// size could be read, the loop never runs.
		while (bounds.outWidth / (scale * 2) >= REQUIRED_SIZE && bounds.outHeight / (scale * 2) >= REQUIRED_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}

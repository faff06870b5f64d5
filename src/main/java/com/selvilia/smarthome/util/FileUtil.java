/*
 * Gives the picture and video folders, pic and vid inside a smarthome folder at the root of
 * external storage, and creates them when missing; the path is returned whatever mkdirs reports.
 */
package com.selvilia.smarthome.util;

import android.os.Environment;

import java.io.File;

/**
 * 截图和录像存放在存储卡上的目录。
 */
public class FileUtil {
	private static final String APP_DIR = "smarthome";

	public static File getPicDir() {
		return getDir("pic");
	}

	public static File getVidDir() {
		return getDir("vid");
	}

	/** 目录不在时建好 */
	private static File getDir(String name) {
		File dir = new File(new File(Environment.getExternalStorageDirectory(), APP_DIR), name);
		dir.mkdirs();
		return dir;
	}
}

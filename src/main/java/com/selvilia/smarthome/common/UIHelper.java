/*
 * Shows short toasts from either a string or a string resource id; Toast needs a thread with a
 * Looper, normally the main thread.
 */
package com.selvilia.smarthome.common;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {

	/** 弹出Toast消息 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is a string resource id, which Toast.makeText resolves to text.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Whitespace-aware emptiness check; "  " counts as empty here, while TextUtils.isEmpty would not
 * treat it so.
 */
package com.selvilia.smarthome.common;

public class StringUtils {

	/** null、空串或只有空白时为true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}
}

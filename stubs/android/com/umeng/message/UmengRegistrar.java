// Stand-in for the Umeng push service's registration: with no push server the device never gets a token.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** 未注册时为空串 */
	public static String getRegistrationId(Context context) {
		return "";
	}
}

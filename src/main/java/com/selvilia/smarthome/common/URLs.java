/*
 * Holds the endpoint strings the app's network calls use, as constants built by joining a path
 * onto one of two bases: the authentication server base or the application host. Every derived
 * value is built from those bases when the class initialises, so changing a base moves every
 * endpoint built on it.
 */
package com.selvilia.smarthome.common;

public class URLs{
	/**
	 * Ends with a slash, so the paths appended to it below start without one; adding a leading
	 * slash to those paths would produce a double slash.
	 */
	public static final String CAS_BASE_URL="https://auth.vendor.example/";
	
	/**
	 * The application host without its scheme, for matching cookies; keep it in step with HOST.
	 */
	public static final String COOKIE_DOMAIN="app.vendor.example";
	
	/**
	 * Has no trailing slash, so every path joined to it must start with one.
	 */
	public static final String HOST="https://app.vendor.example";
	public static final String CAS_CHECK_URL=HOST+"/j_spring_cas_security_check";
	public static final String CAS_BACK_URL=HOST+"/casback";
	
	public static final String REGISTER_URL=HOST+"/api/v1/dh/user/register";
	
	public static final String GET_ACCESS_TOKEN_URL=HOST+"/api/v1/dh/user/getAccessToken";
	
	/**
	 * A bare value rather than a URL; it is not joined to any base.
	 */
	public static final String UPLOAD_FILE_ZJJ = "zhaoJiaJiao";
	
	public static final String BIND_DEVICE_URL=HOST+"/api/v1/dh/device/bindDevice";
	public static final String ME_URL=HOST+"/system/user/me";
	public static final String PIC_URL=HOST+"/system/upload/picView";
	public static final String GET_DEVICE_CHANNELS_URL=HOST+"/api/v1/dh/device/getDeviceChannels";
	public static final String GET_REALPLAY_URL=HOST+"/api/v1/dh/device/getRealplayUrl";
	public static final String GET_DEVICE_PERSONAL_URL=HOST+"/api/v1/dh/device/getDevicePersonal";
	public static final String GET_DEVICE_SHARE_PERSONAL_URL=HOST+"/api/v1/dh/device/getDeviceSharePersonal";
	public static final String UNBIND_DEVICE_URL=HOST+"/api/v1/dh/device/unbindDevice";
	public static final String CANCEL_DEVICE_SHARED_URL=HOST+"/api/v1/dh/device/cancelDeviceShared";
	
	public static final String GET_DEVICES_URL=HOST+"/api/v1/dh/device/getDevices";
	public static final String UPDATE_DEVICE_NAME_URL=HOST+"/api/v1/dh/device/updateDeviceName";
	public static final String SHARE_DEVICE_TO_SQUARE_URL=HOST+"/api/v1/dh/device/shareDevice";
	public static final String GET_DEVICE_SQUARE_URL=HOST+"/api/v1/dh/device/getDeviceSquare";
	public static final String GET_DEVICE_SHARE_SQUARE_URL=HOST+"/api/v1/dh/device/getDeviceShareSquare";
	public static final String ANDROID_VERSION=HOST+"/api/version/android";
	public static final String DEVICE_MANAGE_URL=HOST+"/api/v1/dh/device/deviceManage";
	
	/**
	 * These user endpoints sit on the authentication server base, not on the application host.
	 */
	public static final String REGISTER_URL_UCENTER=CAS_BASE_URL
			+ "user/add";
	public static final String REGISTER_URL_UCENTER_CHECK_USERNAME=CAS_BASE_URL
			+ "user/checkUsername";
	public static final String REGISTER_URL_UCENTER_CHECK_MOBILE=CAS_BASE_URL
			+ "user/checkMobile";
	public static final String REGISTER_URL_UCENTER_CHECK_EMAIL=CAS_BASE_URL
			+ "user/checkEmail";
	public static final String LOGIN_URL_UCENTER_CHECK_PATCHCA=CAS_BASE_URL
			+ "user/checkPatchca";
	/**
	 * Payment lives on the application host, unlike the user-centre endpoints just above.
	 */
	public static final String PAY_PINGXX=HOST
			+ "/pay/pingxx/getCharge";
	
	public static final String CALL_PHONE_STATISTICS = HOST+"/common/callPhoneStatistics";
}

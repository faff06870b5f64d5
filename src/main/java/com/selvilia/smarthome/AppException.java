/*
 * Carries a one-byte type beside the message; the private constructor means instances come only
 * from the five static factories, one per type, and outside code can test only whether the type is
 * need-login.
 */
package com.selvilia.smarthome;

/**
 * The one checked exception of the app's data layer; getMessage() is what the screens toast.
 */
public class AppException extends Exception {

	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_HTTP_ERROR = 0x04;
	public final static byte TYPE_BUSINESS = 0x07;
	public final static byte TYPE_NEED_LOGIN = 0x08;

	/**
	 * Set once by the constructor and read only by isNeedLoginExceptionn.
	 */
	private byte type;

	private AppException(byte type, String message, Exception cause) {
		super(message, cause);
		this.type = type;
	}

	public boolean isNeedLoginExceptionn() {
		return type == TYPE_NEED_LOGIN;
	}

	/** 服务端返回的业务错误 */
	public static AppException business(String message) {
		return new AppException(TYPE_BUSINESS, message, null);
	}

	/** 非200的HTTP状态码 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, "网络请求出错，状态码：" + code, null);
	}

	public static AppException http(Exception e) {
		// For request failures that are not a status code; the message is prefixed and e is kept
		// as the cause.
		return new AppException(TYPE_HTTP_ERROR, "网络请求出错：" + e.getMessage(), e);
	}

	/** 连接失败 */
	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, "网络连接失败：" + e.getMessage(), e);
	}

	/** 未登录或会话失效 */
	public static AppException needLogin(String message) {
		// The message is used as given with no prefix, unlike the http and network factories.
		return new AppException(TYPE_NEED_LOGIN, message, null);
	}
}

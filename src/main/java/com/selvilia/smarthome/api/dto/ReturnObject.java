package com.selvilia.smarthome.api.dto;

/**
 * 服务端统一应答：success 为 false 时 msg 是原因
 */
public class ReturnObject<T> {

	private boolean success;

	private T obj;

	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public T getObj() {
		return obj;
	}

	public String getMsg() {
		return msg;
	}
}

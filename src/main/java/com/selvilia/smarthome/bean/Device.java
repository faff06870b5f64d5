/*
 * Device entry for the screens, built from a server DTO by AppContext; its four values can only be
 * set through the constructor.
 */
package com.selvilia.smarthome.bean;

/**
 * 设备
 */
public class Device {

	private String deviceId;

	private String deviceName;

	private boolean deveiceOnline;

	// 已分享到设备广场
	private boolean beSharedTo;

	/**
	 * Leaves id and name null and both flags false.
	 */
	public Device() {
	}

	public Device(String deviceId, String deviceName, boolean deveiceOnline, boolean beSharedTo) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deveiceOnline = deveiceOnline;
		this.beSharedTo = beSharedTo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public boolean isDeveiceOnline() {
		return deveiceOnline;
	}

	public boolean isBeSharedTo() {
		return beSharedTo;
	}
}

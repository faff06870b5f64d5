/*
 * Immutable channel entry for lists: the owning device's id and name plus the channel's id, name
 * and full picture URL, all set once by the constructor.
 */
package com.selvilia.smarthome.bean;

/**
 * 设备通道
 */
public class Channel {

	private String deviceId;

	private String deviceName;

	private String channelId;

	private String channelName;

	// 通道图片地址
	private String channelPicUrl;

	/**
	 * AppContext builds the picture URL before passing it in; no value is checked here.
	 */
	public Channel(String deviceId, String deviceName, String channelId, String channelName, String channelPicUrl) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelPicUrl = channelPicUrl;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getChannelPicUrl() {
		return channelPicUrl;
	}
}

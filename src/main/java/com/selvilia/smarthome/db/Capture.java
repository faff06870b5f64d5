/*
 * Common fields of one saved capture record: row id, device, channel, creation time and file path,
 * each with a plain getter and setter.
 */
package com.selvilia.smarthome.db;

/**
 * 抓拍记录（照片 Pic、视频 Vid），DBManager 读写
 */
public abstract class Capture {

	/**
	 * A boxed Long, so the id can be null, unlike the primitive createTime.
	 */
	private Long id;

	private String deviceId;

	private String channelId;

	/**
	 * Primitive, so it reads 0 until set; no unit is fixed here.
	 */
	private long createTime;

	// 文件路径
	private String path;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

/*
 * One device record as the server returns it, read only through getters; which fields are filled
 * depends on the query, for example channels on channel lookups and the share fields on share
 * lists.
 */
package com.selvilia.smarthome.api.dto;

import java.util.List;

/**
 * 设备（设备列表、设备广场、分享列表、通道查询共用）
 */
public class GetDevicesResponseDto {

	private String deviceId;

	private String name;

	// 是否在线
	private boolean online;

	// 是否已分享到设备广场
	private boolean shared;

	// 被分享人手机号码
	private String toUserMobile;

	/**
	 * Share start and end are kept as raw strings; nothing here parses them as dates.
	 */
	private String shareCreateDt;

	private String shareEndDt;

	// 通道（getDeviceChannels）
	private List<ChannelDto> channels;

	public String getDeviceId() {
		return deviceId;
	}

	public String getName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isShared() {
		return shared;
	}

	public String getToUserMobile() {
		return toUserMobile;
	}

	public String getShareCreateDt() {
		return shareCreateDt;
	}

	public String getShareEndDt() {
		return shareEndDt;
	}

	public List<ChannelDto> getChannels() {
		return channels;
	}

	/**
	 * One channel of the device; AppContext turns each into a Channel with a full picture URL.
	 */
	public static class ChannelDto {

		private String channelId;

		private String channelName;

		// 通道图片文件名
		private String channelPic;

		public String getChannelId() {
			return channelId;
		}

		public String getChannelName() {
			return channelName;
		}

		public String getChannelPic() {
			return channelPic;
		}
	}
}

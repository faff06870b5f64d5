/*
 * Request for a live stream of one device channel; all three values are fixed by the constructor.
 */
package com.selvilia.smarthome.api.dto;

public class GetRealplayUrlRequestDto {

	private String deviceId;

	private String channelId;

	// 码流类型：0 主码流
	private int streamType;

	public GetRealplayUrlRequestDto(String deviceId, String channelId, int streamType) {
		this.deviceId = deviceId;
		this.channelId = channelId;
		this.streamType = streamType;
	}
}

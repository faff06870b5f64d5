/*
 * Request naming the device whose channels are looked up.
 */
package com.selvilia.smarthome.api.dto;

public class GetDeviceChannelsRequestDto {

	private String deviceId;

	public GetDeviceChannelsRequestDto(String deviceId) {
		this.deviceId = deviceId;
	}
}

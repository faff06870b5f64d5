/*
 * Request naming the device to bind; the id is set only through the constructor.
 */
package com.selvilia.smarthome.api.dto;

public class BindDeviceRequestDto {

	private String deviceId;

	public BindDeviceRequestDto(String deviceId) {
		this.deviceId = deviceId;
	}
}

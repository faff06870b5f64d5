/*
 * Request naming the device to unbind; the id is set only through the constructor.
 */
package com.selvilia.smarthome.api.dto;

public class UnbindDeviceRequestDto {

	private String deviceId;

	public UnbindDeviceRequestDto(String deviceId) {
		this.deviceId = deviceId;
	}
}

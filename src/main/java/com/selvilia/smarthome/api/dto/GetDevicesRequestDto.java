/*
 * Request carrying the access token for a device query; the token can be set but not read back.
 */
package com.selvilia.smarthome.api.dto;

public class GetDevicesRequestDto {

	private String accessToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}

/*
 * Response holding the access token that updateDevices passes to the device calls.
 */
package com.selvilia.smarthome.api.dto;

public class GetAccessTokenResponseDto {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}

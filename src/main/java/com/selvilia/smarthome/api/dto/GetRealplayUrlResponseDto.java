/*
 * Response with the live stream address returned by getRealplayUrl.
 */
package com.selvilia.smarthome.api.dto;

public class GetRealplayUrlResponseDto {

	// 实时视频流地址
	private String resource;

	public String getResource() {
		return resource;
	}
}

/*
 * Read-only pair of a numeric version code and its display name, with no setters.
 */
package com.selvilia.smarthome.api.dto;

/**
 * 最新的安卓版本
 */
public class VersionDto {

	private int versionCode;

	private String versionName;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}
}

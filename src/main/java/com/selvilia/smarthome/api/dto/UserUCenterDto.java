/*
 * Immutable username, password and phone set only in the constructor, with no getters.
 */
package com.selvilia.smarthome.api.dto;

/**
 * 用户中心注册（表单字段）
 */
public class UserUCenterDto {

	private String username;

	private String password;

	private String phone;

	public UserUCenterDto(String username, String password, String phone) {
		this.username = username;
		this.password = password;
		this.phone = phone;
	}
}

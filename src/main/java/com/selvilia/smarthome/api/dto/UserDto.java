/*
 * Mutable user record, used both as the registration request and as the logged-in user that
 * AppContext.me caches.
 */
package com.selvilia.smarthome.api.dto;

/**
 * 用户
 */
public class UserDto {

	/**
	 * Set from the form on registration; RegisterActivity requires at least three characters, but
	 * this class checks nothing itself.
	 */
	private String username;

	private String password;

	// 手机号码
	private String phone;

	// 姓名
	private String fullname;

	// 头像文件名（URLs.PIC_URL?fileName=）
	private String pic;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}

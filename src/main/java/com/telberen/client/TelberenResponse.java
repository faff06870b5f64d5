/*
 * Holds a reply's status code, description, date string and raw body, all filled through setters.
 * Each subclass's parse reads body, so setBody must come first. getDateHeader gives the header's
 * name, not its value.
 */
package com.telberen.client;

public abstract class TelberenResponse {
	private int code;
	private String desc;
	private String dateStr;
	protected String body;

	public abstract void parse();

	public String getDateHeader() {
		return TelberenRequest.DATE_HEADER;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
}

/*
 * Base for requests. A subclass's build fills uri, method, body and content type, and
 * createResponse supplies the matching response. sign then adds a date header and an Authorization
 * header derived from these fields.
 */
package com.telberen.client;

import com.telberen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class TelberenRequest {
	public enum Method {
		GET, POST
	}

	public static final String DATE_HEADER = "X-Telberen-Date";

	protected String uri;
	protected Method method = Method.GET;
	protected String body = "";
	protected String contentType;

	public abstract boolean build();

	public abstract TelberenResponse createResponse();

	public String getUri() {
		return uri;
	}

	public Method getMethod() {
		return method;
	}

	public String getBody() {
		return body;
	}

	public String getContentType() {
		return contentType;
	}

	/** 签名: Authorization = 用户名:md5(用户名:密码md5:日期:方法:uri) */
	public boolean sign(HttpRequestBase request, String username, String password, String dateStr) {
		if (dateStr == null) {
			// With no date given, the current time is formatted in GMT in the English day and
			// month form used by HTTP dates.
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			dateStr = format.format(new Date());
		}
		request.setHeader(DATE_HEADER, dateStr);
		// The digest covers username, password, date, method name and uri joined by colons, but
		// not the body; for user u, password p, date D and a POST to /civil/api it is
		// md5hex("u:p:D:POST:/civil/api").
		request.setHeader("Authorization", username + ":"
				+ Utils.md5hex(username + ":" + password + ":" + dateStr + ":" + method + ":" + uri));
		return true;
	}
}

/*
 * Bundles the eight values of one charge request, all assigned once by the constructor; no getter
 * or setter exists, so other code reads them only from the same package or by reflection.
 */
package com.selvilia.main.pay.dto;

/**
 * 取支付凭据（charge）的请求；Gson 按字段名发成 JSON。
 */
public class PaymentRequest {
	String channel;
	int amount;
	String order_no;
	String subject;
	String body;
	String client_ip;
	String extra;
	String description;

	/**
	 * Arguments are stored as given with no checks, so null strings and a zero or negative amount
	 * pass through unchanged.
	 */
	public PaymentRequest(String channel, int amount, String order_no, String subject, String body,
			String client_ip, String extra, String description) {
		this.channel = channel;
		this.amount = amount;
		this.order_no = order_no;
		this.subject = subject;
		this.body = body;
		this.client_ip = client_ip;
		this.extra = extra;
		this.description = description;
	}
}

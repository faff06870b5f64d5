/*
 * Builds a POST to /civil/api whose JSON body wraps a method name and a data object; for method m
 * and json {} the body is {"method":"m","data":{}}.
 */
package com.telberen.client;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CivilApiRequest extends TelberenRequest {
	/** 请求体: {"method": 方法名, "data": 数据} */
	protected boolean buildCivilApi(String method, String json) {
		try {
			JSONObject req = new JSONObject();
			req.put("method", method);
			// Throws when json is not an object, before any request field is set, so after a false
			// return the fields keep their earlier values.
			req.put("data", new JSONObject(json));
			this.uri = "/civil/api";
			this.method = Method.POST;
			this.body = req.toString();
			this.contentType = "application/json; charset=utf-8";
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}

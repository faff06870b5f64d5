/*
 * Parses the body's "data" object and hands it to the subclass's parseData; if the body is not
 * JSON or has no data object, the error is printed and parseData is not called.
 */
package com.telberen.client;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CivilApiResponse extends TelberenResponse {
	public abstract void parseData(JSONObject json);

	/** 响应体: {"method": 方法名, "data": 数据} */
	@Override
	public void parse() {
		try {
			parseData(new JSONObject(body).getJSONObject("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

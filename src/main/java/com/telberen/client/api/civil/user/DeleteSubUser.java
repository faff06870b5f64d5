/*
 * Request for the "civil.user.DeleteSubUser" call: build turns data into JSON with Gson for
 * buildCivilApi, and createResponse supplies the Response whose parseData maps the JSON reply into
 * ResponseData.
 */
package com.telberen.client.api.civil.user;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telberen.client.CivilApiRequest;
import com.telberen.client.CivilApiResponse;
import com.telberen.client.TelberenResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeleteSubUser extends CivilApiRequest {
	public static class RequestData {
		public String username;
		/**
		 * Unlike AddSubUser, sub-users here are plain strings, giving JSON such as ["a","b"].
		 */
		public List<String> subUsers = new ArrayList<String>();
	}

	public static class ResponseData {
		public int _nouse;
	}

	public static class Response extends CivilApiResponse {
		public ResponseData data;

		@Override
		public void parseData(JSONObject json) {
			Gson gson = new Gson();
			try {
				// A parse error leaves data null after printing the trace.
				data = gson.fromJson(json.toString(), ResponseData.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
		}
	}

	public RequestData data = new RequestData();

	@Override
	public boolean build() {
		Gson gson = new Gson();
		return buildCivilApi("civil.user.DeleteSubUser", gson.toJson(data));
	}

	public TelberenResponse createResponse() {
		return new Response();
	}
}

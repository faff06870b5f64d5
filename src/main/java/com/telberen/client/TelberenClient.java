/*
 * Sends a request object over plain HTTP to the configured host and wraps the reply in that
 * request's own response type. request calls requestOnce and, if the server answers 412 with a
 * date header, makes one more attempt that passes that date into signing; it parses the body only
 * when the final code is 200. The credentials stored by the three auth setters are handed to every
 * sign call, and the URL is built from host, so setHost has to be set before requesting. Each
 * attempt creates its own HttpClient and shuts it down afterwards.
 */
package com.telberen.client;

import com.telberen.utils.Utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class TelberenClient {
	private String host;
	private BaseLogger logger = TelberenClientEnvironment.getLogger();
	private String username = "";
	private String password = "";

	public void setHost(String host) {
		this.host = host;
	}

	public void setAuth(String username, String password) {
		this.username = username;
		// Stores the lowercased Utils.md5hex result instead of the plain password, so sign
		// receives the same kind of value that setAuthWithMd5 stores as given.
		this.password = Utils.md5hex(password).toLowerCase();
	}

	public void setAuthWithMd5(String username, String passwordMd5) {
		this.username = username;
		this.password = passwordMd5;
	}

	public void setDomainAuth(String domain, String account, String key) {
		// The username becomes domain and account joined by a slash, for example "d1" and "a" give
		// "d1/a"; the key is stored unchanged as the password.
		this.username = domain + "/" + account;
		this.password = key;
	}

	@SuppressWarnings("unchecked")
	public <T extends TelberenResponse> T request(TelberenRequest req, int timeout) {
		TelberenResponse resp;
		resp = requestOnce(req, timeout, null);

		if (resp != null) {
			// check expire first
			if (resp.getCode() == 412 && resp.getDateStr() != null) {
				logger.w("Response 412, request again with date[" + resp.getDateStr() + "]");
				resp = requestOnce(req, timeout, resp.getDateStr());
				if (resp == null) {
					return null;
				}
			}

			logger.i("Response: " + resp.getCode() + " " + resp.getDesc());
			// Other status codes come back with code and desc set but parse never called.
			if (resp.getCode() == 200) {
				resp.parse();
			}
		}

		// Unchecked cast, so the caller's T must match what req.createResponse builds or the
		// assignment at the call site throws ClassCastException.
		return (T) resp;
	}

	private TelberenResponse requestOnce(TelberenRequest req, int timeout, String dateStr) {
		TelberenResponse resp = null;
		// build runs on every attempt, so the 412 retry rebuilds the request before resending it.
		if (!req.build()) {
			logger.e("request build fail.");
			return resp;
		}

		logger.i("Request : " + req.getUri());
		String url = "http://" + host + req.getUri();
		HttpUriRequest request;
		switch (req.getMethod()) {
		case GET: {
			request = new HttpGet(url);
			break;
		}
		case POST: {
			HttpPost httpPost = new HttpPost(url);
			try {
				// If building the entity throws, the trace is printed and the POST is still sent,
				// without the body or Content-Type.
				StringEntity se = new StringEntity(req.getBody(), "utf-8");
				httpPost.setEntity(se);
				httpPost.setHeader("Content-Type", req.getContentType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			request = httpPost;
			break;
		}
		default:
			// should not come here!
			request = new HttpGet(url);
		}

		// The same millisecond value bounds both connecting and each socket read; zero or a
		// negative value leaves the client defaults.
		if (timeout > 0) {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			((HttpRequestBase) request).setParams(httpParams);
		}

		// dateStr is null on the first attempt and is the server's date string on the 412 retry.
		if (!req.sign((HttpRequestBase) request, this.username, this.password, dateStr)) {
			logger.e("request sign fail.");
			return resp;
		}

		logger.d("full request: " + ((HttpRequestBase) request).toString());

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(request);
			StatusLine status = httpResponse.getStatusLine();
			String body = "";
			// Only a 200 reply has its body read; any other status leaves body as "".
			if (status.getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					body = EntityUtils.toString(entity, "UTF-8");
				}
			}

			logger.d("full response: " + httpResponse.toString());

			resp = req.createResponse();
			resp.setCode(status.getStatusCode());
			resp.setDesc(status.getReasonPhrase());
			resp.setBody(body);
			// for expire
			Header[] time = httpResponse.getHeaders(resp.getDateHeader());
			if (time.length > 0) {
				resp.setDateStr(time[0].getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.e("request execute fail.");
			// Returns null when execute throws, since resp is assigned only after a reply arrives.
			return resp;
		} finally {
			// Runs on success and on failure alike, so no connection outlives one attempt.
			httpclient.getConnectionManager().shutdown();
		}

		return resp;
	}
}

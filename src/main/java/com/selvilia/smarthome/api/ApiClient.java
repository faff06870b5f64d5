/*
 * Sends the app's requests to its backend through one shared Apache HttpClient and turns the
 * replies into DTOs or exceptions. Nearly every endpoint method picks a URL from URLs, builds a
 * Gson TypeToken for the expected reply and calls _post_json. That method serializes the request
 * object to JSON, posts it with the cached User-Agent and parses a 200 reply, while a 401 becomes
 * a need-login AppException. Most replies are ReturnObject wrappers whose payload is returned only
 * when isSuccess() is true; otherwise a business AppException carries the server message. _post
 * sends form fields and returns the raw body, casCheck issues a single GET, and register chains
 * several of these calls.
 */
package com.selvilia.smarthome.api;

import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvilia.main.R;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.api.dto.BindDeviceRequestDto;
import com.selvilia.smarthome.api.dto.CallPhoneStatisticsDto;
import com.selvilia.smarthome.api.dto.GetAccessTokenRequestDto;
import com.selvilia.smarthome.api.dto.GetAccessTokenResponseDto;
import com.selvilia.smarthome.api.dto.GetDeviceChannelsRequestDto;
import com.selvilia.smarthome.api.dto.GetDeviceShareRequestDto;
import com.selvilia.smarthome.api.dto.GetDevicesRequestDto;
import com.selvilia.smarthome.api.dto.GetDevicesResponseDto;
import com.selvilia.smarthome.api.dto.GetRealplayUrlRequestDto;
import com.selvilia.smarthome.api.dto.GetRealplayUrlResponseDto;
import com.selvilia.smarthome.api.dto.ReturnObject;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UnbindDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.api.dto.UserUCenterDto;
import com.selvilia.smarthome.api.dto.VersionDto;
import com.selvilia.smarthome.client.ServerCertHttpClient;
import com.selvilia.smarthome.common.URLs;
import com.selvilia.smarthome.util.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class ApiClient {
	
	/**
	 * Total number of attempts, counting the first, used by the overloads that take no retry
	 * argument; with 3, a request is tried at most three times with two one-second pauses between.
	 */
	private static final int RETRY_TIME = 3;
	/**
	 * Milliseconds; reapplied to the shared client in getHttpClient before every request, as is
	 * the socket timeout below.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;
	
	/**
	 * Injected once by the constructor; every request from this instance goes through it, so its
	 * cookies and connection settings are shared across calls.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Static, so once built the string is reused by every ApiClient instance for the rest of the
	 * process.
	 */
	private static String appUserAgent;
	
	public ApiClient(ServerCertHttpClient httpClient) {
		this.httpClient=httpClient;
	}

	/** 获取User-Agent */
	private static String getUserAgent(AppContext appContext) {
		// Built only on the first call; later calls return the cached value even when given a
		// different context. The result looks like
		// SmartHomeApp/<versionName>_<versionCode>/Android/<release>/<model>/<appId>.
		if (appUserAgent == null || appUserAgent == "") {
			StringBuilder ua = new StringBuilder("SmartHomeApp");
			ua.append('/' + appContext.getPackageInfo().versionName + '_'+ appContext.getPackageInfo().versionCode);// app版本信息
			ua.append("/Android");// 手机系统平台
			ua.append("/" + Build.VERSION.RELEASE);// 手机系统版本
			ua.append("/" + Build.MODEL); // 手机型号
			ua.append("/" + appContext.getAppId());// 客户端唯一标识
			appUserAgent = ua.toString();
		}
		return appUserAgent;
	}
	
	/**
	 * Writes the same settings into the shared client's params on each call, so repeating it
	 * changes nothing. Cookies the server sets are kept under browser-compatible rules, and
	 * redirects are followed.
	 */
	private DefaultHttpClient getHttpClient() {     
        HttpClientParams.setCookiePolicy(httpClient.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_SOCKET);
        HttpClientParams.setRedirecting(httpClient.getParams(), true);
        return httpClient;
	}
	
	/** 创建一个新的实例 */
	private static HttpPost getHttpPost(AppContext appContext, String url, String userAgent) {
		HttpPost httpPost = new HttpPost(url);
		/* 添加User-Agent */
		httpPost.setHeader("User-Agent", userAgent);
		return httpPost;
	}

	/**
	 * Posts params as a form-encoded body and returns the response body as a string. retry is the
	 * total number of attempts. Null or empty params send an empty form. A 401 throws needLogin,
	 * and any other non-200 status throws http(statusCode).
	 */
	private String _post(AppContext appContext, String url, Map<String, String> params, int retry) throws AppException {
		String userAgent = getUserAgent(appContext);
		String answer = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if(null != params && params.size() > 0){
			for (String key : params.keySet()) {
				nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
			}
		}
		// time counts failed attempts; the loop ends by returning the body or by throwing.
		int time = 0;
		do {
			try {
				// No charset is passed, so the form uses the library default encoding; the entity
				// is rebuilt on each attempt together with the request.
				HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs);
				DefaultHttpClient httpClient = getHttpClient();
				HttpPost httpPost = getHttpPost(appContext, url, userAgent);
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Checked before the generic status test so callers can tell a lost session apart
				// from other HTTP errors.
				if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					throw AppException
							.needLogin(appContext.getString(R.string.need_login_code_error));
				}
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				answer = EntityUtils.toString(response.getEntity());
				return answer;
			} catch (IOException e) {
				// With retry 3, the first and second IOException raise time to 1 and 2, each
				// followed by a one-second sleep and another try; the third makes time 3, which is
				// not below 3, so it throws. With retry 1 the first failure throws at once with no
				// sleep.
				time++;
				if (time < retry) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						// Restores the interrupt flag so code up the stack still sees the
						// interruption, then stops retrying and reports the original IOException.
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.network(e);
			}
		} while (time < retry);
		return answer;
	}
	
	/**
	 * Sends serviceTicket as the ticket query parameter in one GET with no retry. It returns
	 * normally on 200 without reading the body and maps 401 and other statuses like _post.
	 */
	public void casCheck(AppContext appContext, String casCheckUrl, String serviceTicket) throws AppException {
		// Only fills the cached User-Agent; the GET built below does not set that header.
		getUserAgent(appContext);
		try {
			DefaultHttpClient httpClient = getHttpClient();
			HttpGet httpGet = new HttpGet(casCheckUrl + "?ticket=" + serviceTicket);
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				throw AppException
						.needLogin(appContext.getString(R.string.need_login_code_error));
			}
			if (statusCode != HttpStatus.SC_OK) {
				throw AppException.http(statusCode);
			}
			return;
		} catch (IOException e) {
			e.printStackTrace();
			throw AppException.network(e);
		}
	}

	/**
	 * Uses RETRY_TIME, so up to three attempts.
	 */
	private String _post(AppContext appContext, String url, Map<String, String> params) throws AppException {
		return _post(appContext, url, params, RETRY_TIME);
	}
	
	/**
	 * Posts obj as a UTF-8 JSON body and returns the 200 reply parsed by Gson into type, so
	 * callers cast the result to the matching generic type. A null obj sends an empty body. The
	 * retry handling matches _post.
	 */
	private Object _post_json(AppContext appContext, String url, Object obj, Type type, int retry) throws AppException {
		
		String userAgent = getUserAgent(appContext);
		Object returnObj = "";
		
		int time = 0;
		do{
			try {
				String json = "";
				if(null != obj){
					json = new Gson().toJson(obj);
				}
				HttpEntity entity = new StringEntity(json, "UTF-8");
				
				DefaultHttpClient httpClient = getHttpClient();
				HttpPost httpPost = getHttpPost(appContext, url, userAgent);
		        httpPost.setEntity(entity);
				// Declares the body as UTF-8 JSON, matching the charset the StringEntity was
				// encoded with.
				httpPost.addHeader("Content-Type", "application/json;charset=utf-8");
	
				HttpResponse response = httpClient.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
					throw AppException
							.needLogin(appContext.getString(R.string.need_login_code_error));
				}
				// Unlike _post, a non-200 status other than 401 is reported with a fixed
				// network-error message instead of the status code.
				if (statusCode == HttpStatus.SC_OK) {
					String jsonValue = EntityUtils.toString(response.getEntity());
					returnObj = new Gson().fromJson(jsonValue, type);
					return returnObj;
				} else {
					throw AppException.http(new Exception("网络错误"));
				}
			} catch (IOException e) {
				time++;
				if (time < retry) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				e.printStackTrace();
				throw AppException.network(e);
			}
		}while(time < retry);
		return returnObj;
	}
	
	/** 获取Cookie */
	private static String getCookie(AppContext appContext) {
		// The cookie string is kept in AppContext properties under the key "cookie", the same key
		// setCookie writes.
		return appContext.getProperty("cookie");
	}
	
	private static void setCookie(AppContext appContext, String cookie) {
		appContext.setProperty("cookie", cookie);
	}
	
	private Object _post_json(AppContext appContext, String url, Object obj, Type type) throws AppException {
		return _post_json(appContext, url, obj, type, RETRY_TIME);
	}

	/**
	 * Posts no body, and the reply is parsed straight into UserDto rather than a ReturnObject, so
	 * there is no success flag to check; up to three attempts.
	 */
	public UserDto me(AppContext appContext) throws AppException {
		String url = URLs.ME_URL;
        Type type = new TypeToken<UserDto>(){}.getType();
		UserDto user = (UserDto) _post_json(appContext, url, null, type);
		return user;
	}
	
	public GetAccessTokenResponseDto getAccessToken(AppContext appContext) throws AppException {
		String url = URLs.GET_ACCESS_TOKEN_URL;
		// Reads the username from appContext.me(), so a current user must already be available
		// there before this call.
		GetAccessTokenRequestDto requset = new GetAccessTokenRequestDto(appContext.me().getUsername());
		Type type = new TypeToken<ReturnObject<GetAccessTokenResponseDto>>(){}.getType();
		ReturnObject<GetAccessTokenResponseDto> returnObj = (ReturnObject<GetAccessTokenResponseDto>) _post_json(appContext, url, requset, type);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	/**
	 * Same request DTO and reply type as manageDevices; only the endpoint URL differs.
	 */
	public List<GetDevicesResponseDto> getDevices(AppContext appContext, String accessToken) throws AppException {
		GetDevicesRequestDto requset = new GetDevicesRequestDto();
		requset.setAccessToken(accessToken);
		Type type = new TypeToken<ReturnObject<List<GetDevicesResponseDto>>>(){}.getType();
		String url = URLs.GET_DEVICES_URL;
		ReturnObject<List<GetDevicesResponseDto>> returnObj = (ReturnObject<List<GetDevicesResponseDto>>)_post_json(appContext, url, requset, type);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public List<GetDevicesResponseDto> manageDevices(AppContext appContext, String accessToken) throws AppException {
		GetDevicesRequestDto requset = new GetDevicesRequestDto();
		requset.setAccessToken(accessToken);
		Type type = new TypeToken<ReturnObject<List<GetDevicesResponseDto>>>(){}.getType();
		String url = URLs.DEVICE_MANAGE_URL;
		ReturnObject<List<GetDevicesResponseDto>> returnObj = (ReturnObject<List<GetDevicesResponseDto>>)_post_json(appContext, url, requset, type);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	/**
	 * The caller builds the whole request DTO; on success the payload is returned as is.
	 */
	public GetRealplayUrlResponseDto getRealplayUrl(AppContext appContext, GetRealplayUrlRequestDto request) throws AppException {
		String url = URLs.GET_REALPLAY_URL;
		Type type = new TypeToken<ReturnObject<GetRealplayUrlResponseDto>>(){}.getType();
		ReturnObject<GetRealplayUrlResponseDto> returnObj = (ReturnObject<GetRealplayUrlResponseDto>) _post_json(appContext, url, request, type);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	/**
	 * Registers in four ordered steps: a username check, a phone check, the user-center
	 * registration and then the platform registration. Each step runs only if the one before it
	 * passed. A failure in step 4 throws without reversing step 3.
	 */
	public UserDto register(AppContext appContext, UserDto request) throws AppException {
		
		Type type = new TypeToken<ReturnObject<UserDto>>(){}.getType();
		
		//调用用户中心
		//1.验证用户用户名是否可用
		String json = "";
		// Uri.encode percent-encodes the value so reserved characters cannot break the query. The
		// form body is empty, and any reply other than the exact text "false", an empty one
		// included, counts as available.
		json = _post(appContext, URLs.REGISTER_URL_UCENTER_CHECK_USERNAME + "?username=" + Uri.encode(request.getUsername()), null);
		if("false".equals(json)){
			throw AppException.business("[用户中心]用户名已存在");
		}
		
		//2.验证手机号是否可用
		json = _post(appContext, URLs.REGISTER_URL_UCENTER_CHECK_MOBILE + "?mobile=" + Uri.encode(request.getPhone()), null);
		if("false".equals(json)){
			throw AppException.business("[用户中心]手机号码已存在");
		}
		
		//3.用户中心注册
		UserUCenterDto userUCenterDto = new UserUCenterDto(request.getUsername(), request.getPassword(), request.getPhone());
		try {
			// Utils.toMap turns the DTO's fields into form parameters and can throw
			// IllegalAccessException, which is reported below as a data error.
			Map<String,String> map = Utils.toMap(userUCenterDto);
			String ucenterJson = _post(appContext, URLs.REGISTER_URL_UCENTER, map);
			// The user-center reply is parsed here by hand because _post returns raw text, not a
			// typed object.
			ReturnObject<UserUCenterDto> userUCenterDtoResult = new Gson().fromJson(ucenterJson, new TypeToken<ReturnObject<UserUCenterDto>>(){}.getType());
			if (!userUCenterDtoResult.isSuccess()) {
				throw AppException.business("[用户中心]" + userUCenterDtoResult.getMsg());
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw AppException.business("[用户中心]数据错误");
		}
		
		//4.大华平台注册
		String url = URLs.REGISTER_URL;
		// The original request is sent as JSON with retry 1, so one attempt. Its error message
		// gets a platform tag prefix to set it apart from the user-center errors.
		ReturnObject<UserDto> userResult = (ReturnObject<UserDto>) _post_json(appContext, url, request, type, 1);
		if(userResult.isSuccess()){
			return userResult.getObj();
		}else{
			throw AppException.business("[大华]" + userResult.getMsg());
		}
	}
	
	public void bindDevice(AppContext appContext, BindDeviceRequestDto request) throws AppException {
		String url = URLs.BIND_DEVICE_URL;
		Type type = new TypeToken<ReturnObject<String>>(){}.getType();
		// Device-changing calls from here on pass retry 1: a transport failure throws at once and
		// the request is not sent again.
		ReturnObject<String> returnObj = (ReturnObject<String>)_post_json(appContext, url, request, type, 1);
		if(returnObj.isSuccess()){
			return;
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public void unbindDevice(AppContext appContext, UnbindDeviceRequestDto request) throws AppException {
		String url = URLs.UNBIND_DEVICE_URL;
		Type type = new TypeToken<ReturnObject<String>>(){}.getType();
		ReturnObject<String> returnObj = (ReturnObject<String>)_post_json(appContext, url, request, type, 1);
		if(returnObj.isSuccess()){
			return;
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public VersionDto getVersion(AppContext appContext) throws AppException {
		String url = URLs.ANDROID_VERSION;
		Type type = new TypeToken<ReturnObject<VersionDto>>(){}.getType();
		ReturnObject<VersionDto> returnObj = (ReturnObject<VersionDto>) _post_json(appContext, url, null, type, 1);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public void updateDeviceName(AppContext appContext, Map<String, Object> params) throws AppException {
		String url = URLs.UPDATE_DEVICE_NAME_URL;
		Type type = new TypeToken<ReturnObject<String>>(){}.getType();
		// Gson writes the map as a JSON object whose keys are the map keys, so the caller chooses
		// the field names.
		ReturnObject<String> returnObj = (ReturnObject<String>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return;
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public void shareToDeviceSquare(AppContext appContext, ShareDeviceRequestDto params) throws AppException {
		String url = URLs.SHARE_DEVICE_TO_SQUARE_URL;
		Type type = new TypeToken<ReturnObject<String>>(){}.getType();
		// shareToDeviceSquare and cancelDeviceShared take the same DTO type and differ only in
		// URL.
		ReturnObject<String> returnObj = (ReturnObject<String>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return;
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public void cancelDeviceShared(AppContext appContext, ShareDeviceRequestDto params) throws AppException {
		String url = URLs.CANCEL_DEVICE_SHARED_URL;
		Type type = new TypeToken<ReturnObject<String>>(){}.getType();
		ReturnObject<String> returnObj = (ReturnObject<String>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return;
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public List<GetDevicesResponseDto> getDeviceSquare(AppContext appContext, GetDeviceShareRequestDto params) throws AppException {
		String url = URLs.GET_DEVICE_SQUARE_URL;
		Type type = new TypeToken<ReturnObject<List<GetDevicesResponseDto>>>(){}.getType();
		// The four list queries here and below share one request DTO type and reply type; each one
		// hits its own endpoint.
		ReturnObject<List<GetDevicesResponseDto>> returnObj = (ReturnObject<List<GetDevicesResponseDto>>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public List<GetDevicesResponseDto> getDevicePersonal(AppContext appContext, GetDeviceShareRequestDto params) throws AppException {
		String url = URLs.GET_DEVICE_PERSONAL_URL;
		Type type = new TypeToken<ReturnObject<List<GetDevicesResponseDto>>>(){}.getType();
		ReturnObject<List<GetDevicesResponseDto>> returnObj = (ReturnObject<List<GetDevicesResponseDto>>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public List<GetDevicesResponseDto> getDeviceSharePersonal(AppContext appContext, GetDeviceShareRequestDto params) throws AppException {
		String url = URLs.GET_DEVICE_SHARE_PERSONAL_URL;
		Type type = new TypeToken<ReturnObject<List<GetDevicesResponseDto>>>(){}.getType();
		ReturnObject<List<GetDevicesResponseDto>> returnObj = (ReturnObject<List<GetDevicesResponseDto>>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public List<GetDevicesResponseDto> getDeviceShareSquare(AppContext appContext, GetDeviceShareRequestDto params) throws AppException {
		String url = URLs.GET_DEVICE_SHARE_SQUARE_URL;
		Type type = new TypeToken<ReturnObject<List<GetDevicesResponseDto>>>(){}.getType();
		ReturnObject<List<GetDevicesResponseDto>> returnObj = (ReturnObject<List<GetDevicesResponseDto>>)_post_json(appContext, url, params, type, 1);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public GetDevicesResponseDto getDeviceChannels(AppContext appContext, GetDeviceChannelsRequestDto dto) throws AppException {
		String url = URLs.GET_DEVICE_CHANNELS_URL;
		Type type = new TypeToken<ReturnObject<GetDevicesResponseDto>>(){}.getType();
		// Returns one device DTO, not a list, holding the channels the server reports for the
		// device.
		ReturnObject<GetDevicesResponseDto> returnObj = (ReturnObject<GetDevicesResponseDto>)_post_json(appContext, url, dto, type, 1);
		if(returnObj.isSuccess()){
			return returnObj.getObj();
		}else{
			throw AppException.business(returnObj.getMsg());
		}
	}
	
	public void callPhone(AppContext appContext, CallPhoneStatisticsDto dto) throws AppException {
		String url = URLs.CALL_PHONE_STATISTICS;
		Type type = new TypeToken<ReturnObject<GetDevicesResponseDto>>(){}.getType();
		// The reply is discarded without checking isSuccess, but a 401, any other non-200 status
		// or a network failure in _post_json still throws an AppException.
		_post_json(appContext, url, dto, type, 1);//若服务端出错，也不显示
	}
}

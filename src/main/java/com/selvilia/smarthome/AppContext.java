/*
 * Keeps process-wide state for the app: one HTTP client created in onCreate, an ApiClient built on
 * that client, the cached logged-in user, the last access token and the device list. Login runs
 * three requests over the same client, so the cookies it gains let later ApiClient calls act as
 * the signed-in user; logout clears those cookies and the cached user. Device methods turn server
 * DTOs into Device and Channel beans. Small helpers store strings in the private "config"
 * preferences and pass objects between screens through a synchronized map.
 */
package com.selvilia.smarthome;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.location.LocationClient;
import com.selvilia.smarthome.api.ApiClient;
import com.selvilia.smarthome.api.dto.BindDeviceRequestDto;
import com.selvilia.smarthome.api.dto.CallPhoneStatisticsDto;
import com.selvilia.smarthome.api.dto.GetDeviceChannelsRequestDto;
import com.selvilia.smarthome.api.dto.GetDeviceShareRequestDto;
import com.selvilia.smarthome.api.dto.GetDevicesResponseDto;
import com.selvilia.smarthome.api.dto.GetRealplayUrlRequestDto;
import com.selvilia.smarthome.api.dto.GetRealplayUrlResponseDto;
import com.selvilia.smarthome.api.dto.ShareDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UnbindDeviceRequestDto;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.bean.Channel;
import com.selvilia.smarthome.bean.Device;
import com.selvilia.smarthome.client.CasAuthenticationException;
import com.selvilia.smarthome.client.CasProtocolException;
import com.selvilia.smarthome.client.ServerCertHttpClient;
import com.selvilia.smarthome.common.URLs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 全局应用：持有唯一的 HttpClient（会话 Cookie）与 ApiClient，登录用户与设备列表
 */
public class AppContext extends Application {

	// CAS 验证码图片
	private static final String PATCHA_URL = URLs.CAS_BASE_URL + "patchca";
	// CAS REST 票据
	private static final String TICKETS_URL = URLs.CAS_BASE_URL + "v1/tickets";

	/**
	 * Created in onCreate with the application as its context, so every screen reaches the same
	 * location client.
	 */
	public LocationClient mLocationClient;

	/**
	 * Created once in onCreate and handed to apiClient, so its cookie store is the one session
	 * used by captcha, login and every API call; logout clears it.
	 */
	private ServerCertHttpClient httpClient;
	private ApiClient apiClient;
	/**
	 * Cached result of me(); login and logout reset it to null so the next me() fetches it again.
	 */
	private UserDto user;
	/**
	 * Set by updateDevices and reused by manageDevices; it stays null until updateDevices has run
	 * once.
	 */
	private String accessToken;
	/**
	 * Replaced as a whole by updateDevices; getAllDevices returns this same list object, not a
	 * copy.
	 */
	private List<Device> devices = new ArrayList<Device>();
	/**
	 * Synchronized so screens on different threads can put and get; keys are free-form and a
	 * missing key yields null.
	 */
	private final Map<String, Object> paramMap = Collections.synchronizedMap(new HashMap<String, Object>());

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before the ApiClient line, which wraps this exact instance so both share one
		// cookie session.
		httpClient = new ServerCertHttpClient();
		apiClient = new ApiClient(httpClient);
		mLocationClient = new LocationClient(this);
	}

	/**
	 * CAS 登录：用户名、密码、验证码换取 TGT，再为 service 取 ST，最后由应用服务器校验 ST 建立会话
	 * 
	 * @return 服务票据 ST
	 */
	public String login(String service, String username, String password, String patcha)
			throws CasAuthenticationException, CasProtocolException, AppException {
		// First request: the credentials and captcha go to the ticket endpoint, and the 201
		// answer's Location header is the ticket-granting URL that the next request posts to.
		String tgtUrl = casPost(TICKETS_URL, 201, "username", username, "password", password, "patchca", patcha);
		// Second request: the service goes to that URL, and the trimmed 200 body is the service
		// ticket.
		String serviceTicket = casPost(tgtUrl, 200, "service", service);
		// Drops any cached user before the server check, so me() cannot return the previous
		// account.
		user = null;
		// Third step: the application server validates the ticket over httpClient, which leaves
		// the session cookie in its store.
		apiClient.casCheck(this, URLs.CAS_CHECK_URL, serviceTicket);
		return serviceTicket;
	}

	/** 201 时返回 Location，200 时返回正文 */
	private String casPost(String url, int expected, String... params)
			throws CasAuthenticationException, CasProtocolException, AppException {
		// params alternate name and value; for example ("service", s) yields the single pair
		// service=s, and an odd count makes params[i + 1] throw ArrayIndexOutOfBoundsException.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			pairs.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			int code = response.getStatusLine().getStatusCode();
			// The body is read before any status check so a 400 can carry the server's text; a
			// response without an entity gives "".
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			// A 400 becomes CasAuthenticationException with that body as message, and is tested
			// before the expected-code check so it does not turn into a CasProtocolException.
			if (code == 400) {
				throw new CasAuthenticationException(body);
			}
			if (code != expected) {
				throw new CasProtocolException("CAS应答异常：" + code);
			}
			// Only the ticket-granting request expects 201, and its ticket is in the Location
			// header rather than the body.
			if (expected == 201) {
				Header location = response.getFirstHeader("Location");
				if (location == null) {
					throw new CasProtocolException("CAS应答缺少票据地址");
				}
				return location.getValue();
			}
			return body.trim();
		} catch (IOException e) {
			// IOExceptions from sending the request or reading the body become a network
			// AppException.
			throw AppException.network(e);
		}
	}

	/** 本客户端的验证码图片，失败时为 null */
	public Bitmap getPatcha() {
		try {
			// Fetched over the same client and cookies that login later posts with.
			HttpResponse response = httpClient.execute(new HttpGet(PATCHA_URL));
			InputStream in = response.getEntity().getContent();
			try {
				// decodeStream returns null for bytes that are not an image, so callers get null
				// in that case as well.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 登录用户（取一次后保留） */
	public UserDto me() throws AppException {
		// Only the first call after login or logout goes to the server; later calls return the
		// cached user.
		if (user == null) {
			user = apiClient.me(this);
		}
		return user;
	}

	public void logout() {
		// With the cookies gone, the next API call carries no session.
		httpClient.getCookieStore().clear();
		user = null;
	}

	public UserDto register(UserDto request) throws AppException {
		return apiClient.register(this, request);
	}

	public void bindDevice(String deviceId) throws AppException {
		apiClient.bindDevice(this, new BindDeviceRequestDto(deviceId));
	}

	public void unbindDevice(String deviceId) throws AppException {
		apiClient.unbindDevice(this, new UnbindDeviceRequestDto(deviceId));
	}

	/** 取 accessToken 与用户的设备并保留 */
	public void updateDevices() throws AppException {
		// The token is fetched first because getDevices needs it; if getDevices then throws, the
		// new token is kept but devices still holds the old list.
		accessToken = apiClient.getAccessToken(this).getAccessToken();
		devices = toDevices(apiClient.getDevices(this, accessToken));
	}

	public List<Device> getAllDevices() {
		return devices;
	}

	public List<Device> manageDevices() throws AppException {
		// Uses the token saved by the last updateDevices.
		return toDevices(apiClient.manageDevices(this, accessToken));
	}

	public List<Device> getDeviceSquare() throws AppException {
		return toDevices(apiClient.getDeviceSquare(this, new GetDeviceShareRequestDto()));
	}

	/**
	 * Copies id, name, online and shared from each DTO in order; an empty input gives an empty
	 * list.
	 */
	private static List<Device> toDevices(List<GetDevicesResponseDto> dtos) {
		List<Device> list = new ArrayList<Device>();
		for (GetDevicesResponseDto dto : dtos) {
			list.add(new Device(dto.getDeviceId(), dto.getName(), dto.isOnline(), dto.isShared()));
		}
		return list;
	}

	public void shareToDeviceSquare(String deviceId, String toUserMobile, String sharedType) throws AppException {
		apiClient.shareToDeviceSquare(this, shareRequest(deviceId, toUserMobile, sharedType));
	}

	public void shareDeviceToPersonal(ShareDeviceRequestDto request) throws AppException {
		// Calls the same ApiClient method as shareToDeviceSquare, but sends the caller's full
		// request instead of one built by shareRequest.
		apiClient.shareToDeviceSquare(this, request);
	}

	public void cancelDeviceShared(String deviceId, String toUserMobile, String sharedType) throws AppException {
		apiClient.cancelDeviceShared(this, shareRequest(deviceId, toUserMobile, sharedType));
	}

	private static ShareDeviceRequestDto shareRequest(String deviceId, String toUserMobile, String sharedType) {
		// Only device id, share type and mobile are set and the other five arguments are null;
		// sharedType goes before toUserMobile in this constructor, unlike in the method's own
		// parameters.
		return new ShareDeviceRequestDto(deviceId, sharedType, toUserMobile, null, null, null, null, null);
	}

	public List<GetDevicesResponseDto> getDeviceSharePersonal(GetDeviceShareRequestDto request) throws AppException {
		return apiClient.getDeviceSharePersonal(this, request);
	}

	public List<GetDevicesResponseDto> getDeviceShareSquare(GetDeviceShareRequestDto request) throws AppException {
		return apiClient.getDeviceShareSquare(this, request);
	}

	/** 设备的通道，图片在 URLs.PIC_URL 上 */
	public List<Channel> getChannelsByDeviceSquare(String deviceId) throws AppException {
		GetDevicesResponseDto device = apiClient.getDeviceChannels(this, new GetDeviceChannelsRequestDto(deviceId));
		List<Channel> channels = new ArrayList<Channel>();
		// Each channel gets the owning device's id and name, and a picture URL of PIC_URL plus
		// "?fileName=" plus the file name; a file a.jpg gives PIC_URL + "?fileName=a.jpg".
		for (GetDevicesResponseDto.ChannelDto channel : device.getChannels()) {
			channels.add(new Channel(device.getDeviceId(), device.getName(), channel.getChannelId(), channel.getChannelName(),
					URLs.PIC_URL + "?fileName=" + channel.getChannelPic()));
		}
		return channels;
	}

	public GetRealplayUrlResponseDto getRealplayUrl(String channelId, String deviceId, int streamType)
			throws AppException {
		// The request takes device id first and channel id second, the reverse of this method's
		// parameters.
		return apiClient.getRealplayUrl(this, new GetRealplayUrlRequestDto(deviceId, channelId, streamType));
	}

	public void updateDeviceName(String deviceId, String name) throws AppException {
		// The server receives exactly two keys, deviceId and name.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", deviceId);
		params.put("name", name);
		apiClient.updateDeviceName(this, params);
	}

	public void callPhone(AppContext appContext, CallPhoneStatisticsDto dto) throws AppException {
		// Passes the given appContext on, not this instance.
		apiClient.callPhone(appContext, dto);
	}

	public String getProperty(String key) {
		// Returns null when the key was never stored.
		return getSharedPreferences("config", MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes at once and blocks until done, so a read right after sees the value.
		getSharedPreferences("config", MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, callers get an empty PackageInfo with default field
			// values instead of an exception.
			return new PackageInfo();
		}
	}

	/** 客户端唯一标识：首次生成后保存 */
	public String getAppId() {
		// The first call makes a random UUID and saves it, and later calls read back the same
		// value for as long as the preferences survive.
		String appId = getProperty("APP_UNIQUEID");
		if (appId == null) {
			appId = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", appId);
		}
		return appId;
	}

	public Object getObjectFromParamMap(String key) {
		return paramMap.get(key);
	}

	public void putObjectToParamMap(String key, Object value) {
		paramMap.put(key, value);
	}
}

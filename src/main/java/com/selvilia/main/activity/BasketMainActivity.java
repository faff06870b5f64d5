/*
 * Hosts a web app in a WebView and connects it to native features: confirmed phone calls with call
 * statistics, QR scanning, device location, a "wx" channel payment flow and a cookie-based sign-in
 * into the native menu screen. On create, a session cookie stored in a private SQLite table is
 * read back, and when the app context does not mark the user as logged in, the first page becomes
 * the auto-login URL with that value appended. The WebViewClient switches a loading/failed overlay
 * using the isPageError and isApp flags, pushes coordinates into selected pages, and diverts one
 * URL prefix into loginByCookie. Page script calls the "tysh" bridge to save or clear the cookie
 * on login and logout and to start payments; payment and scan results return through
 * onActivityResult and are passed back to the page.
 */
package com.selvilia.main.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.selvilia.main.R;
import com.selvilia.main.pay.dto.PaymentRequest;
import com.selvilia.smarthome.AppContext;
import com.selvilia.smarthome.AppException;
import com.selvilia.smarthome.activity.LoginActivity;
import com.selvilia.smarthome.activity.MenuActivity;
import com.selvilia.smarthome.api.dto.CallPhoneStatisticsDto;
import com.selvilia.smarthome.api.dto.UserDto;
import com.selvilia.smarthome.client.CasAuthenticationException;
import com.selvilia.smarthome.client.CasProtocolException;
import com.selvilia.smarthome.common.UIHelper;
import com.selvilia.smarthome.common.URLs;
import com.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class BasketMainActivity extends Activity implements View.OnClickListener {
	

	
	/**
	 * Request code for the QR scanner; it differs from REQUEST_CODE_PAYMENT (1) so
	 * onActivityResult can tell the two results apart.
	 */
	private final int REQUEST_CODE_DCB_SCAN = 0;
	private AppContext appContext;
	private String baseUrl;
	private String mainUrl;
	private FrameLayout lytStatus;
	private RelativeLayout lytStatusLoading;
	private RelativeLayout lytStatusFailed;
	private ImageButton     btnScan;
	private Button btnReload;
	private Button btnNetworkSetting;
	public  WebView webView;
	/**
	 * Time in milliseconds of the last back press that did not exit; a second press within 1000 ms
	 * of it finishes the activity.
	 */
	private long lastClickBack;
	/**
	 * Set by onReceivedError and cleared only by the reload button, so once set, every later page
	 * that finishes shows the failed overlay until the user reloads.
	 */
	private boolean isPageError = false;
	/**
	 * Set when navigation is diverted to the native login; while true, onPageFinished never shows
	 * the failed overlay, even after an error.
	 */
	private boolean isApp = false;
	private LocationClient mLocationClient;
    
    private String showScanUrl;
    /**
     * True only while the page being loaded is exactly showScanUrl; the scan button appears when
     * such a page finishes without an error.
     */
    private boolean isShowScan = false;
	private static String visitModuleHS = "hsb";
	private static String visitModuleJZ = "jzb";
	/**
	 * Module tag ("hsb" or "jzb") taken from the last finished page's URL prefix and sent with
	 * call statistics; it stays null until a page in either module has finished.
	 */
	private String visitModule;
	private static final String DATABASE_FILE = "webview.db";
	private static final String COOKIES_DOMAIN_COL = "domain";
	private static final String COOKIES_PATH_COL = "path";
	private static final String COOKIES_NAME_COL = "name";
	private static final String COOKIES_VALUE_COL = "value";
	/**
	 * Static, so every instance of this activity shares one database handle; it is assigned by
	 * openOrCreateDatabase, which must run before any cookie read, write or delete.
	 */
	private static SQLiteDatabase mDatabase = null;
	
	private static final String COOKIES_EXPIRES_COL = "expires";
	private static final String COOKIES_SECURE_COL = "secure";
	
	/**
	 * Created during construction on the main thread, so runnables posted by the JavaScript bridge
	 * run on the UI thread.
	 */
	public Handler handler = new Handler();
	/**
	 * Charge JSON returned by the payment server; it is kept until the payment result arrives and
	 * is then written straight into a JavaScript call as an object literal.
	 */
	private String charge = "";
	private static final int REQUEST_CODE_PAYMENT = 1;
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_UPMP = "upmp";
	private static final String CHANNEL_BFB = "bfb";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=(AppContext) getApplication();
		baseUrl = getString(R.string.base_url_basket);
		mainUrl=baseUrl;
		
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
        String device_token = UmengRegistrar.getRegistrationId(this);
        System.out.println("-----------同域生活，消息推送device_token:"+device_token);
		
        mLocationClient = appContext.mLocationClient;
        
		setContentView(R.layout.webview);
		lytStatus = (FrameLayout) this.findViewById(R.id.lytStatus);
		lytStatusLoading = (RelativeLayout) this.findViewById(R.id.lytStatusLoading);
		lytStatusFailed = (RelativeLayout) this.findViewById(R.id.lytStatusFailed);
		btnReload = (Button) this.findViewById(R.id.btnReload);
		btnNetworkSetting = (Button) this.findViewById(R.id.btnNetworkSetting);
		btnReload.setOnClickListener(this);
		btnNetworkSetting.setOnClickListener(this);
		
		showScanUrl = getString(R.string.base_url_dcb_showScan);
		btnScan = (ImageButton)this.findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toScan();
			}
		});
		
		System.out.println("------------1.打开cookie数据库");
		// The database must be opened first, because getClientDBCookies queries mDatabase
		// directly.
		openOrCreateDatabase();
		System.out.println("------------2.获取本地数据库cookie");
		String cookieValue = getClientDBCookies();
		// Auto-login applies only when a stored cookie exists and the app context has no "isLogin"
		// flag, or has it empty or "false"; the value is also put into the param map so
		// toZhiHuiYanLogin can use it later.
		if(cookieValue != null 
				&& (appContext.getObjectFromParamMap("isLogin")==null
					||"".equals(appContext.getObjectFromParamMap("isLogin").toString())
					|| "false".equals(appContext.getObjectFromParamMap("isLogin").toString()))
			){
			mainUrl = getString(R.string.CASautoLoginURL)+cookieValue;
			appContext.putObjectToParamMap(getString(R.string.cookieKey), cookieValue);
		}
		
		// Runs last, because init loads mainUrl, which may have just been switched to the
		// auto-login URL.
		init();
		
	}

	/**
	 * Configures the WebView, with script, DOM storage, geolocation, file access and no cache,
	 * registers the "tysh" bridge and the page and chrome callbacks, then starts loading mainUrl.
	 */
	private void init() {
		webView = (WebView)findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setDatabaseEnabled(true);
		
		webSettings.setAppCacheEnabled(true);
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setGeolocationEnabled(true);  
		
		webSettings.setDomStorageEnabled(true);  
		webSettings.setAllowFileAccess(true);
		webSettings.setBlockNetworkImage(false);
		
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.addJavascriptInterface(new WebAppInterface(this), "tysh");
		
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				System.out.println("-----------url:"+url);
				// A tel: link with a non-blank number is handled by the confirm dialog; a tel:
				// link with an empty number falls through to the host check below.
				if(url.startsWith("tel:")){//打电话
					String telNo = url.replace("tel:", "");
					if(telNo!=null&&!"".equals(telNo.trim())){
						final String dialogContent = "确认呼叫 "+url.replace("tel:", "")+" 吗";
						final Intent intent = new Intent(Intent.ACTION_CALL, Uri  
				                .parse("tel:" + telNo)); 
						dialog(dialogContent, intent,telNo);
						return true;
					}
				}
				// Any URL outside the app host and the CAS base is handed to an external app
				// through ACTION_VIEW; every other URL is loaded in this WebView, and returning
				// true stops the WebView from handling it again.
				if(!url.startsWith(URLs.HOST+"/") && !url.startsWith(URLs.CAS_BASE_URL)){//外部网站在浏览器打开, 不能调用tysh
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);  
                return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				System.out.println("----------finish-url:"+url);
				
				// After an error, the failed panel is shown unless the native login flow has taken
				// over.
				if(isPageError && !isApp){
				 	lytStatus.setVisibility(View.VISIBLE);
				 	webView.setVisibility(View.GONE);
				 	lytStatusLoading.setVisibility(View.GONE);
				 	lytStatusFailed.setVisibility(View.VISIBLE);
				}else{
					lytStatus.setVisibility(View.GONE);
				 	webView.setVisibility(View.VISIBLE);
				 	/*调用js方法 showAndroidContent*/
				 	view.loadUrl("javascript:showAndroidContent();");
				 	if(url.startsWith(getString(R.string.base_url_hsb))){
				 		visitModule = visitModuleHS;
				 		// Location is pushed only on the hsb index.jsp and search.jsp pages. With
				 		// no last-known fix, a new request is made and nothing is sent to the
				 		// page; a network-type fix sends its real longitude and latitude; any
				 		// other fix type shows a toast and sends fixed fallback coordinates.
				 		if(url.endsWith("index.jsp") || url.endsWith("search.jsp")){
				 			BDLocation location = mLocationClient.getLastKnownLocation();
				 			if (location == null) {
				 				int back = mLocationClient.requestLocation();
				 				System.out.println("-------------back:"+back);
				 				
				 			}else{
				 				if (BDLocation.TypeNetWorkLocation == location
								.getLocType()) {
				 					view.loadUrl("javascript:onAndroidSuccess("+location.getLongitude()+","+location.getLatitude()+");");
				 				}else{
				 					Toast.makeText(BasketMainActivity.this, "请允许此程序的定位服务", Toast.LENGTH_SHORT).show();
				 					
				 					view.loadUrl("javascript:onAndroidSuccess("+122.128351+","+37.508445+");");
				 				}
				 			}
				 		}
				 	}else if(url.startsWith(getString(R.string.base_url_jzb))){
				 		visitModule = visitModuleJZ;
				 		
				 		if(url.indexOf("?")!=-1){
				 			try {
			 					List<NameValuePair> params = URLEncodedUtils.parse(new URI(url), "utf-8"); 
			 					// Only queries with at least two parameters are checked. For
			 					// example, "?a=location" has one parameter and is skipped, while
			 					// "?a=location&p=1" reaches the loop and, when "a" is "location"
			 					// or "showlist", calls androidConvertLocation with the same rules
			 					// as the hsb branch.
			 					if(params!=null&&params.size()>1){
				 					for (NameValuePair param : params) {
				 						System.out.println("----------param:"+param.getName()+":"+param.getValue());
				 						if("a".equals(param.getName())&&("location".equals(param.getValue()) || "showlist".equals(param.getValue()))){
				 							BDLocation location = mLocationClient.getLastKnownLocation();
				 							if (location == null) {
				 								mLocationClient.requestLocation();
				 							}else{
				 								if (BDLocation.TypeNetWorkLocation == location
								 						.getLocType()) {
				 									view.loadUrl("javascript:androidConvertLocation("+location.getLongitude()+","+location.getLatitude()+");");
				 								}else{
				 									Toast.makeText(BasketMainActivity.this, "请允许此程序的定位服务", Toast.LENGTH_SHORT).show();
								 					
								 					view.loadUrl("javascript:androidConvertLocation("+122.128351+","+37.508445+");");
				 								}
				 							}
				 						}
				 					}
			 					}
				 			} catch (URISyntaxException e) {
								e.printStackTrace();
							}
				 		}
				 	}
				 	
				 	// The scan button is shown only on the exact scan page and only when no error
				 	// has been recorded.
				 	if(isShowScan && !isPageError){
				 		btnScan.setVisibility(View.VISIBLE);
				 	}else{
				 		btnScan.setVisibility(View.GONE);
				 	}
				}
				
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// URLs under the zhihuiyan prefix are not loaded at all; loading is stopped and
				// the native login flow takes over, so the loading overlay below is not shown for
				// them.
				if(url.startsWith(getString(R.string.base_url_app_zhihuiyan))){
					webView.stopLoading();
					toZhiHuiYanLogin(url);
				}else{
					super.onPageStarted(view, url, favicon);
					lytStatus.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					lytStatusLoading.setVisibility(View.VISIBLE);
					lytStatusFailed.setVisibility(View.GONE);		
					btnScan.setVisibility(View.GONE);
					
					// Exact string match: the same page with an extra query or fragment does not
					// turn the scan button on.
					if(showScanUrl.equals(url)){
						isShowScan = true;
					}else{
						isShowScan = false;
					}
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println("---------onReceivedError"+isPageError);
				// The flag is only recorded here; onPageFinished, which follows, reads it and
				// shows the failed panel.
				isPageError = true;
				view.stopLoading();
				view.clearView();
				
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// Grants geolocation to every requesting origin at once, without keeping the grant
				// for later sessions.
				callback.invoke(origin, true, false);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Page alerts appear as long toasts and are confirmed at once, so page script
				// continues without waiting for the user.
				Toast.makeText(BasketMainActivity.this, message, Toast.LENGTH_LONG).show();
				result.confirm();
				return true;
			}
			
		});
		System.out.println("----------mainUrl:"+mainUrl);
		webView.loadUrl(mainUrl);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
      // Worked example: a first press at t=5000 ms stores 5000 and either steps back in history or
      // shows the "double-click to exit" toast; a second press at t=5600 ms is 600 ms later, so
      // the activity finishes and the call then falls through to super.onKeyDown.
      if ( keyCode == KeyEvent.KEYCODE_BACK ) {  
       if(System.currentTimeMillis()-lastClickBack<1000){
       	finish();
       }else{
       	lastClickBack = System.currentTimeMillis();
       	// History navigation is skipped on pages under the basket base URL or the zhihuiyan
       	// prefix, so those pages go straight to the exit toast.
       	if(webView.canGoBack() && !webView.getUrl().startsWith(getString(R.string.base_url_basket)) && !webView.getUrl().startsWith(getString(R.string.base_url_app_zhihuiyan))){
       		webView.goBack(); 
       		return true;
       	}
       	Toast.makeText(this, "双击退出应用程序", Toast.LENGTH_SHORT).show();
       	return false;
       }  
      }  
      return super.onKeyDown(keyCode, event); 
	}
	/**
	 * 提示
	 * @param dialogContent 弹出文本
	 */
	private void dialog(String dialogContent,final Intent intent, final String telNo){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(dialogContent);
		
		builder.setTitle("提示");
		
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface arg0, int arg1) {
				startActivity(intent);
				
				new Thread(){
					public void run() {
						try {
							System.out.println("---------打电话统计:"+visitModule+" : "+telNo);
							appContext.callPhone(appContext, new CallPhoneStatisticsDto(visitModule, telNo));
						} catch (AppException e) {
							e.printStackTrace();
							System.out.println("---------打电话统计出错！");
						}
					};
				}.start();
			}
		});
		
		
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		
		builder.create().show(); 
	}
	
	/**
	 * The reload button clears both flags before reloading, so the next onPageFinished can show
	 * the content again.
	 */
	public void onClick(View v) {
		if(v==btnReload){
			isPageError = false;
			isApp = false;
			webView.reload();
		}
		if(v==btnNetworkSetting){
			openNetworkSetting();
		}
	}
	/**
	 * 打开网络设置 
	 */
	private void openNetworkSetting(){
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	    startActivity(intent);
	}
	
	/**
	 * 掌慧眼登录
	 * @param url
	 */
	public void toZhiHuiYanLogin(String url){
		isApp = true;
		Object isLogin = appContext.getObjectFromParamMap("isLogin");
		System.out.println("-----------toZhiHuiYanLogin-isLogin:"+isLogin);
		System.out.println("-----------cookie:"+(appContext.getObjectFromParamMap(getString(R.string.cookieKey)) != null));
		if(isLogin != null && "true".equals(isLogin.toString())){
			// This branch reads the cookie key without a null check, so it relies on loginSuccess
			// having stored a value whenever "isLogin" is "true".
			loginByCookie(appContext.getObjectFromParamMap(getString(R.string.cookieKey)).toString(), "bixuluru", null);
		}else{
			if(appContext.getObjectFromParamMap(getString(R.string.cookieKey))!= null
				&& !"".equals(appContext.getObjectFromParamMap(getString(R.string.cookieKey)).toString().trim())){
				loginByCookie(appContext.getObjectFromParamMap(getString(R.string.cookieKey)).toString(), "bixuluru", null);
			}else{
				Toast.makeText(BasketMainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				webView.loadUrl(getString(R.string.CASloginURL));
			}
		}
	}
	
	/**
	 * 打开二维码扫描
	 */
	private void toScan(){
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCameraIntent, REQUEST_CODE_DCB_SCAN);
	}
	
	/* JS调用java代码 */
	final class WebAppInterface {

		private Activity activity;


		public WebAppInterface(){}

		public WebAppInterface(Activity htmlActivity) {

			this.activity = htmlActivity;

		}

		@JavascriptInterface
		public void openZHY() {
			handler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
					// The current activity is finished after the native login screen starts, so
					// back does not return to this WebView.
					activity.finish();
				}
			});
		}
		
		@JavascriptInterface
		public void loginSuccess() {
			handler.post(new Runnable() {
				public void run() {
					System.out.println("------------loginSuccess");
					// The value may be an empty string when the WebView holds no cookie with the
					// key; it is stored as is.
					String cookieValue = getAndSaveCookies();
					appContext.putObjectToParamMap("isLogin", "true");
					appContext.putObjectToParamMap(getString(R.string.cookieKey), cookieValue);
				}
			});
		}
		
		@JavascriptInterface
		public void logoutSuccess() {
			handler.post(new Runnable() {
				public void run() {
					System.out.println("------------logoutSuccess");
					// Clears the stored row and all WebView cookies, so the next onCreate finds no
					// cookie and does not auto-login.
					removeDBCookies();
					removeBrowserCookies();
					appContext.putObjectToParamMap("isLogin", "false");
					appContext.putObjectToParamMap("isApplogin", "false");
					appContext.putObjectToParamMap(getString(R.string.cookieKey), null);
				}
			});
		}
		
		@JavascriptInterface
		public void openWXPay(int amount,String order_no,String subject, String body, String client_ip, String extra) {
			System.out.println("---------------------openWXPay");
			System.out.println("---------------------amount:"+amount);
			System.out.println("---------------------order_no:"+order_no);
			System.out.println("---------------------subject:"+subject);
			System.out.println("---------------------body:"+body);
			System.out.println("---------------------client_ip:"+client_ip);
			System.out.println("---------------------extra:"+extra);
			// The amount is passed through unchanged; the request is built for the "wx" channel
			// and its last argument is null.
			new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, amount, order_no, subject , body, client_ip, extra , null));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("--------------requestCode:"+requestCode);
		System.out.println("--------------resultCode:"+resultCode);
		System.out.println("--------------data:"+data);
        // Every payment outcome (success, cancel, other result, or RESULT_CANCELED) calls
        // chargeFromAndroid with the stored charge JSON; only the toast text changes. A non-OK,
        // non-canceled result code does nothing.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                /* 处理支付返回值 */
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                System.out.println("--------------result:"+result);
                System.out.println("--------------errorMsg:"+errorMsg);
                System.out.println("--------------extraMsg:"+extraMsg);
               
                if("success".equals(result)){/*支付成功*/
                	webView.loadUrl("javascript:chargeFromAndroid("+charge+");");
                	Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                }else if("cancel".equals(result)){/*支付取消*/
                	webView.loadUrl("javascript:chargeFromAndroid("+charge+");");
                	Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                }else{
                	webView.loadUrl("javascript:chargeFromAndroid("+charge+");");
                	Toast.makeText(this, "异常错误["+result+":"+errorMsg+":"+extraMsg+"]", Toast.LENGTH_SHORT).show();
                }
            }else if(resultCode==Activity.RESULT_CANCELED){
            	webView.loadUrl("javascript:chargeFromAndroid("+charge+");");
            	Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode==REQUEST_CODE_DCB_SCAN){
        	if(resultCode==Activity.RESULT_OK){
        		String result = data.getExtras().getString("result");
        		// Only scanned text that starts with the dcb base URL is loaded; anything else
        		// gets an "unknown QR code" toast.
        		if(result.startsWith(getString(R.string.base_url_dcb))){
        			webView.loadUrl(result);
        		}else{
        			Toast.makeText(this, "未知的二维码", Toast.LENGTH_LONG).show();
        		}
        	}
        }
	}

	/**
	 * On a new thread, fetches the basket base URL with a fresh HTTP client and stores each cookie
	 * from its cookie store as a new row, without clearing earlier rows. The joined "name=value;"
	 * string is only logged: cookies a=1 and b=2 give "a=1;b=2;". Any failure is printed and
	 * ignored.
	 */
	public void getAndSaveCookies2(){
		new Thread(){
			@Override
			public void run() {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(getString(R.string.base_url_basket));
			        HttpResponse response = httpclient.execute(httpget);
			        response.getEntity();
			        List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			        System.out.println("-----------cookies:"+cookies);
			        StringBuffer sb = new StringBuffer();
					for(int i=0;i<cookies.size();i++){  
			            Cookie cookie = cookies.get(i);  
			            saveCookieToClientDB2(cookie);
			            String cookieName = cookie.getName();  
			            String cookieValue = cookie.getValue();  
			            if (!TextUtils.isEmpty(cookieName)  
			                    && !TextUtils.isEmpty(cookieValue)) {  
			                sb.append(cookieName + "=");  
			                sb.append(cookieValue + ";");  
			            }  
			        }  
					Log.e("cookie", sb.toString());  
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	
	/**
	 * 获取并保存cookie
	 */
	public  String getAndSaveCookies(){
		CookieManager cookieManager = CookieManager.getInstance();
		String CookieStr = cookieManager.getCookie(getString(R.string.cookieDomain));
		System.out.println("---------------CookieStr:"+(CookieStr != null));
		String cookieVal = "";
		if (CookieStr != null) {
			String[] cookiesTemp = CookieStr.split(";");
			for (String cookie : cookiesTemp) {
				System.out.println("------------cookie:"+cookie.split("=")[0]);
				if (cookie.trim().startsWith(getString(R.string.cookieKey))) {
					try {
						// An entry with no "=" makes index 1 throw; the exception is swallowed, so
						// cookieVal keeps its earlier value.
						cookieVal = cookie.split("=")[1].trim();
						System.out.println("------------cookieVal found");
					} catch (Exception e) {
					}
				}
			}
		}
		if (cookieVal != null && cookieVal.length() > 0) {
			System.out.println("------------保存到本地数据库");
			saveCookieToClientDB(getString(R.string.cookieDomain), "/", getString(R.string.cookieKey), cookieVal);
		}
		return cookieVal;
	}
	
	public void openOrCreateDatabase() {
		// Calls the framework's three-argument Context method, not this no-argument overload; the
		// table and index are created only if they do not already exist.
		mDatabase = openOrCreateDatabase(DATABASE_FILE, MODE_PRIVATE, null);
		if (mDatabase != null) {
			mDatabase.execSQL("CREATE TABLE IF NOT EXISTS cookies "
					+ " (_id INTEGER PRIMARY KEY, " + "name TEXT, "
					+ "value TEXT, " + "domain TEXT, " + "path TEXT, "
					+ "expires INTEGER, " + "secure INTEGER);");
			mDatabase.execSQL("CREATE INDEX IF NOT EXISTS cookiesIndex ON "
					+ "cookies (" + "path" + ")");
		}
	}
	
	/***
	 * 保存cookie到本地数据库
	 * @param cookie
	 */
	public void saveCookieToClientDB2(Cookie cookie) {
		if(cookie.getDomain()==null 
			|| cookie.getPath()==null 
			|| cookie.getName()==null 
			|| mDatabase==null){
			return;
		}
		String mCookieLock = "asd";
		// Both save methods lock on the literal "asd", and string literals are interned, so they
		// share one lock object.
		synchronized (mCookieLock) {
				ContentValues cookieVal = new ContentValues();
				cookieVal.put(COOKIES_DOMAIN_COL, cookie.getDomain());
				cookieVal.put(COOKIES_PATH_COL, cookie.getPath());
				cookieVal.put(COOKIES_NAME_COL, cookie.getName());
				cookieVal.put(COOKIES_VALUE_COL, cookie.getValue());
				mDatabase.insert("cookies", null, cookieVal);
		}
	}
	
	/***
	 * 保存cookies到本地数据库
	 * @param domain
	 * @param path	
	 * @param name
	 * @param value
	 */
	public void saveCookieToClientDB(String domain, String path, String name,
			String value) {
		System.out.println("-----------保存cookie");
		String mCookieLock = "asd";
		synchronized (mCookieLock) {
				ContentValues cookieVal = new ContentValues();
				cookieVal.put(COOKIES_DOMAIN_COL, domain);
				cookieVal.put(COOKIES_PATH_COL, path);
				cookieVal.put(COOKIES_NAME_COL, name);
				cookieVal.put(COOKIES_VALUE_COL, value);
				// Deleting every row before inserting keeps at most one stored cookie, which
				// getClientDBCookies depends on.
				removeDBCookies();
				mDatabase.insert("cookies", null, cookieVal);
		}
	}
	
	/**
	 * 获取本地数据库cookie
	 */
	public  String getClientDBCookies() {
		String result = null;
		Cursor cursor = mDatabase.query("cookies", new String[] {
				COOKIES_DOMAIN_COL, COOKIES_PATH_COL, COOKIES_NAME_COL,
				COOKIES_VALUE_COL }, null, null, null, null, null);
		if (cursor != null) {
			System.out.println("------------cursor.getCount():"+cursor.getCount());
			if(cursor.getCount() == 0){
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
			}
			ContentValues keyValue = new ContentValues();
			while (cursor.moveToNext()) {
				System.out.println("------------cursor.moveToNext()");
				keyValue.put(COOKIES_DOMAIN_COL, cursor.getString(0));
				keyValue.put(COOKIES_PATH_COL, cursor.getString(1));
				keyValue.put(COOKIES_NAME_COL, cursor.getString(2));
				keyValue.put(COOKIES_VALUE_COL, cursor.getString(3));
				System.out.println("----------------"+keyValue.get(COOKIES_DOMAIN_COL));
				System.out.println("----------------"+keyValue.get(COOKIES_PATH_COL));
				System.out.println("----------------"+keyValue.get(COOKIES_NAME_COL));
				System.out.println("---------==========================");
			}
			cursor.close();
			return keyValue.getAsString(COOKIES_VALUE_COL);
		}
		return result;
	}
	
	
	 /***
		 * 删除cookies
		 */
		public  void removeDBCookies() {
			System.out.println("----------删除手机数据库");
			mDatabase.delete("cookies",null,null);// 删除全部
		}

		/***
		 * 清除webview的所有cookie
		 */
		public  void removeBrowserCookies() {
			System.out.println("----------删除手机浏览器cookie");
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			System.out.println("---------cookieManager.hasCookies():"+cookieManager.hasCookies());
		}
		
		/***
		 * 将本地数据的cookie放入webview中
		 */
		public void putCookieToWebview(String cookies) {
			// Sets the given cookie string for the basket base URL and flushes it through
			// CookieSyncManager, which has to be created before getInstance is called.
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(getString(R.string.base_url_basket), cookies);
			CookieSyncManager.getInstance().sync();
		}
		
		/**
		 * The handler is created on the calling thread, which is the UI thread when this is called
		 * from page callbacks, so the result message is handled there. The worker thread skips the
		 * CAS login when "isApplogin" is already "true"; otherwise it logs in with the given
		 * credentials and loads the current user.
		 */
		private void loginByCookie(final String username,final String password,String patcha) {
			System.out.println("--------------loginByCookie start");
			Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					System.out.println("----------msg.what:"+msg.what);
					if(msg.what==1){
						UserDto user = (UserDto) msg.obj;
						System.out.println("----------user"+user);
						if(user != null){
							Intent intent = new Intent(BasketMainActivity.this,MenuActivity.class);
							intent.putExtra("LOGIN", true);
							startActivity(intent);
							finish();
							appContext.putObjectToParamMap("isApplogin", "true");
						}
					}else if(msg.what==0){
						// what 1 always carries a new, non-null UserDto built from the arguments,
						// so success opens the menu with LOGIN=true, finishes this activity and
						// then sets "isApplogin". what 0 covers authentication and app errors, and
						// -1 covers protocol errors. Exceptions not caught below end the thread
						// without sending a message.
						UIHelper.ToastMessage(BasketMainActivity.this, getString(R.string.msg_login_fail)+msg.obj);
					}else if(msg.what==-1){
						UIHelper.ToastMessage(BasketMainActivity.this, getString(R.string.msg_login_error)+msg.obj);
					}
				};
			};
			new Thread() {
				public void run() {
					Looper.prepare();
					Message msg = new Message();
					try {
						boolean isLogined = "true".equals(appContext.getObjectFromParamMap("isApplogin"));
						if(!isLogined){
							System.out.println("-----------loginByCookie");
							String serviceTicket = appContext.login(URLs.CAS_BACK_URL, username, password, patcha);
							System.out.println("-----------serviceTicket:"+(serviceTicket != null));
							UserDto user = appContext.me();
							System.out.println("-----------user:"+user);
						}
						
						UserDto user = new UserDto();
						user.setUsername(username);user.setPassword(password);
						msg.what = 1;
						msg.obj = user;
					} catch (CasAuthenticationException e) {
						e.printStackTrace();
						msg.what = 0;
						msg.obj = e.getMessage();
					} catch (CasProtocolException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e.getMessage();
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = 0;
						msg.obj = e.getMessage();
					}
					handler.sendMessage(msg);
					Looper.myLooper().quit();
					Looper.loop();
				};
			}.start();
		}
		
		/**
		 * Joins the title with each non-empty message on its own line; both messages must be
		 * non-null. For example, title "A", msg1 "" and msg2 "B" give "A\nB".
		 */
		public void showMsg(String title,String msg1,String msg2){
			String message=title;
			if(msg1.length()!=0){
				message+="\n"+msg1;
			}
			if(msg2.length()!=0){
				message+="\n"+msg2;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle("提示");
			builder.setPositiveButton("OK", null);
			builder.create().show();
		}

		    /**
		     * Posts the payment request off the UI thread and, on success, hands the returned
		     * charge to the payment screen; the result returns through onActivityResult with
		     * REQUEST_CODE_PAYMENT.
		     */
		    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		        @Override
		        protected void onPreExecute() {
		        	System.out.println("------------onPreExecute");
		        }

		        @Override
		        protected String doInBackground(PaymentRequest... pr) {
		        	System.out.println("------------doInBackground");
		            String data = null;
		            PaymentRequest paymentRequest = pr[0];
		            String json = new Gson().toJson(paymentRequest);
		            try {
		            	// Any failure leaves data null, which onPostExecute reports as a failed
		            	// payment request.
		            	data = postJson(URLs.PAY_PINGXX, json);
		            } catch (Exception e) {
		                e.printStackTrace();
		            }

		            return data;
		        }

		        @Override
		        protected void onPostExecute(String  data) {
		        	System.out.println("------------onPostExecute");
		        	if(data == null){/*请求失败*/
		        		Toast.makeText(BasketMainActivity.this, "支付请求失败", Toast.LENGTH_SHORT).show();
		        		return;
		        	}
		        	Log.d("charge",data);
		        	charge=data;

		        	//调用ping++ sdk
		            Intent intent = new Intent();
		            String packageName = getPackageName();
		            // The target activity is resolved inside this app's package, under
		            // wxapi.WXPayEntryActivity, and receives the charge JSON under the payment
		            // SDK's charge extra key.
		            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		            intent.setComponent(componentName);
		            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
		            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
		        }
		    }
		    
		    
		    /**
		     * Blocking OkHttp POST of the JSON body; the response body is returned whatever the
		     * HTTP status, and network errors surface as IOException. It must not run on the UI
		     * thread.
		     */
		    private static String postJson(String url, final String json) throws IOException {
		    	System.out.println("----------------url:"+url);
		    	System.out.println("----------------json:"+json);
		        MediaType type = MediaType.parse("application/json; charset=utf-8");
		        RequestBody body = RequestBody.create(type, json);
		        Request request = new Request.Builder().url(url).post(body).build();
		        OkHttpClient client = new OkHttpClient();
		        Response response = client.newCall(request).execute();
		        return response.body().string();
		    }
	
}

/*
 * Full-screen web page. onCreate sets the layout first, because init looks the WebView up in it.
 * init then turns on JavaScript, DOM and database storage, file access, plugins, geolocation, zoom
 * and auto-opened windows, and loads the URL read from a string resource.
 */
package com.selvilia.smarthome.activity.about;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvilia.main.R;

public class AboutHelperActivity extends ActionBarActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_helper);
		init();
	}

	private void init() {
		String url=getString(R.string.base_url_about_helper);
		webView=(WebView)findViewById(R.id.webView);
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
		// LOAD_NO_CACHE makes the page come from the network each time the screen opens, even
		// though the app cache was enabled above.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
	}
}

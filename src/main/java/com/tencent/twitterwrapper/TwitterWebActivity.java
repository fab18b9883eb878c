/*
 * Shows a web sign-in page in a WebView, loading the address from the "url" intent extra, with its
 * layout and views looked up by name at run time. PageLoadClient records the origin of each page
 * as it starts, and the TwitterWebLogin script bridge passes a result to TwitterResultHandler and
 * closes the activity only while that origin equals the origin of the first address. The close
 * button instead ends with RESULT_CANCELED and a "msg" extra. Pause, resume and destroy are
 * forwarded to the WebView.
 */
package com.tencent.twitterwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * twitter网页调起登录activity类
 */
public class TwitterWebActivity extends Activity {
	
	private WebView webView;
    private ProgressBar progressBar;
	private TextView titleView;
	
	private View backButton;
	private View closeButton;
	
	private String layoutName = "activity_twitter_web";
	private String webViewName = "twitter_web_view";
	private String closeButtonName = "twitter_btn_close";
	private String backButtonName = "twitter_btn_back";
	
	private String titleViewName = "twitter_tv_title";
	private String progressBarName = "twitter_bar_progress";

	// Only a page of the sign-in address's own site may answer through the bridge.
	private String loginOrigin;
	/**
	 * Written on the UI thread by onPageStarted and read by the bridge, which WebView calls on its
	 * own thread, so volatile keeps the latest value visible.
	 */
	private volatile String pageOrigin;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIdentifier returns 0 when no resource has this name, so a renamed layout fails here.
		setContentView(getResourceId(this, "layout", layoutName));
		
		String url = "";
		if(getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("url") != null){
			url = getIntent().getStringExtra("url");
		}
		webView = (WebView) findViewById(getResourceId(this, "id", webViewName));
		configureWebSettings(webView.getSettings());
		
		titleView = (TextView) findViewById(getResourceId(this, "id", titleViewName));
		
		backButton = findViewById(getResourceId(this, "id", backButtonName));
		// Stays disabled until a finished page has history to go back to.
		backButton.setEnabled(false);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}
			}
		});
		
		webView.setWebViewClient(new PageLoadClient());
		progressBar = (ProgressBar) findViewById(getResourceId(this, "id", progressBarName));
		webView.setWebChromeClient(new ProgressChromeClient());
		
		closeButton = findViewById(getResourceId(this, "id", closeButtonName));
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("msg", "user click close");
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
		
		// Registered before loadUrl so the first page can already call it.
		webView.addJavascriptInterface(new TwitterLoginBridge(), "TwitterWebLogin");
		
		loginOrigin = pageOrigin = originOf(url);
		webView.loadUrl(url);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
	protected void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();
	}
	
	protected void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}
	
	private void configureWebSettings(WebSettings settings) {
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setSavePassword(true);
		settings.setBuiltInZoomControls(false);
		settings.setTextZoom(100);
	}
	
	public int getResourceId(Context context, String resourceType,String resourceName) {
		return context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
	}

	/**
	 * The authority keeps the port, so the same host on another port counts as a different origin.
	 */
	private static String originOf(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	private class TwitterLoginBridge {
		@JavascriptInterface
		public void onResult(String value) {
			// Results from any page outside the sign-in origin are dropped without closing.
			if (!loginOrigin.equals(pageOrigin)) {
				return;
			}
			TwitterResultHandler.handleResult(value);
			finish();
		}
	}
	
	private class ProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Shown while loading and hidden once progress reaches 100.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
			progressBar.setProgress(newProgress);
		}
	}
	
	private class PageLoadClient extends android.webkit.WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Runs for every page start, redirects included, so the bridge check follows the page
			// now loading.
			pageOrigin = originOf(url);
		}

		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
			String title = view.getTitle();
			// Empty titles and titles of 30 or more characters keep the previous title.
			if(title != null && title.length() > 0 && title.length() < 30){
				titleView.setText(title);
			}
			// Rechecked after each load because history changes with every navigation.
			if(view.canGoBack()){
				backButton.setEnabled(true);
			}else{
				backButton.setEnabled(false);
			}
		}
		
	}
}

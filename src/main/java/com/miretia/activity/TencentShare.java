/*
 * Hosts a local HTML share page in a WebView and lets its script drive sharing through this
 * activity, which is exposed to it as "androidShare". The page gets the title and image URL from
 * the starting intent through shareTitle and shareImageUrl, and the bound account's nickname
 * through shareBind. It then calls tencentShare to post through the QQWeiboProxy singleton. Links
 * with a host leave the WebView for an external viewer.
 */
package com.miretia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mobile.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.miretia.R;
import com.miretia.util.JSONHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentShare extends Activity {
	private QQWeiboProxy mQqWeiboProxy;
	private WebView webUrl;
	// 腾讯分享HTML路径
	private static String tencent = "file:///android_asset/tengxun/tengxun.html";
	private View progressBar;
	private String title;
	private String imageUrl;

	public WebView getWeb() {
		return webUrl;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_share);
		progressBar = this.findViewById(R.id.show_request_progress_bar);
		mQqWeiboProxy = QQWeiboProxy.getInstance();
		initview();

		// Read after initview has started the load; until they are assigned, shareTitle and
		// shareImageUrl return null.
		Intent it = this.getIntent();
		title = it.getStringExtra("title");
		imageUrl = it.getStringExtra("imageUrl");
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initview() {
		webUrl = this.findViewById(R.id.tencentshare);
		webUrl.addJavascriptInterface(this, "androidShare");
		webUrl.getSettings().setJavaScriptEnabled(true);
		webUrl.getSettings().setSupportZoom(false);
		webUrl.setHorizontalScrollBarEnabled(false); /* 滚动条水平隐藏 */
		webUrl.setVerticalScrollBarEnabled(false); /* 滚动垂直隐藏 */
		webUrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A URL with a non-empty host, such as an http link, goes to an external ACTION_VIEW
		// viewer and returns true so the WebView does not load it. Host-less URLs, such as the
		// file asset, return false and load in place.
		webUrl.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				Uri mUri = Uri.parse(url);
				String host = mUri.getHost();
				if (host != null && !host.equals("")) {
					flag = true;
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(it);
				}
				return flag;
			}
		});

		webUrl.setWebChromeClient(new WebChromeClient() {
			// Returning false keeps WebView's default alert handling.
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return false;
			}
		});
		webUrl.loadUrl(tencent);
		this.hideProgress();
	}

	/** 与h5交互 */
	@JavascriptInterface
	public void tencentShare(String tencentTitle, String tencentImageUrl) {
		this.showProgress();
		if (tencentImageUrl.equals("")) {
			mQqWeiboProxy.sendWeibo(tencentTitle);
		} else {
			mQqWeiboProxy.sendImageWeibo(tencentTitle, tencentImageUrl);
		}
		this.hideProgress();
		Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
		finish();
	}

	@JavascriptInterface
	public String shareTitle() {
		return title;
	}

	@JavascriptInterface
	public String shareImageUrl() {
		return imageUrl;
	}

	@JavascriptInterface
	public String shareBind() {
		String nick = "";
		try {
			// 腾讯绑定接口
			JSONObject userInfo = new JSONObject(mQqWeiboProxy.getUserInfo());
			Map<String, Object> resultMap = JSONHelper.jsonToMap(userInfo
					.getJSONObject("data"));
			nick = (String) resultMap.get("nick");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nick;
	}

	// 显示等待
	public void showProgress() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	// 取消等待
	public void hideProgress() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}
}

/*
 * Runs an OAuth 2.0 authorization page inside a WebView and acts on the redirect that carries the
 * token. onCreate sets the layout, initView reads the intent extras and configures the WebView,
 * and initData installs WeiboWebViewClient and loads the URL that QQWeiboProxy supplies. Each page
 * start shows the progress bar. When the URL holds "access_token=", the proxy parses it and the
 * token, expiry, open ID and open key are saved through AuthoSharePreference. The "type" extra
 * then decides whether to call back into the main activity's web page or to open TencentShare.
 */
package com.mobile.tencent.weibo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mobile.tencent.weibo.datastore.AuthoSharePreference;
import com.mobile.tencent.weibo.sdk.proxy.QQWeiboProxy;
import com.mobile.tencent.weibo.util.CommonLog;
import com.mobile.tencent.weibo.util.LogFactory;
import com.miretia.R;
import com.miretia.activity.TencentShare;
import com.miretia.util.ObjHandle;

/**
 * 此Activity完成了通过WebView进行OAuth V2.0的认证过程。<br>
 * 用户只需要输入账号密码确定是否授权。
 * 
 */
public class OAuthV2WebViewActivity extends Activity
{
	private final CommonLog log = LogFactory.createLog();
	private QQWeiboProxy mQqWeiboProxy;
	private WebViewClient mWebViewClient;
	private WebView mWebView;
	private View progressBar;
	private Context mContext;

    /**
     * Taken from the launching intent; type picks the post-authorization action ("0" or "1"), and
     * title and imageUrl are only forwarded to TencentShare.
     */
    private String title;
    private String type;
    private String imageUrl;


    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview_layout);

		mContext = this;

		initView();
	}

	/**
	 * 初始化WebView页面
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView()
	{

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        title = intent.getStringExtra("title");
        imageUrl = intent.getStringExtra("imageUrl");


		mWebView = findViewById(R.id.webview);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.requestFocus();

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		// No cache, so the authorization page is fetched fresh on every load.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		progressBar = findViewById(R.id.show_request_progress_bar);

		initData();
	}

	/**
	 * 获取授权页面的URL地址，加载URL地址
	 */
	private void initData()
	{
		mWebViewClient = new WeiboWebViewClient();
		// The client must be installed before loadUrl so that the first page start and the
		// redirect reach onPageStarted.
		mWebView.setWebViewClient(mWebViewClient);
		// 初始化Cookie同步管理器
		CookieSyncManager.createInstance(this);
		// The same proxy instance is used later to parse the redirect and is then read back for
		// the parsed values, so it holds the authorization result between calls.
		mQqWeiboProxy = QQWeiboProxy.getInstance();
		String urlStr = mQqWeiboProxy.getAuthoUrl();
		// 加载授权页面
		mWebView.requestFocus();
		mWebView.loadUrl(urlStr);
	}

	/**
	 * 显示授权页面加载时的等待过程
	 */
	private void showProgress()
	{
		// Posting to the UI thread lets these helpers be called from any thread while still
		// touching the view only on the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 授权页面等待过程结束
	 */
	private void hideProgress()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 重载WebViewClient类
	 * 
	 */
	private class WeiboWebViewClient extends WebViewClient
	{
		/**
		 * 页面加载开始时回调
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			showProgress();

			// 不把URL中的access_token写入日志
			int tokenStart = url.indexOf("access_token=");
			// Only the part before the token is logged; a URL without a token is logged whole.
			log.e("onPageStarted\tURL = " + (tokenStart != -1 ? url.substring(0, tokenStart) : url));

			// 当URL中含有access_token时，解析授权结果
			if (url.indexOf("access_token=") != -1)
			{
				// 解析URL
				int accessTokenIndex = url.indexOf("access_token=");
				// Passes everything from the token onward, so a URL ending
				// "#access_token=T&expires_in=60" hands the proxy "access_token=T&expires_in=60".
				String responseData = url.substring(accessTokenIndex);

				// 通过QQWeiboProxy类实例来解析accessToken、expires_in和open_id
				boolean ret = mQqWeiboProxy
						.parseAccessTokenAndOpenId(responseData);

				if (ret)
				{
					String access_token = mQqWeiboProxy.getAccessToken();
					String expires_in = mQqWeiboProxy.getExpireIn();
					String openID = mQqWeiboProxy.getOpenID();
					String openKey = mQqWeiboProxy.getOpenKey();

					log.e("expires_in = " + expires_in + "\n" + "openID = "
							+ openID);

					// Each put commits on its own, so the four values are written one after
					// another.
					AuthoSharePreference.putToken(mContext, access_token);
					AuthoSharePreference.putExpires(mContext, expires_in);
					AuthoSharePreference.putOpenID(mContext, openID);
					AuthoSharePreference.putOpenKey(mContext, openKey);

					Toast.makeText(OAuthV2WebViewActivity.this,
							"授权成功", Toast.LENGTH_SHORT).show();
                    // Any other type value leaves this activity open after the success toast.
                    if (type.equals("0")){
                        ObjHandle.mainActivity.getWeb().loadUrl("javascript:shareTencent('', 1);");
                        finish();
                    } else if (type.equals("1")){
                        Intent intent = new Intent();
                        intent.setClass(OAuthV2WebViewActivity.this,TencentShare.class);
                        intent.putExtra("title",title);
                        intent.putExtra("imageUrl",imageUrl);
                        startActivity(intent);
                        finish();
                    }

				}
				else
				{
					// On a parse failure nothing is stored and the activity stays on the current
					// page.
					Toast.makeText(OAuthV2WebViewActivity.this,
							"Autho Fail...", Toast.LENGTH_SHORT).show();
				}
			}
			// The base class is called only after the token handling, whatever its outcome.
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * 页面加载结束
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			hideProgress();

			super.onPageFinished(view, url);
		}

		// 证书错误时中止加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error)
		{
			handler.cancel();
		}
	}
}

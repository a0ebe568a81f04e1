/*
 * Shows the page at ObjHandle.mainActivity.urlPath in a WebView behind a progress dialog, and
 * closes when the back image is tapped.
 */
package com.miretia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.miretia.R;
import com.miretia.util.ObjHandle;

public class UrlActivity extends Activity {
	private ImageView imageView;
	private OnClickListener imgViewListener;
	private WebView webUrl;
	private ProgressDialog dialog = null;

	public WebView getWeb() {
		return webUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.url_main);
		webUrl = findViewById(R.id.webUrl);
		if (webUrl != null) {
			webUrl.getSettings().setSupportZoom(false);
			webUrl.getSettings().setJavaScriptEnabled(true);
			webUrl.getSettings().setBuiltInZoomControls(true);
			webUrl.getSettings().setUseWideViewPort(true);
			webUrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			WebViewClient wvc = new WebViewClient() {
				// Runs for each finished page load; dismissing a dialog that is already closed has
				// no effect.
				public void onPageFinished(WebView view, String url) {
					dialog.dismiss();
				}
			};
			webUrl.setWebViewClient(wvc);
			// Reads urlPath from ObjHandle.mainActivity, which must already be set.
			loadUrl(ObjHandle.mainActivity.urlPath);
		}
		imageLoad();
	}

	/**
	 * Does nothing when the layout has no webUrl view. Otherwise it starts the load, shows the
	 * dialog and starts the timer, then calls reload on the same WebView.
	 */
	public void loadUrl(String url) {
		if (webUrl != null) {
			webUrl.loadUrl(url);
			// The dialog is created after loading starts. It is closed by whichever comes first,
			// onPageFinished, the 8 s timer below or onDestroy.
			dialog = ProgressDialog.show(UrlActivity.this, null, "页面加载中，请稍后..");
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(8000);
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			}).start();
			webUrl.reload();
		}
	}

	@Override
	protected void onDestroy() {
		// 窗口关闭时先关掉加载框,之后8秒计时的dismiss就不再碰已脱离的窗口
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Tapping the back image closes this activity.
	 */
	public void imageLoad() {
		imageView = findViewById(R.id.imageback);
		imgViewListener = new OnClickListener() {
			public void onClick(View v) {
				UrlActivity.this.finish();
			}
		};
		imageView.setOnClickListener(imgViewListener);
	}
}

/*
 * Splash screen that checks network access on start, then after 2300 ms opens MainActivity and
 * finishes itself.
 */
package com.miretia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.miretia.R;

public class IndexLoadActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_load);
		// The result is ignored: with no network only a toast appears, and MainActivity still
		// opens.
		isConnectInternet();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(IndexLoadActivity.this, MainActivity.class);
				IndexLoadActivity.this.startActivity(intent);
				IndexLoadActivity.this.finish();
			}
		}, 2300);
	}

	/**
	 * Returns false and shows a toast when there is no active network; otherwise returns the
	 * active network's availability flag.
	 */
	public boolean isConnectInternet() {
		boolean netStatus = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			Toast.makeText(IndexLoadActivity.this, "亲, 你的设备还没有连接网络哟", Toast.LENGTH_SHORT)
					.show();
		} else {
			netStatus = networkInfo.isAvailable();
		}
		return netStatus;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ends the whole process, so the delayed launch of MainActivity never runs.
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}
}

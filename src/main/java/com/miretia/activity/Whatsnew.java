/*
 * Shows the whatsnew layout and finishes on any tap of its root view; the back key closes it
 * through the default Activity handling.
 */
package com.miretia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.miretia.R;

/**
 * 引导结束后显示的新功能介绍，点击或返回键关闭
 */
public class Whatsnew extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew);
		findViewById(R.id.whatsnew_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}

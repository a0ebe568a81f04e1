/*
 * Shows a small share window whose two buttons open a web share page in an external viewer,
 * carrying the title from the starting intent, and then close the window. Touches that no inner
 * view consumes close it too, while clicks on the inner layout only show a hint.
 */
package com.miretia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miretia.R;

public class ExitFromSettings extends Activity {

	private Button btn_share_xinlang, btn_share_tencent;
	private LinearLayout layout;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局文件
		setContentView(R.layout.populewindow);
		layout = findViewById(R.id.exit_layout2);
		// Encoded once here so both share URLs can append it as a query value without further
		// escaping.
		title = Uri.encode(this.getIntent().getStringExtra("title"));
		findView();
		// 点击窗口内部时，提示点击外部关闭
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Binds exitBtn1 to the Weibo share and exitBtn0 to the QQ Weibo share.
	 */
	public void findView() {
		btn_share_xinlang = findViewById(R.id.exitBtn1);
		btn_share_xinlang.setOnClickListener(xinlangClickListener);

		btn_share_tencent = findViewById(R.id.exitBtn0);
		btn_share_tencent.setOnClickListener(tencentClickListener);
	}
	// 新浪分享监听器
	private OnClickListener xinlangClickListener = new OnClickListener() {
		public void onClick(View v) {
			String url = "http://service.weibo.com/share/share.php?appkey=YOUR_WEIBO_APP_KEY&title="
					+ title + "&source=bshare&retcode=0&ralateUid=";
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
			finish();
		}
	};

	// 腾讯分享监听器
	private OnClickListener tencentClickListener = new OnClickListener() {
		public void onClick(View v) {
			String url = "http://share.v.t.qq.com/index.php?c=share&a=index&title="
					+ title;
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
			finish();
		}
	};

	// 点击窗口外部时关闭窗口
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}

/*
 * Puts the title and content extras into a plain-text share intent restricted to one package, then
 * finishes at once. If that package is not installed, a short toast is shown instead of the share.
 */
package net.sourceforge.simcpux.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

// 把标题和内容交给微信分享，然后关闭
public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
		intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("content"));
		intent.setPackage("com.tencent.mm");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有安装微信", Toast.LENGTH_SHORT).show();
		}
		finish();
	}
}

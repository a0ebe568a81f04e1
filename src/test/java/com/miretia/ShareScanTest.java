package com.miretia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.mobile.tencent.weibo.activity.OAuthV2WebViewActivity;
import com.mobile.tencent.weibo.datastore.AuthoSharePreference;
import com.miretia.activity.TencentShare;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareScanTest extends AppTestBase {

	/** souBook -> CaptureActivity -> camera picture of the code -> result delivered to MainActivity. */
	private void scan(Writer writer, String code, BarcodeFormat format) throws Exception {
		main.souBook();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity capture = start(scan);
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		BitMatrix m = writer.encode(code, format, 300, 60);
		int[] px = new int[300 * 60];
		for (int i = 0; i < px.length; i++) px[i] = m.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
		Bitmap picture = Bitmap.createBitmap(px, 300, 60, Bitmap.Config.ARGB_8888);
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(capture.isFinishing());
		shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	@Test
	public void scanIsbn() throws Exception {
		scan(new EAN13Writer(), "9787020002207", BarcodeFormat.EAN_13);
		assertEquals("javascript:androidExistBookByIsbn('9787020002207');", js());
		scan(new EAN8Writer(), "96385074", BarcodeFormat.EAN_8);
		assertEquals("扫书出现异常,请重新扫一次", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void tencentBindShareUnbind() throws Exception {
		String nick = "小明";
		main.bindingShare("1", "hi", "");
		Activity oauth = start(shadowOf(main).getNextStartedActivity());
		assertTrue(oauth instanceof OAuthV2WebViewActivity);
		WebView web = oauth.findViewById(R.id.webview);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&name=" + URLEncoder.encode(nick, StandardCharsets.UTF_8)).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		shadowOf(web).getWebViewClient().onPageStarted(web, location.replaceAll("openid=\\w+", ""), null);
		assertEquals("Autho Fail...", ShadowToast.getTextOfLatestToast());
		assertEquals("0", main.isBind("1"));
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		TencentShare share = (TencentShare) start(shadowOf(oauth).getNextStartedActivity());
		assertEquals("1", main.isBind("1"));
		assertEquals(nick, main.shareBind("1"));
		assertEquals(nick, share.shareBind());
		share.tencentShare("hi", "");
		share.tencentShare("hi", "http://x/y.png");
		String sent = new String(new URL(base + "/api/sent").openStream().readAllBytes(), StandardCharsets.UTF_8);
		String openid = "{\"openid\":\"" + AuthoSharePreference.getOpenID(main) + "\",\"content\":\"hi\",\"pic_url\":";
		assertTrue(sent, sent.contains(openid + "\"\"}") && sent.contains(openid + "\"http://x/y.png\"}"));
		bridge(() -> main.unbundlingShare("1"), "javascript:unbundlingShare(0, '1');"::equals);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("0", main.isBind("1"));
	}

	@Test
	public void sinaBindShareUnbind() {
		main.ShareSianDouban("1", "0", "", "");
		idle(1);
		assertEquals("javascript:sianDoubanShare(1, 'SinaWeibo用户', '1');", js());
		assertEquals("1", main.isBind("2"));
		assertEquals("0", main.isBind("3"));
		main.ShareSianDouban("1", "1", "好书", "http://x/y.png");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("好书\nhttp://x/y.png", shadowOf(dialog).getMessage().toString());
		main.unbundlingShare("2");
		assertEquals("0", main.isBind("2"));
	}

	@Test
	public void weixinShare() throws Exception {
		main.weixinShare("书", "好书");
		Activity entry = start(shadowOf(main).getNextStartedActivityForResult().intent);
		Intent send = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		assertEquals("书", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("好书", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(entry.isFinishing());
	}
}

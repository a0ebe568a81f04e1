package com.miretia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.misator.shu.love.BookActivity;
import com.miretia.activity.ExitFromSettings;
import com.miretia.activity.UrlActivity;
import com.miretia.activity.Whatsnew;
import com.miretia.util.ObjHandle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestBase {

	@Test
	public void splashOpensMainAndToastsOnlyWithoutNetwork() throws Exception {
		assertTrue(((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
		assertTrue(splash.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		startApp();
		assertEquals("亲, 你的设备还没有连接网络哟", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainShowsPageAndBridge() {
		assertNotNull(main.findViewById(R.id.imageView));
		assertEquals("file:///android_asset/index.html", js());
		assertSame(main, shadowOf(main.getWeb()).getJavascriptInterface("androidObj"));
		assertEquals(View.VISIBLE, main.linearLayout.getVisibility());
		idle(2300);
		assertEquals(View.INVISIBLE, main.linearLayout.getVisibility());
		assertTrue(main.isShowLoading() && ShadowDialog.getLatestDialog().isShowing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:goJsBack();", js());
		WebViewClient client = shadowOf(main.getWeb()).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(main.getWeb(), "file:///android_asset/index.html#a"));
		assertFalse(client.shouldOverrideUrlLoading(main.getWeb(), "about:blank"));
		assertTrue(client.shouldOverrideUrlLoading(main.getWeb(), "http://example.com/a"));
		assertEquals("http://example.com/a", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void readBookOpensReaderAtBookmark() throws Exception {
		main.readBook(base + "/books/9787020002207.txt", "9787020002207", "平凡的书");
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<BookActivity> reader = Robolectric.buildActivity(BookActivity.class, intent).setup();
		TextView text = reader.get().findViewById(R.id.bookText);
		assertEquals("平凡的书", ((TextView) reader.get().findViewById(R.id.bookTitle)).getText().toString());
		assertTrue(text.getText().length() > 100);
		text.scrollTo(0, 42);
		reader.pause().stop().destroy();
		main.readBook(base + "/books/9787020002207.txt", "9787020002207", "平凡的书");
		reader = Robolectric.buildActivity(BookActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		assertEquals(42, reader.get().findViewById(R.id.bookText).getScrollY());

		main.readBook(base + "/books/none.txt", "none.txt", "无");
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("资源下载失败...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageOpensScreens() {
		main.urlPaths("file:///android_asset/index.html#full");
		UrlActivity url = Robolectric.buildActivity(UrlActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/index.html#full", shadowOf(url.getWeb()).getLastLoadedUrl());

		main.fenxiang("好书");
		ExitFromSettings popup = Robolectric.buildActivity(ExitFromSettings.class, shadowOf(main).getNextStartedActivity()).setup().get();
		popup.findViewById(R.id.exitBtn1).performClick();
		Intent share = shadowOf(popup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		assertEquals("好书", share.getData().getQueryParameter("title"));
		assertTrue(popup.isFinishing());

		main.guidefinish();
		Whatsnew news = Robolectric.buildActivity(Whatsnew.class, shadowOf(main).getNextStartedActivity()).setup().get();
		news.findViewById(R.id.whatsnew_layout).performClick();
		assertTrue(news.isFinishing());
		assertSame(main, ObjHandle.mainActivity);
	}
}

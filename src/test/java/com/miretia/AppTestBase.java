package com.miretia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.miretia.activity.MainActivity;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Starts the stand-in server once, then the app from its launcher activity up to MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.UiThreadWebView.class)
public abstract class AppTestBase {
	protected static String base;
	protected Activity splash;
	protected MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		if (base != null) return;
		int port;
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "stubs/server/StandInServer.java", "" + port).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { break; } catch (Exception e) { if (i > 300) throw e; Thread.sleep(100); }
		}
		base = "http://127.0.0.1:" + port;
		System.setProperty("book.api.url", base + "/v2/book/isbn/");
		System.setProperty("weibo.api.url", base);
	}

	/** The launcher activity as a device starts it, then what it starts after its 2300 ms. */
	@Before
	public void startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.miretia");
		splash = start(launch);
		idle(2300);
		main = (MainActivity) start(shadowOf(splash).getNextStartedActivity());
	}

	protected static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected String js() {
		return shadowOf(main.getWeb()).getLastLoadedUrl();
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A page call as the WebView makes it: on a bridge thread of its own, with a looper. */
	protected void bridge(Runnable call, Predicate<String> done) throws InterruptedException {
		new Thread(() -> {
			Looper.prepare();
			call.run();
		}).start();
		await(() -> done.test(js()));
	}

	/** A WebView that, as on current Android, refuses calls from any thread but the UI thread. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		@Override
		@Implementation
		protected void loadUrl(String url) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("WebView called off the UI thread: " + url);
			}
			super.loadUrl(url);
		}
	}

	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i > 500) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}

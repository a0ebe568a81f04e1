package com.miretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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

/** Starts the stand-in server once, then the app from its launcher activity up to MainActivity. */
@RunWith(RobolectricTestRunner.class)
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
		awaitJs(() -> new Thread(() -> {
			Looper.prepare();
			call.run();
		}).start(), done);
	}

	/** Runs action, then the UI thread until done holds for what the WebView loaded; no other thread may load it. */
	protected void awaitJs(Runnable action, Predicate<String> done) throws InterruptedException {
		String seen = js();
		action.run();
		for (int i = 0; ; i++) {
			Thread.sleep(20);
			assertEquals("WebView called off the UI thread", seen, js());
			shadowOf(Looper.getMainLooper()).idle();
			seen = js();
			if (done.test(seen)) return;
			if (i > 500) fail("timed out");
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

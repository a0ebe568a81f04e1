package com.miretia;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start under Robolectric (not part of the suite): mvn test -Dtest=Start */
public class Start extends AppTestBase {

	@Test
	public void run() {
		System.out.println("launcher: " + splash.getLocalClassName() + ", layout index_load, no-network toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("after 2300 ms: " + main.getLocalClassName() + " started, splash finished: " + splash.isFinishing());
		System.out.println("WebView loaded: " + js() + ", bridge androidObj: " + shadowOf(main.getWeb()).getJavascriptInterface("androidObj"));
		idle(2300);
		System.out.println("after 2300 ms: splash layer hidden: " + (main.linearLayout.getVisibility() == android.view.View.INVISIBLE) + ", loading shown: " + ShadowDialog.getLatestDialog().isShowing());
		System.out.println("page facts: version " + main.getVersion() + ", channel " + main.getChannel() + ", SDK " + main.getSDKVersion() + ", network " + main.connectInternet());
	}
}

// Stand-in for ShareSDK (cn.sharesdk), a sign-in/share service not served by any registry.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
		// nothing to set up: accounts live in the app's SharedPreferences
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}

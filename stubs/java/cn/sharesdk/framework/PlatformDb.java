// Stand-in for ShareSDK (cn.sharesdk), a sign-in/share service not served by any registry.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public String get(String key) {
		return prefs.getString(key, "");
	}
}

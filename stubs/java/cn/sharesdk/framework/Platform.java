// Stand-in for ShareSDK (cn.sharesdk), a sign-in/share service not served by any registry.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

// The account is kept per platform in the app's SharedPreferences.
public class Platform {
	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("ShareSDK_" + name, Context.MODE_PRIVATE);
	}

	public PlatformDb getDb() {
		return new PlatformDb(prefs());
	}

	// Signs a stand-in account in; the listener (often set after this call) hears of it on the main looper.
	public void showUser(String account) {
		final String nickname = name + "用户";
		prefs().edit().putString("nickname", nickname).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("nickname", nickname);
					listener.onComplete(Platform.this, 0, res);
				}
			}
		});
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		return !getDb().get("nickname").equals("");
	}

	public void removeAccount() {
		prefs().edit().clear().commit();
	}
}

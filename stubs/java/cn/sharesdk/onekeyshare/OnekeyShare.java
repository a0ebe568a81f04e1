// Stand-in for ShareSDK (cn.sharesdk), a sign-in/share service not served by any registry.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;

// Shows what would be shared, plainly, in a dialog titled with the platform.
public class OnekeyShare {
	private String text;
	private String imageUrl;
	private String platform;

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	// the stand-in always shows the dialog
	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle(platform)
				.setMessage(text + "\n" + imageUrl)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}

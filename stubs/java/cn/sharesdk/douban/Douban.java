// Stand-in for ShareSDK (cn.sharesdk), a sign-in/share service not served by any registry.
package cn.sharesdk.douban;

public class Douban {
	public static final String NAME = "Douban";
}

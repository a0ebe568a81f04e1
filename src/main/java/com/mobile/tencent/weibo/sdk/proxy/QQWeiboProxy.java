/*
 * Client for a weibo API over OAuth 2.0. getAuthoUrl builds the authorize address, and
 * parseAccessTokenAndOpenId reads a key=value&... string into token, expiry, openid and openkey.
 * The API calls then send the token and openid with every request. One shared instance holds this
 * state, so the token and openid must be parsed or set before getUserInfo, sendWeibo or
 * sendImageWeibo; until then those fields are still null.
 */
package com.mobile.tencent.weibo.sdk.proxy;

import android.net.Uri;

import com.obdato.util.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 腾讯微博 OAuth 2.0 授权及接口调用
public class QQWeiboProxy
{
	// 应用的App Key与回调地址（占位，发布时换成申请到的值）
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String REDIRECT_URI = "https://example.com/weibo/callback";
	private static final String CLIENT_IP = "127.0.0.1";

	/**
	 * Created lazily by getInstance; the method is synchronized so concurrent first calls create
	 * only one instance.
	 */
	private static QQWeiboProxy instance;

	private String accessToken;
	private String expireIn;
	private String openID;
	private String openKey;

	public static synchronized QQWeiboProxy getInstance()
	{
		if (instance == null)
		{
			instance = new QQWeiboProxy();
		}
		return instance;
	}

	// 接口地址，由系统属性 weibo.api.url 指定
	private static String apiUrl()
	{
		// Read on every call, so a change to the property applies to the next request; the public
		// host is the default when it is unset.
		return System.getProperty("weibo.api.url", "https://open.t.qq.com");
	}

	public String getAuthoUrl()
	{
		// response_type=token asks for the token directly, with no code exchange; only the
		// redirect URI is URL-encoded.
		return apiUrl() + "/cgi-bin/oauth2/authorize?client_id=" + APP_KEY
				+ "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI);
	}

	// 解析 access_token=..&expires_in=..&openid=..&openkey=..
	public boolean parseAccessTokenAndOpenId(String data)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : data.split("&"))
		{
			// Splits at the first '=', so "a=b=c" stores key a with value b=c. Pairs without '='
			// are skipped, and a repeated key keeps its last value.
			int index = pair.indexOf('=');
			if (index != -1)
			{
				values.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		// Every call overwrites all four fields, so a key missing from data resets a stored value
		// to null.
		accessToken = values.get("access_token");
		expireIn = values.get("expires_in");
		openID = values.get("openid");
		openKey = values.get("openkey");
		// Succeeds only when both the token and openid are non-empty; expires_in and openkey may
		// be absent.
		return accessToken != null && !accessToken.equals("") && openID != null && !openID.equals("");
	}

	public String getUserInfo()
	{
		try
		{
			return HttpUtils.get(apiUrl() + "/api/user/info", authParams());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// An IO failure yields an empty string here, whereas post below yields null.
			return "";
		}
	}

	public String sendWeibo(String content)
	{
		// authParams builds a fresh list on each call, so the extra content pair never reaches
		// other requests.
		List<NameValuePair> params = authParams();
		params.add(new BasicNameValuePair("content", content));
		return post("/api/t/add", params);
	}

	public String sendImageWeibo(String content, String imageUrl)
	{
		List<NameValuePair> params = authParams();
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("pic_url", imageUrl));
		return post("/api/t/add_pic_url", params);
	}

	private String post(String path, List<NameValuePair> params)
	{
		try
		{
			return HttpUtils.post(apiUrl() + path, params);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	// 每个接口都要带的授权参数
	private List<NameValuePair> authParams()
	{
		// These pairs go with every call. CLIENT_IP is a fixed constant, not the device's own
		// address.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("format", "json"));
		params.add(new BasicNameValuePair("oauth_consumer_key", APP_KEY));
		params.add(new BasicNameValuePair("access_token", accessToken));
		params.add(new BasicNameValuePair("openid", openID));
		params.add(new BasicNameValuePair("clientip", CLIENT_IP));
		params.add(new BasicNameValuePair("oauth_version", "2.a"));
		params.add(new BasicNameValuePair("scope", "all"));
		return params;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getExpireIn()
	{
		return expireIn;
	}

	public String getOpenID()
	{
		return openID;
	}

	public String getOpenKey()
	{
		return openKey;
	}

	public void setAccesToakenString(String accessToken)
	{
		this.accessToken = accessToken;
	}

	public void setOpenid(String openID)
	{
		this.openID = openID;
	}

	public void setOpenKey(String openKey)
	{
		this.openKey = openKey;
	}
}

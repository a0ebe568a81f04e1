/*
 * Stores OAuth values as strings in one private SharedPreferences file, using one fixed key per
 * value. Each put method opens the file, writes its single key and commits at once, returning
 * whether the write succeeded. Each get returns "" when its key was never written. The clear
 * methods wipe the whole file.
 */
package com.mobile.tencent.weibo.datastore;

import android.content.Context;
import android.content.SharedPreferences;

// 共享存储类

public class AuthoSharePreference
{
	/**
	 * Name of the preferences file; renaming it or any key below makes values already saved under
	 * the old name unreadable.
	 */
	private static final String SHAREPREFERENCE_NAME = "AuthoSharePreference";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES = "expires_in";
	/**
	 * Written and read only through putUid and getUid; the activity's success path does not set
	 * it.
	 */
	private static final String KEY_UID = "uid";
	private static final String KEY_OPENID = "open_id";
	private static final String KEY_OPENKEY = "open_key";

	/**
	 * 保存AccessToken
	 * 
	 * @param context
	 * @param token
	 * @return
	 */
	public static boolean putToken(Context context, String token)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_TOKEN, token);
		// commit writes synchronously, and its success flag becomes the method's return value.
		return editor.commit();
	}

	/**
	 * 获取AccessToken
	 * 
	 * @param context
	 * @return
	 */
	public static String getToken(Context context)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// The default of "" means a key that was never stored cannot be told apart from one stored
		// as "".
		return shared.getString(KEY_TOKEN, "");
	}

	/**
	 * 保存Expires
	 * 
	 * @param context
	 * @param expires
	 * @return
	 */
	public static boolean putExpires(Context context, String expires)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_EXPIRES, expires);
		return editor.commit();
	}

	/**
	 * 获取Expires
	 * 
	 * @param context
	 * @return
	 */
	public static String getExpires(Context context)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getString(KEY_EXPIRES, "");

	}

	/**
	 * 保存UID
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean putUid(Context context, String uid)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_UID, uid);
		return editor.commit();
	}

	/**
	 * 获取UID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUid(Context context)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getString(KEY_UID, "");

	}

	/**
	 * 保存OpenID
	 * 
	 * @param context
	 * @param openID
	 * @return
	 */
	public static boolean putOpenID(Context context, String openID)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_OPENID, openID);
		return editor.commit();
	}

	/**
	 * 获取OpenID
	 * 
	 * @param context
	 * @return
	 */
	public static String getOpenID(Context context)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getString(KEY_OPENID, "");
	}

	/**
	 * 保存OpenKey
	 * 
	 * @param context
	 * @param openKey
	 * @return
	 */
	public static boolean putOpenKey(Context context, String openKey)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(KEY_OPENKEY, openKey);
		return editor.commit();
	}

	/**
	 * 获取OpenKey
	 * 
	 * @param context
	 * @return
	 */
	public static String getOpenKey(Context context)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return shared.getString(KEY_OPENKEY, "");
	}

	/**
	 * 清空SharedPreference中所有值（key未使用）
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean clear(Context context, String key)
	{
		SharedPreferences shared = context.getSharedPreferences(
				SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Clearing the editor removes every key in the file, not only one.
		return shared.edit().clear().commit();
	}

	/**
	 * 删除SharedPreference中所有值
	 * 
	 * @param context
	 */
	public static void clearAll(Context context)
	{
		// Each of these calls wipes the whole file, so after the first one the later calls find it
		// already empty.
		clear(context, KEY_TOKEN);
		clear(context, KEY_EXPIRES);
		clear(context, KEY_OPENID);
		clear(context, KEY_OPENKEY);
		clear(context, KEY_UID);
	}

}

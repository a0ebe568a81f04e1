/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.mobile.tencent.weibo.util;

import android.util.Log;

public class CommonLog
{
	private static final String TAG = "TencentWeibo";

	public void e(String msg)
	{
		Log.e(TAG, msg);
	}
}

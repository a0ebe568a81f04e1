/*
 * Returns a new CommonLog on every call; no instance is cached.
 */
package com.mobile.tencent.weibo.util;

public class LogFactory
{
	public static CommonLog createLog()
	{
		return new CommonLog();
	}
}

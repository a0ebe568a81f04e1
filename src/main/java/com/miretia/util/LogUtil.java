/*
 * Thin wrappers over android.util.Log that put one fixed tag on every message and drop all output
 * when the constant switch is false.
 */
package com.miretia.util;

import android.util.Log;

/**
 * 与log有关的工具类
 *
 */
public class LogUtil {
	
	
	/**
	 * This is a compile-time constant, so setting it to false turns every method into a no-op.
	 */
	private static final boolean IS_DISPLAY_LOG = true;
	
	/**
	 * All messages share this tag, so one logcat filter catches them.
	 */
	private static final String TAG = "OBDATO_MBLOG";

	public static void info(String msg){
		if(IS_DISPLAY_LOG){
			Log.i(TAG, msg);
		}
	}

	public static void info(String msg, Throwable throwable){
		if(IS_DISPLAY_LOG){
			Log.i(TAG,msg, throwable);
		}
	}
	
	public static void debug(String msg){
		if(IS_DISPLAY_LOG){
			Log.d(TAG,msg);
		}
	}

	public static void debug(String msg, Throwable throwable){
		if(IS_DISPLAY_LOG){
			Log.d(TAG,msg, throwable);
		}
	}
	
	public static void verbose(String msg){
		if(IS_DISPLAY_LOG){
			Log.v(TAG,msg);
		}
	}

	public static void verbose(String msg, Throwable throwable){
		if(IS_DISPLAY_LOG){
			Log.v(TAG,msg, throwable);
		}
	}
	
	public static void warn(String msg){
		if(IS_DISPLAY_LOG){
			Log.w(TAG,msg);
		}
	}

	public static void warn(String msg, Throwable throwable){
		if(IS_DISPLAY_LOG){
			Log.w(TAG,msg, throwable);
		}
	}
	
	public static void error(String msg){
		if(IS_DISPLAY_LOG){
			Log.e(TAG,msg);
		}
	}

	public static void error(String msg, Throwable throwable){
		if(IS_DISPLAY_LOG){
			Log.e(TAG,msg, throwable);
		}
	}

}

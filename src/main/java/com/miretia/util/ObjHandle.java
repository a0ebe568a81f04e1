/*
 * Holds the one MainActivity that the utility classes reach statically.
 */
package com.miretia.util;

import com.miretia.activity.MainActivity;

public class ObjHandle {

	public static MainActivity mainActivity = null;
	
}

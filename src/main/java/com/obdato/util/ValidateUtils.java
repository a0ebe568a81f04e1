/*
 * Null-or-empty checks for strings, collections and arrays. A null argument always counts as
 * empty, while a whitespace-only string does not.
 */
package com.obdato.util;

import java.util.Collection;

/**
 * 空值校验工具
 *
 */
public class ValidateUtils {

	public static boolean isEmpty(String str){
		return str == null || str.length() == 0;
	}
	
	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}
	
	public static boolean isEmpty(Collection<?> collection){
		return collection == null || collection.isEmpty();
	}
	
	public static boolean isEmpty(Object[] array){
		return array == null || array.length == 0;
	}
	
}

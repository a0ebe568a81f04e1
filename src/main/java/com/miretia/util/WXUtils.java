/*
 * Empty class with no members or behavior.
 */
package com.miretia.util;

public class WXUtils {

}

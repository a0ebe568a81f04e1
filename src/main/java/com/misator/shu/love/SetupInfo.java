/*
 * Plain mutable holder of an id, row and column spacing, and font size.
 */
package com.misator.shu.love;

public class SetupInfo {
	public int id;
	public int rowspace;
	public int columnspace;
	public int fontsize;
}

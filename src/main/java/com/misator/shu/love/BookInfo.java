/*
 * Plain mutable holder of a book's name, ISBN, bookmark and id.
 */
package com.misator.shu.love;

public class BookInfo {
	public String bookname;
	public String bookisbn;
	public int bookmark;
	public int id;
}

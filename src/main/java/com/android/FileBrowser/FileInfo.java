/*
 * Plain holder of an entry's name and directory flag, ordered by FileComparator.
 */
package com.android.FileBrowser;

public class FileInfo
{
	public boolean IsDirectory;
	public String Name;
}

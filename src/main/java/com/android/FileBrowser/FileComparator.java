/*
 * Orders FileInfo entries so that directories come before plain files, and entries of the same
 * kind sort by case-sensitive String comparison of their names.
 */
package com.android.FileBrowser;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo>
{
	public FileComparator()
	{
	}

	@Override
	public int compare(FileInfo file1, FileInfo file2) {
		final int HIGHER = 1000;
		final int LOWER = -1000;
		int compareValue = HIGHER;

		// Mixed kinds return ±1000 without looking at names, so directory "z" still sorts before
		// file "a".
		if(file1.IsDirectory && !file2.IsDirectory)
			return LOWER;
		else if(!file1.IsDirectory && file2.IsDirectory)
			return HIGHER;
		
		if(file1.IsDirectory && file2.IsDirectory)
		{
			compareValue = file1.Name.compareTo(file2.Name);
		}
		else
		{
			compareValue = file1.Name.compareTo(file2.Name);
		}
		
		return compareValue;
	}
}

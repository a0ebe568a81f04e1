/*
 * Checks that FileComparator puts directories before files and orders each group by name: the
 * input b, /z, a, /B must sort to /B /z a b.
 */
package com.android.FileBrowser;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FileComparatorTest {

	@Test
	public void directoriesFirstThenByName() {
		List<FileInfo> files = new ArrayList<>();
		for (String n : new String[] {"b", "/z", "a", "/B"}) {
			FileInfo f = new FileInfo();
			f.IsDirectory = n.startsWith("/");
			f.Name = n;
			files.add(f);
		}
		files.sort(new FileComparator());
		StringBuilder order = new StringBuilder();
		for (FileInfo f : files) {
			order.append(f.Name).append(' ');
		}
		assertEquals("/B /z a b ", order.toString());
	}
}

package com.obdato.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MurmurHashTest {

	@Test
	public void knownValueAndEmpty() {
		// MurmurHash64A of "hello world" with seed 305441741, computed once by a separate implementation
		assertEquals(-7467008419718616472L, MurmurHash.hash("hello world"));
		assertEquals(0, MurmurHash.hash((String) null));
		assertEquals(0, MurmurHash.hash(""));
	}
}

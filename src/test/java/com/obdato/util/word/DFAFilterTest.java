package com.obdato.util.word;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class DFAFilterTest {

	@Test
	public void searchAndReplaceWithOverlappingKeywords() {
		assertEquals(new HashSet<>(Arrays.asList("垃圾", "笨蛋", "bad", "badword")),
				DFAFilter.search("垃圾 babadword 笨蛋x 笨"));
		assertTrue(DFAFilter.search("good words").isEmpty());
		assertEquals("ba******* ** ***", DFAFilter.replace("babadword 垃圾 bad"));
	}
}

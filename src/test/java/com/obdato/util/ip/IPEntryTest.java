package com.obdato.util.ip;

import static org.junit.Assert.*;

import org.junit.Test;

public class IPEntryTest {

	@Test
	public void toStringShowsAreaCountryRange() {
		IPEntry e = new IPEntry();
		e.beginIp = "1.0.0.0";
		e.endIp = "1.0.0.255";
		e.country = "中国";
		e.area = "电信";
		assertEquals("电信  中国  IP范围:1.0.0.0-1.0.0.255", e.toString());
	}
}

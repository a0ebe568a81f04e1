package com.obdato.mybatis.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class MemcachedCacheTest {

	@Test
	public void putGetRemoveClear() throws Exception {
		MemcachedCache m = new MemcachedCache("ns"), other = new MemcachedCache("other");
		other.putObject("kept", 7);
		m.putObject("q1", 1);
		m.putObject("q2", "two");
		assertEquals(1, m.getObject("q1"));
		assertNull(m.getObject("q3"));
		assertEquals(3, m.getSize());
		assertEquals(true, m.removeObject("q1"));
		assertNull(new MemcachedCache("ns").getObject("q1"));
		assertEquals(2, m.getSize());
		m.clear();
		assertEquals(0, m.getSize());
		Thread.sleep(100); // clear sends deletes without reply, maybe on another pooled connection
		assertNull(m.getObject("q2"));
		assertEquals(7, m.getObject("kept"));
	}

	@Test
	public void concurrentQueriesWhileClearing() throws Exception {
		MemcachedCache m = new MemcachedCache("busy");
		Thread[] queries = new Thread[4];
		for (int t = 0; t < queries.length; t++) {
			int from = t * 200;
			queries[t] = new Thread(() -> {
				for (int i = from; i < from + 200; i++) {
					m.getObject("k" + i);
				}
			});
			queries[t].start();
		}
		while (queries[0].isAlive() || queries[3].isAlive()) {
			m.clear();
		}
		for (Thread t : queries) {
			t.join();
		}
		m.clear();
		assertEquals(0, m.getSize());
	}
}

package com.obdato.cache.memcached;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class XMemcachedImplTest {

	@Test
	public void cacheCallsAndLocalCache() throws Exception {
		XMemcachedImpl c = new XMemcachedImpl();
		c.flushAll();
		assertTrue(c.set("xm1", "a"));
		XMemcachedImpl.CLIENT.set("xm1", 0, "z");
		assertEquals("a", c.get("xm1"));
		long cas = XMemcachedImpl.CLIENT.gets("xm1").getCas();
		assertFalse(c.cas("xm1", "b", cas + 1));
		assertEquals("z", c.get("xm1"));
		assertTrue(c.cas("xm1", "d", cas));
		assertEquals("d", c.get("xm1"));
		XMemcachedImpl.CLIENT.set("xm1", 0, "y");
		assertEquals("d", c.get("xm1"));
		Thread.sleep(150);
		assertEquals("y", c.get("xm1"));
		assertFalse(c.add("xm1", "e"));
		assertTrue(c.replace("xm1", "f"));
		assertFalse(c.replace("xm2", "g"));
		assertTrue(c.add("xm2", "h"));
		assertEquals(Map.of("xm1", "f", "xm2", "h"), c.get(Arrays.asList("xm1", "xm2")));
		assertTrue(c.delete("xm1"));
		assertNull(c.get("xm1"));
		assertTrue(c.flushAll());
		assertNull(XMemcachedImpl.CLIENT.get("xm2"));
		assertNull(c.get("xm2"));
	}

	@Test
	public void withoutConfigFileTheCallsFailQuietly() throws Exception {
		URL classes = XMemcachedImpl.class.getProtectionDomain().getCodeSource().getLocation();
		// loads this library's classes afresh, without memcached.properties on the class path
		ClassLoader noConfig = new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
			@Override
			public URL getResource(String name) {
				return name.equals("memcached.properties") ? null : super.getResource(name);
			}

			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.obdato.")) {
					return super.loadClass(name, resolve);
				}
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		Class<?> impl = noConfig.loadClass(XMemcachedImpl.class.getName());
		Object c = impl.getConstructor().newInstance();
		assertNull(impl.getMethod("get", String.class).invoke(c, "xm1"));
		assertEquals(false, impl.getMethod("set", String.class, Object.class).invoke(c, "xm1", "a"));
	}
}

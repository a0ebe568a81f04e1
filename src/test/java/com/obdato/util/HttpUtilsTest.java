package com.obdato.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpUtilsTest {

	@Test(timeout = 30000)
	public void getPostJsonGzipAndErrors() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			String p = x.getRequestURI().getPath();
			byte[] b = (x.getRequestMethod() + " " + x.getRequestURI().getRawQuery() + " "
					+ x.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(x.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			if (p.equals("/gz")) {
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				try (GZIPOutputStream g = new GZIPOutputStream(o)) {
					g.write(b);
				}
				b = o.toByteArray();
				x.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			x.sendResponseHeaders(p.equals("/missing") ? 404 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		String u = "http://127.0.0.1:" + s.getAddress().getPort();
		try {
			assertEquals("GET a=1&q=%E4%B8%AD+%E6%96%87 null ", HttpUtils.get(u + "/e?a=1",
					Arrays.asList(new BasicNameValuePair("q", "中 文"), new BasicNameValuePair("", "x"))));
			assertEquals("POST null application/x-www-form-urlencoded; charset=UTF-8 n=%E5%90%8D",
					HttpUtils.post(u + "/e", Arrays.asList(new BasicNameValuePair("n", "名"))));
			assertEquals("POST null application/json {\"t\":\"书\"}", HttpUtils.postJson(u + "/e", "{\"t\":\"书\"}"));
			assertEquals("GET null null ", HttpUtils.get(u + "/gz"));
			// more errors than the client's two connections per host: each must free its connection
			for (int i = 0; i < 3; i++) {
				assertNull(HttpUtils.get(u + "/missing"));
			}
			assertEquals("GET null null ", HttpUtils.get(u + "/e"));
		} finally {
			s.stop(0);
		}
	}
}

/*
 * Sends form and multipart requests through one shared client and turns a 200 reply's JSON object
 * into a Map. Other statuses throw HttpResponseException, and a body that is not a JSON object
 * throws ParseException. post relies on HttpUtils handing back null for a non-200 reply;
 * uploadFile reads the status itself and maps it to the same null, so both end in toMap.
 * downLoadFile instead reports its outcome as an int and never throws.
 */
package com.miretia.util;

import com.miretia.exception.HttpResponseException;
import com.obdato.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务端接口的工具类,应答为JSON
 */
public class HttpUtil {

	/**
	 * Built once when the class loads and shared by every request in this class.
	 */
	private static final HttpClient client = HttpUtils.createHttpClient("UTF-8");

	/**
	 * 表单POST
	 */
	public static Map<String, Object> post(String url, Map<String, String> map)
			throws ParseException, IOException, HttpResponseException {
		// Map entries become form pairs in the map's own iteration order.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// 非200时HttpUtils返回null
		return toMap(HttpUtils.post(client, url, params));
	}

	/**
	 * multipart POST,文本参数与文件(files可为null)
	 */
	public static Map<String, Object> uploadFile(String url, Map<String, String> map, Map<String, File> files)
			throws ParseException, IOException, HttpResponseException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Text parts are labelled UTF-8 so that non-ASCII values arrive as UTF-8 text.
		ContentType text = ContentType.create("text/plain", Consts.UTF_8);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.addTextBody(entry.getKey(), entry.getValue(), text);
		}
		if (files != null) {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				builder.addBinaryBody(entry.getKey(), entry.getValue());
			}
		}
		HttpPost request = new HttpPost(url);
		request.setEntity(builder.build());
		HttpResponse response = client.execute(request);
		// The body is read before the status is checked, so the entity is consumed on both
		// outcomes.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		return toMap(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null);
	}

	/**
	 * A null body means a non-200 reply. Otherwise the body must be a single JSON object, and a
	 * JSONException is rethrown as the unchecked org.apache.http ParseException.
	 */
	private static Map<String, Object> toMap(String body) throws HttpResponseException {
		if (body == null) {
			throw new HttpResponseException("HTTP status is not 200");
		}
		try {
			return JSONHelper.jsonToMap(new JSONObject(body));
		} catch (JSONException e) {
			throw new ParseException(e.getMessage());
		}
	}

	/**
	 * 下载文件到dir/name
	 * @return 1 文件已存在, 0 下载成功, -1 失败
	 */
	public static int downLoadFile(String url, String dir, String name) {
		File file = new File(dir, name);
		// An existing file counts as done without sending a request or checking its contents.
		if (file.exists()) {
			return 1;
		}
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// The unused entity is consumed so the shared client's connection is released
				// before returning.
				EntityUtils.consume(response.getEntity());
				return -1;
			}
			// Directories are created only after a 200 reply.
			new File(dir).mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				response.getEntity().writeTo(out);
			} finally {
				// finally closes the stream even when writeTo fails; the exception then reaches
				// the catch below, which deletes the file.
				out.close();
			}
			return 0;
		} catch (Exception e) {
			// 不留下载了一半的文件
			file.delete();
			return -1;
		}
	}
}

package com.obdato.util;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpUtils {

	private static final Logger logger = Logger.getLogger(HttpUtils.class);
	
	/**
	 * Shared by every overload that gets a null client. The thread-safe connection manager lets
	 * threads share this instance.
	 */
	private static final HttpClient DEFAULT_CLIENT = createHttpClient("UTF-8");
	
	/**
	 * Create a HttpClient
	 * 
	 * @param encoding	encoding
	 * @return			the instance of HttpClient
	 */
	public static HttpClient createHttpClient(String encoding){
		// Null or empty encoding falls back to UTF-8.
		if(encoding == null || encoding.isEmpty()){
			encoding = "UTF-8";
		}
		HttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		HttpParams params = httpClient.getParams();
		// Both timeouts are in milliseconds: 40000 ms is 40 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 40000);//设置连接超时
		HttpConnectionParams.setSoTimeout(params, 40000);		 //设置请求超时
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, true);			 //设置重定向
		//设置协议版本及用户代理
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, "Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.2.15) Gecko/20110303 Ubuntu/10.10 (maverick) Firefox/3.6.15");
		HttpProtocolParams.setHttpElementCharset(params, encoding);//Header编码
		HttpProtocolParams.setContentCharset(params, encoding);	//body编码,对发送的参数有效
		//不使用 Expect: 100-continue
		HttpProtocolParams.setUseExpectContinue(params, false);
		//cookie策略: 浏览器兼容模式
		params.setParameter("http.protocol.cookie-policy", "compatibility");
		return httpClient;
	}
	
	/**
	 * Add gzip support to make the transferred data smaller
	 * 
	 * @param request	HttpUriRequest, HttpGet or HttpPost
	 */
	public static void supportGzip(HttpUriRequest request){
		// The request only offers gzip. processResponse decompresses only when the server actually
		// answers with gzip.
		request.addHeader("Accept-Encoding", "gzip");
	}
	
	/**
	 * Check if the HttpResponse has Content-Encoding field(maybe gzip is supported)
	 * 
	 * @param response	HttpResponse
	 * @return			true if gzip is supported, false otherwise
	 */
	public static boolean isSupportGzip(HttpResponse response){
		Header contentEncoding = response.getFirstHeader("Content-Encoding");
		return contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip");
	}
	
	/**
	 * Send a http get request
	 * 
	 * @param url			the url of the request
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String get(String url) throws ParseException, ClientProtocolException, IOException {
		return get(null, url);
	}
	
	/**
	 * Send a http get request with some parameters
	 * 
	 * @param url			url of the http request
	 * @param params		parameters
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String get(String url, List<NameValuePair> params) throws ParseException, ClientProtocolException, IOException {
		return get(null, url, params);
	}
	
	/**
	 * Send a http get request with a given HttpClient instance. 
	 * 
	 * @param client		HttpClient instance
	 * @param url			url of the http request
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String get(HttpClient client, String url) throws ParseException, ClientProtocolException, IOException {
		return get(client, url, null);
	}

	/**
	 * Send a http get request with a given HttpClient instance.
	 * 
	 * @param client		HttpClient instance
	 * @param url			url of the http request
	 * @param params		parameters
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String get(HttpClient client, String url, List<NameValuePair> params) throws ParseException, ClientProtocolException, IOException {
		if(client == null){
			client = DEFAULT_CLIENT;
		}
		// The charset set on the client is used both to encode the query string and to decode the
		// response.
		String encoding = HttpProtocolParams.getContentCharset(client.getParams());
		if(encoding == null || encoding.isEmpty()){
			encoding = "UTF-8";
		}
		HttpGet request;
		if(params!=null && !params.isEmpty()){
			// Parameters with an empty name are dropped; the caller's list is left unchanged.
			List<NameValuePair> parameters = new LinkedList<NameValuePair>();
			for(NameValuePair param : params){
				if(!ValidateUtils.isEmpty(param.getName())){
					parameters.add(param);
				}
			}
			String requestUrl;
			if(url.indexOf("?") == -1){
				requestUrl = url + "?" + URLEncodedUtils.format(parameters, encoding);
			} else {
				requestUrl = url + "&" + URLEncodedUtils.format(parameters, encoding);
			}
			request = new HttpGet(requestUrl);
		} else {
			request = new HttpGet(url);
		}
		supportGzip(request);
		return processResponse(client.execute(request), encoding);
	}
	
	/**
	 * Send a http post request
	 * 
	 * @param url			url of the http request
	 * @param params		parameters
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String post(String url, List<NameValuePair> params) throws ParseException, ClientProtocolException, IOException {
		return post(null, url, params);
	}
	
	/**
	 * Send a http post request with a given HttpClient instance.
	 * 
	 * @param client		HttpClient instance
	 * @param url			url of the http request
	 * @param params		parameters
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String post(HttpClient client, String url, List<NameValuePair> params) throws ParseException, ClientProtocolException, IOException {
		if(client == null){
			client = DEFAULT_CLIENT;
		}
		String encoding = HttpProtocolParams.getContentCharset(client.getParams());
		if(encoding == null || encoding.isEmpty()){
			encoding = "UTF-8";
		}
		HttpPost request = new HttpPost(url);
		// With no parameters, the POST is sent with no body.
		if(params!=null && params.size()>0){
			List<NameValuePair> parameters = new LinkedList<NameValuePair>();
			for(NameValuePair param : params){
				if(!ValidateUtils.isEmpty(param.getName())){
					parameters.add(param);
				}
			}
			// The form body is encoded with the client's charset, UTF-8 by default.
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(parameters, encoding);
			request.setEntity(form);
		}
		supportGzip(request);
		return processResponse(client.execute(request), encoding);
	}
	
	/**
	 * Send a http post request in json format.
	 * 
	 * @param url			url of the http request
	 * @param json			json string encoded as the specified charset
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String postJson(String url, String json) throws ParseException, ClientProtocolException, IOException {
		return postJson(null, url, json);
	}

	/**
	 * Send a http post request in json format with a given HttpClient instance.
	 * 
	 * @param client		HttpClient instance
	 * @param url			url of the http request
	 * @param json			json string encoded as the specified charset
	 * @return				server response
	 * @throws ParseException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String postJson(HttpClient client, String url, String json) throws ParseException, ClientProtocolException, IOException {
		if(client == null){
			client = DEFAULT_CLIENT;
		}
		String encoding = HttpProtocolParams.getContentCharset(client.getParams());
		if(encoding == null || encoding.isEmpty()){
			encoding = "UTF-8";
		}
		HttpPost request = new HttpPost(url);
		request.addHeader("Content-Type", "application/json");
		// A null or empty json string sends the POST with no body, but the JSON Content-Type
		// header is still set.
		if(ValidateUtils.isNotEmpty(json)){
			HttpEntity entity = new StringEntity(json, encoding);
			request.setEntity(entity);
		}
		supportGzip(request);
		return processResponse(client.execute(request), encoding);
	}
	
	/**
	 * Returns the body only for status 200. Any other status is logged and returns null, including
	 * other 2xx codes and redirects not followed.
	 */
	private static String processResponse(HttpResponse response, String encoding) throws ParseException, IOException {
		int statusCode = response.getStatusLine().getStatusCode();
		String result = null;
		if(HttpStatus.SC_OK == statusCode){
			HttpEntity entity = response.getEntity();
			// Decompression is decided by the response's Content-Encoding header, not by what the
			// request offered.
			if(isSupportGzip(response)){
				entity = new GzipDecompressingEntity(entity);
			}
			result = EntityUtils.toString(entity, encoding);
			EntityUtils.consume(entity);
		} else {
			logger.error("HTTP ERROR, Status is " + statusCode);
			EntityUtils.consume(response.getEntity());
		}
		return result;
	}
	
}

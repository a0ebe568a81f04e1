/*
 * Looks up a book by ISBN on a remote HTTP service, posts the raw JSON reply with a user id to a
 * second endpoint through HttpUtil.post, and passes the ISBN that endpoint returns to the main
 * activity's web page through a JavaScript call. When the lookup fails, the page gets a user-audit
 * call instead. A loading dialog covers the request. Static state is shared with a thread started
 * at the end: it waits 13 seconds and, if the showLog flag is still set, closes the reader and
 * reports user audit itself.
 */
package com.miretia.util;

import com.miretia.R;
import com.misator.shu.love.BookInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 从服务端获取书信息的工具类
 *
 */
public class BookParseUtil {

	/**
	 * The ISBN and "?alt=json" are appended to this base, which the "book.api.url" system property
	 * can replace.
	 */
	private static final String URL = System.getProperty("book.api.url", "https://api.douban.com/v2/book/isbn/");

	private static LoadingDialog dialog = null;
	
	/**
	 * The reader fields are static so that the timer thread can close them.
	 */
	private static InputStreamReader reader = null;
	private static BufferedReader in = null;

	/**
	 * Stays true while no result has reached the page; each reporting path clears it, and the
	 * timer thread acts only while it is still true.
	 */
	private static boolean showLog = true;

	/**
	 * Always returns null. The outcome reaches the page only through the loadJs calls.
	 */
	public static BookInfo getResultByIsbn(final String isbn, final String uid, final String jsonUrl)
			throws ClientProtocolException, IOException, IllegalStateException,
			XmlPullParserException {

		try{

			// Reset on every call so the timer thread started by this call can act.
			showLog = true;
			
			dialog = new LoadingDialog(ObjHandle.mainActivity, R.style.selectorDialog, "正在加载中...");
			dialog.setCancelable(false);
			dialog.show();
			
			HttpURLConnection conn = null;

			 try {
			 URL url = new URL(BookParseUtil.URL + isbn + "?alt=json");
			 conn = (HttpURLConnection) url.openConnection();
			
			 // 设置超时时间
			 conn.setConnectTimeout(3000);
			 // The 3000 ms connect timeout plus the 10000 ms read timeout add up to the 13000 ms
			 // the timer thread waits.
			 conn.setReadTimeout(10000);
			
			 // 设置为Get请求
			 conn.setRequestMethod("GET");
			 conn.setRequestProperty("Accept-Encoding", "gzip");
			 if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				 
				InputStream gzis = conn.getInputStream();
				// Gzip is requested, but the body is unwrapped only when the server declares that
				// encoding.
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					gzis = new GZIPInputStream(gzis);
				}
				reader = new InputStreamReader(gzis);
				in = new BufferedReader(reader);
				 
	            // Lines are joined without separators, which keeps JSON intact.
	            String line, result = "";
	            while ((line = in.readLine()) != null) {
	            	result += line;
	            }
				
				if(showLog){
					// Cleared before the post so the timer thread does not also report user audit.
					showLog = false;
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", uid);
					map.put("msg", result);
					Map<String, Object> mapPost = HttpUtil.post(jsonUrl, map);
					String isbnStr = (String) mapPost.get("isbn13");
					// An empty isbn13 falls back to isbn10. If the key is missing, the
					// NullPointerException is handled by the generic catch, which calls user
					// audit.
					if(mapPost.get("isbn13").equals("")){
						isbnStr = (String) mapPost.get("isbn10");
					}
					
					// jsString keeps the value inside the single-quoted JavaScript literal.
					ObjHandle.mainActivity.loadJs("javascript:showBookDetailInfo('" + jsString(isbnStr) + "');");
				}

			} else {
			
				if(dialog != null){
					dialog.dismiss();
				}
				showLog = false;
				ObjHandle.mainActivity.loadJs("javascript:showBookUserAudit('" + jsString(isbn) + "');");
			}
			
			}catch(MalformedURLException e){
	 			 e.printStackTrace();
			}catch(IOException e){				
				// Timeouts and connection errors arrive here.
				showLog = false;
				ObjHandle.mainActivity.loadJs("javascript:showBookUserAudit('" + jsString(isbn) + "');");
			}catch(Exception ex) {
			 	 ex.printStackTrace();
				ObjHandle.mainActivity.loadJs("javascript:showBookUserAudit('" + jsString(isbn) + "');");
			}finally {
				try {
					// The dialog is dismissed before the closes, because the readers may be null
					// or left over from an earlier call, and closing them may throw.
					if(dialog != null){
						dialog.dismiss();
					}
					in.close();
					reader.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// 超时后若仍未得到结果则关闭读取并转入用户审核
		new Thread(new Runnable()
		{  
		    public void run()  
		    {  
		    	try{
					Thread.sleep(13000);
					
					if(showLog){
						
						in.close();
						reader.close();
						
						if(dialog != null){
							dialog.dismiss();
						}
						
						showLog = false;
						ObjHandle.mainActivity.loadJs("javascript:showBookUserAudit('" + jsString(isbn) + "');");
					}
					
				}catch(Exception ex) {
		 	        ex.printStackTrace();
				}
		    }
		}).start(); 
		
		return null;
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

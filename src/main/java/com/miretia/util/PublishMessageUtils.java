/*
 * Posts a message to url on a background thread, with one optional picture, and passes the
 * server's result to the main activity's page through publishInvitation(result, type). The loading
 * indicator is shown first. The activity's imagesPath decides whether a file is attached and is
 * cleared once the file is picked up.
 */
package com.miretia.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PublishMessageUtils {
	
	@SuppressLint("NewApi")
	public static void publish(final String type, final String url, final Map<String, String> map){
		
		ObjHandle.mainActivity.showLoading();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {

					// An empty path means no picture, so the upload gets no file map.
					if (ObjHandle.mainActivity.imagesPath.equals("")) {
						// 无图片，直接调用发布帖子服务
						Map<String, Object> mapPost = HttpUtil.uploadFile(url, map, null);
						ObjHandle.mainActivity.loadJs("javascript:publishInvitation(" + mapPost.get("result").toString() + ", "+type+");");
					} else {
						
						Map<String, File> files = new HashMap<String, File>();
						String filePath = FileUtils.queryFileAbsolutePath(ObjHandle.mainActivity,
								ObjHandle.mainActivity.imagesPath);
						File headPortraitFile = new File(filePath);
						// Cleared before the upload so that a later publish does not send the same
						// picture again.
						ObjHandle.mainActivity.imagesPath = "";

						files.put("picture", headPortraitFile);

						Map<String, Object> mapPost = HttpUtil.uploadFile(url, map, files);
						
						//删除本地图片文件
						FileUtils.deleteFile(headPortraitFile);
						ObjHandle.mainActivity.loadJs("javascript:publishInvitation(" + mapPost.get("result").toString() + ", "+type+");");

					}
				} catch (Exception e) {
					e.printStackTrace();
					ObjHandle.mainActivity.hideLoading();
					// Any failure is reported to the page as result 0. The loading indicator is
					// hidden only on this path.
					ObjHandle.mainActivity.loadJs("javascript:publishInvitation(0, "+type+");");
				}
			}
		}).start();

	}
}

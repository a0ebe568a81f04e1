package com.miretia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

	/**
	 * content://的URI查出文件的绝对路径,其它路径原样返回
	 */
	public static String queryFileAbsolutePath(Context context, String path) {
		if (path.startsWith("content://")) {
			Cursor cursor = context.getContentResolver().query(Uri.parse(path),
					new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			// A null cursor or a query with no row leaves the URI string unchanged as the result.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			// Children are deleted first because a directory can only be removed once it is empty.
			for (File child : file.listFiles()) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * SD卡根目录,以"/"结尾
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}
}

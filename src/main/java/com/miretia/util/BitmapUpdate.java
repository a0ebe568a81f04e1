/*
 * Reads an image scaled down by a power-of-two sample size so that it fits 480x800.
 */
package com.miretia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUpdate {

	/**
	 * 按比例缩小读取图片,用于预览(不超过480x800)
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int be = 1;
		// A 1000x1600 file needs be=4, giving 250x400; be=2 would still leave it 500 wide.
		while (options.outWidth / be > 480 || options.outHeight / be > 800) {
			be *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, options);
	}
}

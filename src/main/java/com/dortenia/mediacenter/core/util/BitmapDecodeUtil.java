package com.dortenia.mediacenter.core.util;

import android.graphics.BitmapFactory;

/**
 * Reads image sizes without decoding the pixels.
 */
public class BitmapDecodeUtil {

	/**
	 * The image's size as "WIDTHxHEIGHT", e.g. "1920x1080"; "" when the file is no image that can
	 * be read.
	 */
	public static String getImageResolution(String filePath) {
		if (filePath == null) {
			return "";
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return "";
		}
		return options.outWidth + "x" + options.outHeight;
	}
}

/*
 * Turns base64 image data held in a string into a decoded Bitmap.
 */
package cn.fennevel.bosike.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ToolFor9Ge {

	/**
	 * 把服务器返回的 base64 图片数据转为 Bitmap
	 */
	public static Bitmap getBitmapFromBase64(String data) {
		// Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
		// returns null when the bytes are not a decodable image.
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}

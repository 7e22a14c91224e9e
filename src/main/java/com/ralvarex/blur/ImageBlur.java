package com.ralvarex.blur;

import android.graphics.Bitmap;

/**
 * 模糊
 */
public class ImageBlur {
	static {
		// Loaded when the class is first initialised; both native blur methods need it.
		System.loadLibrary("JNI_ImageBlur");
	}
	/**
	 * 图片模糊
	 * @param bitmap 图片
	 * @param rate 模糊率
	 */
	public static native void blurBitMap(Bitmap bitmap,int rate);
	
	/**
	 * 图片模糊
	 * @param pix
	 * @param w
	 * @param h
	 * @param radius
	 */
	public static native void blurIntArray(int[] pix, int w, int h,int radius);
	
}

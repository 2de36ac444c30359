/*
 * Stand-in for tess-two's ReadFile: copies an Android Bitmap's pixels into a 32 bpp leptonica
 * image through org.bytedeco's leptonica package.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixCreate;
import static org.bytedeco.leptonica.global.leptonica.pixGetData;
import static org.bytedeco.leptonica.global.leptonica.pixGetWpl;

public class ReadFile {

	/**
	 * Returns null when leptonica can't make the image.
	 */
	public static Pix readBitmap(Bitmap bmp) {
		// Any bitmap config is read, and null fails at getWidth, where tess-two throws
		// IllegalArgumentException for a null or non-ARGB_8888 bitmap.
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		PIX pix = pixCreate(width, height, 32);
		if (pix == null) {
			return null;
		}
		int[] row = new int[width];
		int wpl = pixGetWpl(pix);
		IntPointer data = pixGetData(pix);
		for (int y = 0; y < height; y++) {
			bmp.getPixels(row, 0, width, 0, y, width, 1);
			// Android's 0xAARRGGBB becomes leptonica's 0xRRGGBBAA.
			for (int x = 0; x < width; x++) {
				row[x] = (row[x] << 8) | (row[x] >>> 24);
			}
			data.position((long) y * wpl).put(row, 0, width);
		}
		return new Pix(pix);
	}
}

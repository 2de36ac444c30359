/*
 * Stand-in for tess-two's Pix: a leptonica image held through org.bytedeco's leptonica package.
 */
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;

import static org.bytedeco.leptonica.global.leptonica.pixDestroy;

public class Pix {
	private PIX mPix;

	Pix(PIX pix) {
		mPix = pix;
	}

	/**
	 * Gives the bytedeco PIX, where tess-two gives a native pointer value.
	 */
	public PIX getNativePix() {
		return mPix;
	}

	public void recycle() {
		if (mPix != null) {
			pixDestroy(mPix);
			mPix = null;
		}
	}
}

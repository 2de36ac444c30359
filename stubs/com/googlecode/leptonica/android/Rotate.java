/*
 * Stand-in for tess-two's Rotate, through org.bytedeco's leptonica package.
 */
package com.googlecode.leptonica.android;

import static org.bytedeco.leptonica.global.leptonica.pixRotateOrth;

public class Rotate {

	/**
	 * Returns a new image turned clockwise by the angle given, in quarter turns (the turns an
	 * EXIF orientation asks for). The source image is left as it is.
	 */
	public static Pix rotate(Pix pixs, float degrees) {
		// Rounds to whole quarter turns (100 degrees gives 1), where tess-two rotates by the exact
		// angle.
		int quads = Math.floorMod(Math.round(degrees / 90), 4);
		return new Pix(pixRotateOrth(pixs.getNativePix(), quads));
	}
}

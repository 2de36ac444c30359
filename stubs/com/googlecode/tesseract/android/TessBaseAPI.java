/*
 * Stand-in for tess-two's TessBaseAPI, whose native code is built for Android devices only. It
 * keeps the members NotesList calls and hands the work on to Tesseract through org.bytedeco's
 * tesseract package, whose native libraries load here on x86_64 and arm64 Linux.
 */
package com.googlecode.tesseract.android;

import com.googlecode.leptonica.android.Pix;

import org.bytedeco.javacpp.BytePointer;

import java.nio.charset.StandardCharsets;

public class TessBaseAPI {
	private final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();

	/**
	 * Loads the language's traineddata from the folder tessdata under datapath. Returns false when
	 * it can't be loaded.
	 */
	public boolean init(String datapath, String language) {
		// No separator is added, so datapath must end in one; tess-two appends it and throws
		// IllegalArgumentException when tessdata is missing.
		return api.Init(datapath + "tessdata", language) == 0;
	}

	public void setPageSegMode(int mode) {
		api.SetPageSegMode(mode);
	}

	public void setImage(Pix image) {
		api.SetImage(image.getNativePix());
	}

	public String getUTF8Text() {
		BytePointer text = api.GetUTF8Text();
		if (text == null) {
			return null;
		}
		String result = text.getString(StandardCharsets.UTF_8);
		text.deallocate();
		return result;
	}

	public int meanConfidence() {
		return api.MeanTextConf();
	}
}

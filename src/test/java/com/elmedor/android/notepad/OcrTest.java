/*
 * Checks that NotesList turns images of text into notes, whether they are chosen through the file
 * dialog, taken with the camera, or passed straight to performOcrAndInsertNote. image() draws
 * black lines of text on a white page with Java2D, optionally turns it, and saves it as PNG or
 * JPEG according to the extension. The tests expect the first sentence as the title and the
 * recognised lines as the text. Unreadable or missing files must add nothing.
 */
package com.elmedor.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.lamerman.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

	/** Writes black lines of text on white; sideways, the page lies turned a quarter turn anticlockwise. */
	private static File image(File file, boolean sideways, String... lines) throws Exception {
		// Height grows 60 pixels per line plus a 40-pixel margin, so two lines give an 800 by 160
		// page.
		BufferedImage page = new BufferedImage(800, 40 + 60 * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, page.getWidth(), page.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
		for (int i = 0; i < lines.length; i++) {
			// Baselines start at 60 and step by 60, so each 36-point line sits in its own band of
			// the page.
			g.drawString(lines[i], 20, 60 + 60 * i);
		}
		if (sideways) {
			BufferedImage turned = new BufferedImage(page.getHeight(), page.getWidth(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < page.getWidth(); x++) {
				for (int y = 0; y < page.getHeight(); y++) {
					// Pixel (x, y) moves to (y, width-1-x). On an 800 by 160 page, (0,0) lands at
					// (0,799), the bottom-left of the 160 by 800 result, while the top edge
					// becomes the left edge: a quarter turn anticlockwise.
					turned.setRGB(y, page.getWidth() - 1 - x, page.getRGB(x, y));
				}
			}
			page = turned;
		}
		file.getParentFile().mkdirs();
		ImageIO.write(page, file.getName().endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	@Test
	public void makesANoteFromAnImageFile() throws Exception {
		image(new File(TestApp.IMAGES, "scans/page.png"), false, "Reading is fun. Notes help", "with every book");
		// A non-image file in the same folder must not be offered; the dialog then lists only
		// page.png.
		Files.write(new File(TestApp.IMAGES, "scans/page.txt").toPath(), "not an image".getBytes());
		NotesList list = TestApp.start();
		ShadowTextToSpeech tts = TestApp.speech(list);
		TestApp.select(list, NotesList.MENU_ITEM_INSERT_IMAGE_FILE);

		IntentForResult chooser = shadowOf(list).getNextStartedActivityForResult();
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, chooser.intent).setup().get();
		ListView files = dialog.getListView();
		int scans = 0;
		// Folders are listed with a trailing slash; the loop finds the scans row whatever else the
		// images folder holds.
		while (!"scans/".equals(files.getItemAtPosition(scans))) {
			scans++;
		}
		files.performItemClick(null, scans, scans);
		assertEquals(1, files.getCount());
		assertEquals("page.png", files.getItemAtPosition(0));
		files.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		shadowOf(list).receiveResult(chooser.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		String[] note = TestApp.notes().get(0);
		// The title is the text up to the first full stop.
		assertEquals("Reading is fun", note[0]);
		assertEquals("Reading is fun. Notes help\nwith every book", note[1].trim());
		// Spoken after recognition, with the mean confidence appended.
		assertTrue(tts.getLastSpokenText().startsWith("OCR Complete: mean accuracy: "));
	}

	@Test
	public void makesANoteFromACameraPhoto() throws Exception {
		NotesList list = TestApp.start();
		TestApp.select(list, NotesList.MENU_ITEM_INSERT_CAMERA);

		IntentForResult capture = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The file name carries a date and time stamp, eight digits and then six.
		assertTrue(output.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		// The test writes the photo itself to the requested path. The result carries no data, so
		// NotesList must read the path it chose.
		image(new File(output.getPath()), false, "Camera notes", "are easy.");
		shadowOf(list).receiveResult(capture.intent, Activity.RESULT_OK, null);

		String[] note = TestApp.notes().get(0);
		assertEquals("Camera notes", note[0]);
		assertEquals("Camera notes\nare easy.", note[1].trim());
	}

	@Test
	public void turnsSidewaysPhotosAndSkipsUnreadableFiles() throws Exception {
		NotesList list = TestApp.start();
		File sideways = image(new File(TestApp.IMAGES, "sideways.jpg"), true, "Upright at last", "thanks to EXIF");
		ExifInterface exif = new ExifInterface(sideways.getAbsolutePath());
		// EXIF orientation 6 means the image must be turned 90 degrees clockwise to stand upright,
		// which undoes the anticlockwise turn given by image().
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		list.performOcrAndInsertNote(sideways.getAbsolutePath());
		assertEquals("Upright at last\nthanks to EXIF", TestApp.notes().get(0)[1].trim());

		File broken = new File(TestApp.IMAGES, "broken.png");
		Files.write(broken.toPath(), "not an image".getBytes());
		// Neither the unreadable file nor the missing one may throw or add a note.
		list.performOcrAndInsertNote(broken.getAbsolutePath());
		list.performOcrAndInsertNote(new File(TestApp.IMAGES, "missing.png").getAbsolutePath());
		assertEquals(1, TestApp.notes().size());
		// Idling lets the list requery, and only the sideways note's title is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Upright at last"), TestApp.titles(list));
	}
}

/*
 * Checks NotesList's start-up work and its speech menu. One test inserts two notes through the
 * provider, then checks the list order and the files copied to storage. The other completes the
 * text-to-speech setup with TestApp.speech, then drives the mute toggle and the language submenu
 * through onOptionsItemSelected.
 */
package com.elmedor.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

	@Test
	public void startListsNotesNewestFirstAndCopiesTheAssets() throws Exception {
		TestApp.insertNote("older", "a");
		// modified is in milliseconds; the pause keeps the two stamps apart so the modified DESC
		// order is certain.
		Thread.sleep(5);
		TestApp.insertNote("newer", "b");

		NotesList list = TestApp.start();

		assertEquals(Arrays.asList("newer", "older"), TestApp.titles(list));
		File tesseract = NotesList.versionFileName.getParentFile();
		assertTrue(NotesList.versionFileName.isFile());
		// Requiring more than a megabyte shows the language data was copied in full, not just
		// created empty.
		assertTrue(new File(tesseract, "tessdata/eng.traineddata").length() > 1000000);
		for (int i = 1; i <= 4; i++) {
			assertTrue(new File(TestApp.IMAGES, "testImage" + i + ".jpg").isFile());
		}
	}

	@Test
	public void speechGreetsMutesAndSetsTheLanguage() {
		NotesList list = TestApp.start();
		ShadowTextToSpeech tts = TestApp.speech(list);
		// Reports a successful engine init by hand, which is the point at which the greeting is
		// spoken.
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Click on any note to speak it out.", tts.getLastSpokenText());

		RoboMenu menu = TestApp.menu(list);
		MenuItem toggle = menu.findItem(NotesList.MENU_ITEM_TOGGLE_SPEECH);
		list.onOptionsItemSelected(toggle);
		// Muting also stops any current speech and flips the item's title to the opposite action.
		assertTrue(NotesList.isOnMute());
		assertTrue(tts.isStopped());
		assertEquals("Enable speech", toggle.getTitle().toString());
		list.onOptionsItemSelected(toggle);
		assertFalse(NotesList.isOnMute());
		assertEquals("Disable speech", toggle.getTitle().toString());

		// Only Germany's locale is made available, so choosing French afterwards leaves the
		// language as it was.
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
		MenuItem languages = menu.findItem(NotesList.MENU_LANGUAGES);
		list.onOptionsItemSelected(languages.getSubMenu().findItem(NotesList.MENU_ITEM_DE_DE));
		assertEquals(Locale.GERMANY, tts.getCurrentLanguage());
		list.onOptionsItemSelected(languages.getSubMenu().findItem(NotesList.MENU_ITEM_FR_FR));
		assertEquals(Locale.GERMANY, tts.getCurrentLanguage());
	}
}

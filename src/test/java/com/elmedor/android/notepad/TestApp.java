/*
 * Shared helpers that drive NotesList the way Android and a user would. They launch it, build its
 * options menu and select items, complete the text-to-speech setup, insert and read notes through
 * the ContentResolver, and wait for background work. speech must run before any other
 * started-for-result intent is taken, because it consumes the next one and expects the voice-data
 * check.
 */
package com.elmedor.android.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app the way Android and its user do. */
final class TestApp {
	/** The folder where NotesList puts the sample images and camera photos. */
	static final File IMAGES = new File(NotesList.versionFileName.getParentFile().getParentFile(), "Pictures/readItAloud");

	private TestApp() {
	}

	static ActivityController<NotesList> launch(Intent intent) {
		// setup runs create, start, resume and visible, so the activity is ready for clicks and
		// menus when returned.
		return Robolectric.buildActivity(NotesList.class, intent).setup();
	}

	static NotesList start() {
		return launch(new Intent(Intent.ACTION_MAIN)).get();
	}

	/** Opens the options menu as Android builds it. */
	static RoboMenu menu(Activity activity) {
		// Each call builds a new menu through onCreateOptionsMenu, so titles reflect the
		// activity's state at that moment.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void select(Activity activity, int itemId) {
		RoboMenu menu = menu(activity);
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	/** Answers the voice-data check as passed; returns the engine that NotesList then creates. */
	static ShadowTextToSpeech speech(NotesList list) {
		ShadowActivity shadow = shadowOf(list);
		// Takes the next started-for-result intent and fails unless it is the voice-data check.
		Intent check = shadow.getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		// Passing the check is what makes NotesList create its TextToSpeech, which the
		// last-instance lookup then returns.
		shadow.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	static Uri insertNote(String title, String note) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("note", note);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(NotePad.Notes.CONTENT_URI, values);
	}

	/** The provider's notes as rows of title and text, newest first. */
	static List<String[]> notes() {
		List<String[]> notes = new ArrayList<String[]>();
		// No sort order is given, so the provider's default of newest modified first applies, and
		// index 0 is the latest note.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(NotePad.Notes.CONTENT_URI, new String[] { "title", "note" }, null, null, null);
		while (c.moveToNext()) {
			notes.add(new String[] { c.getString(0), c.getString(1) });
		}
		c.close();
		return notes;
	}

	/** The titles the list shows, top to bottom. */
	static List<String> titles(NotesList list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// Reads the title from column 1 of the cursor row the adapter returns, so it depends
			// on the list's column order.
			titles.add(((Cursor) list.getListAdapter().getItem(i)).getString(1));
		}
		return titles;
	}

	/** Waits for work on other threads, as the Facebook stand-in's answers, running the main looper. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Allows thirty seconds. Each pass idles the main looper, checks the condition, then
		// sleeps 20 ms so that other threads can post their results.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Fails the calling test with "timed out" instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}

/*
 * Covers the notes screens and the provider: adding a note in the editor, opening one (read aloud
 * unless muted), returning a note for ACTION_PICK, deleting from the context menu, and the
 * provider's own stamping, type and URI rules. editor() takes the intent NotesList just started
 * and checks that resolution by MIME type lands on NoteEditor, then builds the editor from it.
 * type() fills a field as a user would, and the editor saves when it is paused.
 */
package com.elmedor.android.notepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	private static ActivityController<NoteEditor> editor(Activity list) {
		Intent intent = shadowOf(list).getNextStartedActivity();
		// Android resolves the intent by the type that the provider gives its URI.
		Intent typed = new Intent(intent).setDataAndType(intent.getData(), list.getContentResolver().getType(intent.getData()));
		// resolveActivity checks the manifest mapping; the editor itself is then built from the
		// untyped intent, as NotesList sent it.
		assertEquals(NoteEditor.class.getName(), list.getPackageManager().resolveActivity(typed, 0).activityInfo.name);
		return Robolectric.buildActivity(NoteEditor.class, intent).setup();
	}

	private static void type(ActivityController<NoteEditor> editor, int field, String text) {
		((EditText) editor.get().findViewById(field)).setText(text);
	}

	@Test
	public void addsANoteByHand() {
		NotesList list = TestApp.start();
		TestApp.select(list, NotesList.MENU_ITEM_INSERT);
		ActivityController<NoteEditor> editor = editor(list);
		type(editor, R.id.title, "Shopping");
		type(editor, R.id.note, "Milk and bread");
		// Pausing triggers NoteEditor's save. Idling the looper afterwards lets the list's cursor
		// requery after the change notification.
		editor.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Collections.singletonList("Shopping"), TestApp.titles(list));
		// The note inserted empty when the menu item was chosen now holds the typed text, and no
		// second row exists.
		assertArrayEquals(new String[] { "Shopping", "Milk and bread" }, TestApp.notes().get(0));
	}

	@Test
	public void opensReadsAloudAndEditsANote() {
		TestApp.insertNote("Trip", "Pack the bags");
		NotesList list = TestApp.start();
		ShadowTextToSpeech tts = TestApp.speech(list);
		ListView rows = list.getListView();
		// Passing the row id as the item id lets NotesList open that note's URI.
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));

		ActivityController<NoteEditor> editor = editor(list);
		// The text is read aloud in the editor's onCreate, which setup in editor() has already
		// run.
		assertEquals("Pack the bags", tts.getLastSpokenText());
		type(editor, R.id.note, "Pack the bags and go");
		// Only a pause: both stopping speech and saving happen in onPause.
		editor.pause();
		assertTrue(tts.isStopped());
		assertArrayEquals(new String[] { "Trip", "Pack the bags and go" }, TestApp.notes().get(0));

		// Muted, the note opens silently.
		TestApp.select(list, NotesList.MENU_ITEM_TOGGLE_SPEECH);
		rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
		// Counted after the click but before the editor opens, so any speech from its onCreate
		// would raise the count.
		int spoken = tts.getSpokenTextList().size();
		editor(list);
		// Unmutes again; the unchanged count shows that opening the note while muted spoke
		// nothing.
		TestApp.select(list, NotesList.MENU_ITEM_TOGGLE_SPEECH);
		assertEquals(spoken, tts.getSpokenTextList().size());
	}

	@Test
	public void pickReturnsTheClickedNote() {
		Uri note = TestApp.insertNote("Pick me", "");
		// ACTION_PICK on the notes directory makes a click return the note's URI as the result
		// instead of opening the editor.
		NotesList list = TestApp.launch(new Intent(Intent.ACTION_PICK, NotePad.Notes.CONTENT_URI)).get();
		list.getListView().performItemClick(null, 0, ContentUris.parseId(note));

		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals(note, shadowOf(list).getResultIntent().getData());
	}

	@Test
	public void deletesANoteFromItsContextMenu() {
		TestApp.insertNote("Keep", "");
		TestApp.insertNote("Drop", "");
		NotesList list = TestApp.start();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.getListView();
		// Found by title, so the test does not depend on the order of two notes inserted almost at
		// once.
		int drop = TestApp.titles(list).indexOf("Drop");
		// A long click shows the context menu as a dialog titled with the note; its item 0
		// deletes.
		rows.getChildAt(drop).performLongClick();

		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Drop", shadowOf(menu).getTitle().toString());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("Keep"), TestApp.titles(list));
	}

	@Test
	public void providerStoresNotesByItsRules() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// With null values the provider fills title and text with "" and sets created equal to
		// modified.
		Uri note = resolver.insert(NotePad.Notes.CONTENT_URI, null);
		// A second note shows that the single-note query returns only its own row, a count of 1.
		TestApp.insertNote("Other", "x");
		String[] columns = { "title", "note", "created", "modified" };
		Cursor c = resolver.query(note, columns, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("", c.getString(0));
		assertEquals("", c.getString(1));
		long created = c.getLong(2);
		assertEquals(created, c.getLong(3));
		c.close();

		// Lets the clock move on so the update's modified stamp is strictly later than created.
		Thread.sleep(5);
		ContentValues values = new ContentValues();
		values.put("title", "Renamed");
		assertEquals(1, resolver.update(note, values, null, null));
		// Queried through the directory, whose default order is modified DESC, so the just-renamed
		// note is row 0.
		c = resolver.query(NotePad.Notes.CONTENT_URI, columns, null, null, null);
		c.moveToFirst();
		assertEquals("Renamed", c.getString(0));
		assertEquals(created, c.getLong(2));
		assertTrue(c.getLong(3) > created);
		c.close();

		assertEquals("vnd.android.cursor.dir/vnd.elmedor.note", resolver.getType(NotePad.Notes.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.elmedor.note", resolver.getType(note));
		try {
			// insert accepts only the directory URI, so a note URI throws
			// IllegalArgumentException.
			resolver.insert(note, values);
			fail("insert on one note");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(1, resolver.delete(note, null, null));
		assertEquals(1, TestApp.notes().size());
		assertEquals("Other", TestApp.notes().get(0)[0]);
	}
}

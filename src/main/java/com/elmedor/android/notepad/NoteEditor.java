/*
 * Opens one note for editing and writes it back whenever the screen pauses. onCreate either
 * creates an empty row through the provider, or loads the given row's title and text and has
 * NotesList speak the text. Either way mUri then names one note, which onPause updates with both
 * fields after stopping speech. The options menu adds a single publish item that passes the
 * current title and text to NotesList.publishNote.
 */
package com.elmedor.android.notepad;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Edits one note. ACTION_INSERT on the notes makes a new note first; ACTION_EDIT opens the given
 * note and reads it aloud. Leaving the screen saves the title and the text.
 */
public class NoteEditor extends Activity {

	private static final int MENU_ITEM_PUBLISH = Menu.FIRST;

	private Uri mUri;
	private EditText mTitle;
	private EditText mText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_editor);
		mTitle = (EditText) findViewById(R.id.title);
		mText = (EditText) findViewById(R.id.note);

		Intent intent = getIntent();
		// For an insert, the intent's data is the notes directory. insert returns the new row's
		// URI, such as .../notes/7, and the fields stay blank to match the empty strings the
		// provider stored.
		if (Intent.ACTION_INSERT.equals(intent.getAction())) {
			mUri = getContentResolver().insert(intent.getData(), null);
			return;
		}
		mUri = intent.getData();
		// Columns are requested in this order, so index 0 is the title and index 1 is the text.
		Cursor cursor = getContentResolver().query(mUri, new String[] { "title", "note" }, null, null, null);
		// An id with no row leaves both fields empty and speaks nothing.
		if (cursor.moveToFirst()) {
			mTitle.setText(cursor.getString(0));
			mText.setText(cursor.getString(1));
			NotesList.speak(cursor.getString(1), null);
		}
		cursor.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Speech is stopped first so that reading does not continue once the editor has left the
		// screen.
		NotesList.stopSpeaking();
		ContentValues values = new ContentValues();
		values.put("title", mTitle.getText().toString());
		values.put("note", mText.getText().toString());
		// Every pause overwrites both columns even when nothing changed, and the provider stamps
		// modified. Just opening and leaving a note therefore moves it to the top of a list sorted
		// by modified.
		getContentResolver().update(mUri, values, null, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_ITEM_PUBLISH, Menu.NONE, R.string.menu_publish);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ITEM_PUBLISH) {
			NotesList.publishNote(this, mTitle.getText().toString(), mText.getText().toString());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

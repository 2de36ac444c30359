package com.elmedor.android.notepad;

import android.net.Uri;

/**
 * The names that NotesList, NoteEditor and NotePadProvider share.
 */
public final class NotePad {
	public static final String AUTHORITY = "com.elmedor.android.notepad.NotePad";

	private NotePad() {
	}

	/**
	 * The notes table: columns _id, title, note, created and modified.
	 */
	public static final class Notes {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");

		private Notes() {
		}
	}
}

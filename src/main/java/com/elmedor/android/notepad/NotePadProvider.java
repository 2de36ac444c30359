/*
 * Keeps notes in one SQLite table and serves them through the ContentResolver according to URI
 * shape. match maps a URI to the directory case or the single-note case and throws on anything
 * else. require limits insert to the directory and limits update and delete to one note, while
 * query and getType accept both. Each write stamps modified (insert also stamps created) and
 * notifies the changed note's URI, and query registers its cursor for notifications on the URI it
 * was given.
 */
package com.elmedor.android.notepad;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the notes in SQLite. content://AUTHORITY/notes is the directory, /notes/ID one note.
 */
public class NotePadProvider extends ContentProvider {

	private static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.elmedor.note";
	private static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.elmedor.note";

	private static final String TABLE = "notes";
	private static final int NOTES = 1;
	private static final int NOTE_ID = 2;
	/**
	 * With NO_MATCH as the root code, unmatched URIs yield NO_MATCH, which match turns into an
	 * exception.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(NotePad.AUTHORITY, "notes", NOTES);
		// # matches only numeric segments, so /notes/abc is rejected instead of being read as an
		// id.
		sUriMatcher.addURI(NotePad.AUTHORITY, "notes/#", NOTE_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Version 1 with an empty onUpgrade: the table is created once, when the database file is
		// first made.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "note_pad.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, title TEXT, note TEXT,"
						+ " created INTEGER, modified INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c;
		// The directory honours the caller's selection and defaults to newest-modified first. The
		// single-note branch keeps the projection but ignores selection, arguments and sort order,
		// filtering only by the id in the last segment.
		if (match(uri) == NOTES) {
			c = mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
					null, null, sortOrder == null ? "modified DESC" : sortOrder);
		} else {
			c = mOpenHelper.getReadableDatabase().query(TABLE, projection, "_id = ?",
					new String[] { uri.getLastPathSegment() }, null, null, null);
		}
		// Cursors register for descendants too, so a list cursor on /notes also hears
		// notifications sent for /notes/7.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// match has already thrown on unknown URIs, so anything not the directory here is a single
		// note.
		return match(uri) == NOTES ? CONTENT_TYPE : CONTENT_ITEM_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		require(uri, NOTES);
		// Works on a copy so the caller's values are untouched; null, as NoteEditor passes, starts
		// from nothing.
		ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
		long now = System.currentTimeMillis();
		// Both stamps are set here, overriding any passed in, so a new note always has created
		// equal to modified.
		values.put("created", now);
		values.put("modified", now);
		// Missing text columns become empty strings, so a null insert gives a note whose title and
		// text are "" rather than NULL.
		for (String column : new String[] { "title", "note" }) {
			if (!values.containsKey(column)) {
				values.put(column, "");
			}
		}
		// insertOrThrow raises SQLException on failure instead of returning -1, so a failed insert
		// never produces a /notes/-1 URI.
		long rowId = mOpenHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		Uri noteUri = ContentUris.withAppendedId(NotePad.Notes.CONTENT_URI, rowId);
		notifyChange(noteUri);
		return noteUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		require(uri, NOTE_ID);
		// Copied before adding modified so the caller's values stay as they were. Selection and
		// its arguments are ignored and only the id decides, so the count is 0 or 1.
		values = new ContentValues(values);
		values.put("modified", System.currentTimeMillis());
		int count = mOpenHelper.getWritableDatabase().update(TABLE, values, "_id = ?",
				new String[] { uri.getLastPathSegment() });
		// Observers are notified even when no row matched.
		notifyChange(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		require(uri, NOTE_ID);
		int count = mOpenHelper.getWritableDatabase().delete(TABLE, "_id = ?",
				new String[] { uri.getLastPathSegment() });
		notifyChange(uri);
		return count;
	}

	/**
	 * Shared by every entry point, so an unknown URI fails with IllegalArgumentException instead
	 * of reaching a table query.
	 */
	private static int match(Uri uri) {
		int match = sUriMatcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	private static void require(Uri uri, int kind) {
		if (match(uri) != kind) {
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
}

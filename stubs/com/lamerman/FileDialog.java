/*
 * Stand-in for the outside file chooser com.lamerman.FileDialog, with the extras NotesList sends.
 * It lists the folder START_PATH: its sub-folders, then the files whose endings FORMAT_FILTER
 * names. A click on a folder opens it; a click on a file finishes with RESULT_OK and RESULT_PATH,
 * the file's absolute path.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileDialog extends ListActivity {

	private final List<File> mFiles = new ArrayList<File>();
	private String[] mFormatFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFormatFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
		open(new File(getIntent().getStringExtra("START_PATH")));
	}

	private void open(File folder) {
		setTitle(folder.getAbsolutePath());
		mFiles.clear();
		List<String> names = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (children != null) {
			Arrays.sort(children);
			// Folders come first, then matching files, each sorted by path; unlike lamerman's
			// dialog, no entry leads up to the parent folder, so the chooser never leaves
			// START_PATH.
			for (boolean folders : new boolean[] { true, false }) {
				for (File child : children) {
					if (child.isDirectory() == folders && (folders || accepts(child.getName()))) {
						mFiles.add(child);
						names.add(folders ? child.getName() + "/" : child.getName());
					}
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepts(String name) {
		if (mFormatFilter == null) {
			return true;
		}
		String lowerName = name.toLowerCase(Locale.ROOT);
		for (String ending : mFormatFilter) {
			if (lowerName.endsWith("." + ending.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = mFiles.get(position);
		if (file.isDirectory()) {
			open(file);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", file.getAbsolutePath()));
			finish();
		}
	}
}

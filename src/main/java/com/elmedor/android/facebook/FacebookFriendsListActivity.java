/*
 * Turns a friends list received as JSON text into a multiple-choice list, and hands every friend
 * back when the done button is pressed. onCreate fills two parallel lists, ids and names, at the
 * same indexes. The adapter shows the names, and the click handler combines ids, names and each
 * row's checked state into Model objects. So row i, mIds[i] and mNames[i] must always describe the
 * same friend.
 */
package com.elmedor.android.facebook;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmedor.android.notepad.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows the friends of INPUT_LIST_JSON, the Graph answer {"data":[{"name":…,"id":…},…]}, each
 * with a check box. The button finishes with RESULT_OK and SELECTED_ITEMS, every friend as a
 * Model, the checked ones selected.
 */
public class FacebookFriendsListActivity extends ListActivity {
	private static final String TAG = "FacebookFriendsList";

	/**
	 * Parallel to mNames: index i of both lists is one friend, and both are appended to only in
	 * onCreate.
	 */
	private final ArrayList<String> mIds = new ArrayList<String>();
	private final ArrayList<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);
		// A JSONException, such as a friend without id or name, is logged and ends the loop. Rows
		// read before it are still shown, so a failure on the third friend leaves two rows.
		try {
			JSONArray friends = new JSONObject(getIntent().getStringExtra("INPUT_LIST_JSON")).getJSONArray("data");
			for (int i = 0; i < friends.length(); i++) {
				mIds.add(friends.getJSONObject(i).getString("id"));
				mNames.add(friends.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Friends list not readable", e);
		}
		// Multiple choice lets isItemChecked report each row's check box on its own.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mNames));
		findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<Model> models = new ArrayList<Model>();
				// Unchecked friends come back too, with selected false; the caller tells them
				// apart by isSelected.
				for (int i = 0; i < mIds.size(); i++) {
					models.add(new Model(mIds.get(i), mNames.get(i), getListView().isItemChecked(i)));
				}
				// ArrayList and Model are both Serializable, so the list travels in the Intent as
				// one serializable extra.
				setResult(RESULT_OK, new Intent().putExtra("SELECTED_ITEMS", models));
				finish();
			}
		});
	}
}

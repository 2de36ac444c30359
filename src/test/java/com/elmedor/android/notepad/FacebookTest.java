/*
 * Exercises the Facebook features of NotesList against a JSON graph file written for each test;
 * the app reads that file's path and the signed-in user from system properties. Setup writes a
 * user with two friends who each own a note, then clears the token held in NotesList's static
 * field. Each test starts NotesList and pumps the main looper with TestApp.await until the
 * expected toast or result appears. It then checks both the app's state and the graph file the app
 * writes back.
 */
package com.elmedor.android.notepad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.elmedor.android.facebook.FacebookFriendsListActivity;
import com.elmedor.android.facebook.Model;
import com.facebook.android.Facebook;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private static final String JOINED = "Posting user joining the app message on user's feed: Message Posted Successfully";

	private File graph;

	@Before
	public void graphOfAUserAndTwoFriends() throws Exception {
		graph = File.createTempFile("graph", ".json");
		// Written with single quotes for readability and converted to double quotes before saving.
		// The first friend's note mixes HTML tags with a backslash, to test how sync cleans
		// message text.
		Files.write(graph.toPath(), ("{'users': {"
				+ "'1': {'name': 'Ann', 'friends': ['2', '3']},"
				+ "'2': {'name': 'Bob', 'friends': ['1'], 'notes': [{'subject': 'Trip', 'message': '<p>Day one</p>Day two<br/>in C:\\\\users',"
				+ " 'from': {'name': 'Bob', 'id': '2'}}]},"
				+ "'3': {'name': 'Cy', 'friends': ['1'], 'notes': [{'subject': 'Mine', 'message': 'Cy only', 'from': {'name': 'Cy', 'id': '3'}}]}"
				+ "}}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		// Clearing facebook.user makes sign-in end as cancelled, and an id missing from the graph
		// makes it fail with an error, as the second test shows.
		System.setProperty("facebook.graph", graph.getPath());
		System.setProperty("facebook.user", "1");
		// The token sits in a static field that outlives a single test, so every test begins
		// signed out.
		signOut();
	}

	@After
	public void noUser() {
		System.clearProperty("facebook.user");
		System.clearProperty("facebook.graph");
	}

	/** Drops NotesList's session, as a new process of the app starts without one. */
	private static Facebook signOut() throws Exception {
		Field field = NotesList.class.getDeclaredField("facebook");
		field.setAccessible(true);
		// get(null) reads it as a static field; the same instance is returned so a test can
		// inspect the token later.
		Facebook facebook = (Facebook) field.get(null);
		facebook.setAccessToken(null);
		return facebook;
	}

	private JSONObject user(String id) throws Exception {
		// Rereads the file on every call, so assertions see what the app has written back after a
		// post.
		return new JSONObject(new String(Files.readAllBytes(graph.toPath()), StandardCharsets.UTF_8))
				.getJSONObject("users").getJSONObject(id);
	}

	private static void awaitToast(String text) throws InterruptedException {
		TestApp.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void firstStartSignsInAndPostsTheJoiningMessageThenReusesTheToken() throws Exception {
		NotesList list = TestApp.start();
		// The joining post is made on the first sign-in. The token stored in the activity's
		// private preferences equals the user id in this graph.
		awaitToast(JOINED);
		assertEquals("1", list.getPreferences(Context.MODE_PRIVATE).getString("access_token", null));
		assertTrue(user("1").getJSONArray("feed").getJSONObject(0).getString("message").startsWith("I am using"));

		// On the second start there is no session in memory and no signed-in user, so success can
		// come only from the saved token. The feed still holding one post shows that no second
		// joining message was sent.
		Facebook facebook = signOut();
		System.clearProperty("facebook.user");
		TestApp.start();
		assertEquals("1", facebook.getAccessToken());
		assertNotEquals("Failed: User cancelled.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user("1").getJSONArray("feed").length());
	}

	@Test
	public void signInShowsACancelAndAnErrorWhichClearsThePreferences() throws Exception {
		System.clearProperty("facebook.user");
		NotesList list = TestApp.start();
		assertEquals("Failed: User cancelled.", ShadowToast.getTextOfLatestToast());

		// A marker preference written before the failing sign-in. Its removal shows that an error
		// clears all of the activity's preferences, not just the token.
		list.getPreferences(Context.MODE_PRIVATE).edit().putString("other", "kept until an error").commit();
		System.setProperty("facebook.user", "9");
		TestApp.start();
		TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Unknown user 9"));
		assertNull(list.getPreferences(Context.MODE_PRIVATE).getString("other", null));
	}

	@Test
	public void syncInsertsTheChosenFriendsNotes() throws Exception {
		NotesList list = TestApp.start();
		awaitToast(JOINED);
		// Starting NotesList also launches the voice-data check. Consuming it here makes the next
		// started-for-result intent the friends chooser.
		shadowOf(list).getNextStartedActivityForResult(); // the voice-data check
		TestApp.select(list, NotesList.MENU_ITEM_FACEBOOK_SYNC);
		TestApp.await(() -> shadowOf(list).peekNextStartedActivityForResult() != null);

		IntentForResult friends = shadowOf(list).getNextStartedActivityForResult();
		// Built from the exact intent NotesList sent, so the chooser reads the friends JSON that
		// NotesList fetched for user 1.
		FacebookFriendsListActivity chooser = Robolectric.buildActivity(FacebookFriendsListActivity.class, friends.intent).setup().get();
		ListView rows = chooser.getListView();
		assertEquals("Bob", rows.getItemAtPosition(0));
		assertEquals("Cy", rows.getItemAtPosition(1));
		// Only row 0 is checked, so the first friend comes back selected and the second
		// unselected, and only the first friend's note is expected.
		rows.performItemClick(null, 0, 0);
		chooser.findViewById(R.id.done).performClick();
		Intent chosen = shadowOf(chooser).getResultIntent();
		shadowOf(list).receiveResult(friends.intent, shadowOf(chooser).getResultCode(), chosen);

		TestApp.await(() -> TestApp.notes().size() == 1);
		// The subject gets the author's name in parentheses. In the text, <p> becomes a space,
		// </p> and <br/> become line breaks, and the backslash is dropped.
		assertArrayEquals(new String[] { "Trip(Bob)", " Day one\nDay two\nin C:users" }, TestApp.notes().get(0));
		awaitToast("1 Notes retrieved for Bob(/2/notes)");

		// The Graph answers an error for a friend it doesn't know; it is shown and nothing is inserted.
		ArrayList<Model> unknown = new ArrayList<Model>(Arrays.asList(new Model("9", "Nobody", true)));
		// Calls onActivityResult directly with request code MENU_ITEM_FACEBOOK_SYNC, bypassing the
		// chooser, to ask for an id the graph file does not contain.
		list.onActivityResult(NotesList.MENU_ITEM_FACEBOOK_SYNC, Activity.RESULT_OK, new Intent().putExtra("SELECTED_ITEMS", unknown));
		TestApp.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("FB Error"));
		assertEquals(1, TestApp.notes().size());
	}

	@Test
	public void publishedNoteReachesTheGraph() throws Exception {
		TestApp.insertNote("Recipe", "Two eggs");
		NotesList list = TestApp.start();
		awaitToast(JOINED);
		// The row's note id is passed as the item id; NotesList uses it to open that note in
		// NoteEditor.
		list.getListView().performItemClick(null, 0, list.getListView().getItemIdAtPosition(0));
		Activity editor = Robolectric.buildActivity(NoteEditor.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Item 0 is NoteEditor's only menu item, publish.
		editor.onOptionsItemSelected(TestApp.menu(editor).getItem(0));

		awaitToast("Posting note as requested: Message Posted Successfully");
		// The published note is stored under the signed-in user, with that user's name as the
		// author.
		JSONObject note = user("1").getJSONArray("notes").getJSONObject(0);
		assertEquals(Arrays.asList("Recipe", "Two eggs", "Ann"),
				Arrays.asList(note.getString("subject"), note.getString("message"), note.getJSONObject("from").getString("name")));
	}
}

/*
 * Launches the app's launcher activity under Robolectric and prints what its first screen shows.
 * It looks up the launch intent the manifest declares and builds that activity. It then waits a
 * second and idles the main looper so that results from other threads are delivered. Finally it
 * prints the title, each list row's text, the options menu with submenus indented, and the latest
 * toast.
 */
package com.elmedor.android.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints what its screen shows.
 * Not a test: the suite's file pattern (*Test) leaves it out. README: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Thread.sleep(1000); // lets the Facebook stand-in's answers arrive
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
		// Assumes the launcher is a ListActivity whose row views are TextViews; otherwise these
		// casts throw ClassCastException.
		ListAdapter adapter = ((ListActivity) activity).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println("  " + ((TextView) adapter.getView(i, null, null)).getText());
		}
		System.out.println("  (" + adapter.getCount() + " notes)");
		System.out.println("== Options menu");
		printMenu(TestApp.menu(activity), "  ");
		System.out.println("== Latest toast: " + ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Recursive: each submenu level adds two spaces to the indent.
	 */
	private static void printMenu(Menu menu, String indent) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println(indent + item.getTitle());
			if (item.hasSubMenu()) {
				printMenu(item.getSubMenu(), indent + "  ");
			}
		}
	}
}

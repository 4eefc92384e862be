/*
 * Base for the app's Robolectric tests: it starts MainActivity, taps through its screens by view
 * id, and reads results back from the screen on show, the bottom bar, toasts, dialogs and the
 * database. Each action that can post work, such as a fragment transaction or a dialog button, is
 * followed by idle, so the main looper has run that work before the test checks anything. Tests
 * call start or startWithUser first, because every other helper reads the activity field those
 * methods set.
 */
package com.solrevan.android.choremasterpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.db.ChoreMasterDataAdapter;
import com.solrevan.android.choremasterpro.db.SQLConstants;
import com.solrevan.android.choremasterpro.fragment.BottomBarFragment;
import com.solrevan.android.choremasterpro.profile.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives MainActivity as Robolectric starts it, the way a user taps through it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void makeStorageDir() {
		// On a device the pictures' folder outlives the process; here each test has new storage.
		FileUtils.getProfilePicFile(new User()).getParentFile().mkdirs();
	}

	protected MainActivity start() {
		// setup drives the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Runs the fragment transactions committed in onCreate, which are posted rather than run
		// at once.
		idle();
		return activity;
	}

	/** A fresh install, through the first-profile form. */
	protected MainActivity startWithUser(String name) {
		// On an empty database, onCreate puts up the first-profile form.
		start();
		type(R.id.editprofilename, name);
		click(R.id.editprofilesavebutton);
		// Saving puts the new profile over the home screen; popping it leaves the home screen on
		// show, with the bottom bar.
		back();
		return activity;
	}

	/** Back: what Activity.onBackPressed does with a back stack (Robolectric's only finishes). */
	protected void back() {
		activity.getFragmentManager().popBackStack();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected ChoreMasterDataAdapter db() {
		return activity.getDataAdapter();
	}

	protected Fragment screen() {
		// Returns the last fragment added to the container; because loadFragment hides the one
		// below, this is the screen on show.
		return activity.getFragmentManager().findFragmentById(R.id.container);
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		// Looks only inside the current screen, so views of the bottom bar go through barText.
		return (T) screen().getView().findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	protected String barText(int id) {
		BottomBarFragment bar = (BottomBarFragment) activity.getFragmentManager().findFragmentById(R.id.bottombar);
		// Fails the test when the bar is hidden, for example while the first-profile form is up.
		assertTrue(bar.isVisible());
		return ((TextView) bar.getView().findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		// performClick returns false when no listener is set, so a view without a handler fails
		// here.
		assertTrue(view(id).performClick());
		idle();
	}

	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	protected void clickRow(int listId, int position) {
		ListView list = view(listId);
		// The row's view is passed as null, since the list handlers use only the position.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		idle();
	}

	protected void longPressRow(int listId, int position) {
		ListView list = view(listId);
		// Calls the listener directly with a null view, since the profile list's handler reads
		// only the position.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position,
				list.getAdapter().getItemId(position));
		idle();
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected User makeUser(String name, int points) {
		User user = new User();
		user.setName(name);
		user.setPoints(points);
		// The level is derived from the points, so needsLevelUp starts from a level that matches
		// them.
		user.setLevel(com.solrevan.android.choremasterpro.profile.Levels.getLevelForPoints(points));
		db().insertUser(user);
		return user;
	}

	/** A history row at a chosen time, as addToHistory would write it at that time. */
	protected void addHistory(long userId, long choreId, String name, int minutes, long time) {
		// Opens a separate connection to the same database file, closed after the insert, so the
		// row's time can be set by hand.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(
				activity.getDatabasePath(SQLConstants.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("choreId", choreId);
		values.put("name", name);
		values.put("minutes", minutes);
		values.put("datetime", time);
		sql.insert(SQLConstants.TBL_HISTORY, null, values);
		sql.close();
	}
}

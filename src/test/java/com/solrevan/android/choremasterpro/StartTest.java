/*
 * Checks start-up: a first run over an empty database, the refusal of an empty name, the first
 * saved profile, restarts with a stored user, navigation from each home button, activity
 * recreation, the level bar at the top level, and an upgrade from a version-1 database. Each test
 * begins with start() or startWithUser(), and some call start() again to launch a new activity
 * over the data already written.
 */
package com.solrevan.android.choremasterpro;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.solrevan.android.choremasterpro.db.SQLConstants;
import com.solrevan.android.choremasterpro.fragment.BottomBarFragment;

import com.solrevan.android.choremasterpro.fragment.ChoreHistoryFragment;
import com.solrevan.android.choremasterpro.fragment.ChoreTimerFragment;
import com.solrevan.android.choremasterpro.fragment.CompleteChoreFragment;
import com.solrevan.android.choremasterpro.fragment.EditProfileFragment;
import com.solrevan.android.choremasterpro.fragment.MainFragment;
import com.solrevan.android.choremasterpro.fragment.ManageChoresFragment;
import com.solrevan.android.choremasterpro.fragment.ManageProfilesFragment;
import com.solrevan.android.choremasterpro.fragment.ViewProfileFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void firstRunAsksForAProfileOverTheDefaultChores() {
		start();

		assertTrue(screen() instanceof EditProfileFragment);
		// The cancel button is hidden on a first run, so the user cannot leave without making a
		// profile.
		assertEquals(View.INVISIBLE, view(R.id.editprofilecancelbutton).getVisibility());
		assertEquals("Create profile", activity.getSupportActionBar().getTitle());
		// The 17 default chores are seeded before any user exists, with "Changing the sheets"
		// listed first.
		assertEquals(17, db().getAllChores().size());
		assertEquals("Changing the sheets", db().getAllChores().get(0).getName());
	}

	@Test
	public void anEmptyNameIsRefused() {
		start();

		click(R.id.editprofilesavebutton);

		assertEquals("Please make sure you give yourself a name!", toast());
		// A refused save writes no user row and stays on the edit screen.
		assertTrue(db().getAllUsers().isEmpty());
		assertTrue(screen() instanceof EditProfileFragment);
	}

	@Test
	public void theFirstProfileIsSavedAndShownOverTheHomeScreen() {
		start();
		type(R.id.editprofilename, "Ann");
		click(R.id.editprofilesavebutton);

		assertEquals("Ann", db().getUser(1).getName());
		assertEquals(1, activity.getCurrentUser().getId());
		assertTrue(screen() instanceof ViewProfileFragment);
		assertTrue(text(R.id.profilemessage).startsWith("Welcome, Ann!"));

		// Back from the first profile lands on the home screen, which must be visible, not only
		// present.
		back();

		assertTrue(screen() instanceof MainFragment);
		assertTrue(screen().isVisible());
		assertEquals("Current user: Ann", barText(R.id.username));
	}

	@Test
	public void aRestartGoesStraightHomeWithTheSavedUser() {
		startWithUser("Ann");
		makeUser("Bob", 100);
		// Bob's higher score does not change the restored user; the bar shows level and progress
		// for Ann's 75 points only.
		db().addPointsToUser(activity.getCurrentUser(), 75);

		start();

		assertTrue(screen() instanceof MainFragment);
		assertEquals("Current user: Ann", barText(R.id.username));
		assertEquals("2", barText(R.id.level));
		assertEquals("15/180", barText(R.id.xp_txt));
	}

	@Test
	public void eachHomeButtonOpensItsScreenAndBackReturnsHome() {
		startWithUser("Ann");
		// Parallel arrays: button i must open screens[i], so a new button needs its screen class
		// at the same index.
		int[] buttons = { R.id.managechorebutton, R.id.completechorebutton, R.id.viewchorehistorybutton,
				R.id.viewprofilebutton, R.id.choretimerbutton, R.id.manageprofilesbutton };
		Class<?>[] screens = { ManageChoresFragment.class, CompleteChoreFragment.class,
				ChoreHistoryFragment.class, ViewProfileFragment.class, ChoreTimerFragment.class,
				ManageProfilesFragment.class };

		for (int i = 0; i < buttons.length; i++) {
			click(buttons[i]);
			assertEquals(screens[i], screen().getClass());

			back();
			assertTrue(screen() instanceof MainFragment);
			assertTrue(screen().isVisible());
			// The title returns to "Chores" each time the home screen comes back.
			assertEquals("Chores", activity.getSupportActionBar().getTitle());
		}
	}

	@Test
	public void aRecreatedActivityKeepsItsScreensAndUser() {
		startWithUser("Ann");
		click(R.id.completechorebutton);

		// recreate() destroys and rebuilds the activity, so the field is reassigned to the new
		// instance before any view is read.
		activity = controller.recreate().get();
		idle();

		assertTrue(screen() instanceof CompleteChoreFragment);
		// After recreation the user spinner still selects the current user.
		assertEquals("Ann", ((android.widget.Spinner) view(R.id.completeuser)).getSelectedItem());
		back();
		assertTrue(screen() instanceof MainFragment);
		assertTrue(screen().isVisible());
		assertEquals("Current user: Ann", barText(R.id.username));
	}

	@Test
	public void theBarIsFullAtTheLastLevel() {
		startWithUser("Ann");
		// addPointsToUser returns the updated user, and setUser hands it to the activity so the
		// bar is redrawn; 20000 points reach level 13, where the progress text is hidden.
		activity.setUser(db().addPointsToUser(activity.getCurrentUser(), 20000));

		assertEquals("13", barText(R.id.level));
		assertEquals(View.INVISIBLE, ((BottomBarFragment) activity.getFragmentManager()
				.findFragmentById(R.id.bottombar)).getView().findViewById(R.id.xp_txt).getVisibility());
	}

	@Test
	public void anUpgradeFromTheFirstDatabaseMarksAHistoricPaidUser() {
		// Builds a version-1 database by hand, with the four tables from SQLConstants, one user
		// row and version 1, and closes it so the next start() opens it and upgrades it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(SQLConstants.DB_NAME), null);
		for (String table : new String[] { SQLConstants.SQL_CREATE_USER_TABLE, SQLConstants.SQL_CREATE_CHORE_TABLE,
				SQLConstants.SQL_CREATE_HISTORY_TABLE, SQLConstants.SQL_CREATE_USER_CHORE_TABLE }) {
			old.execSQL(table);
		}
		old.execSQL("INSERT INTO user (name, photo, points, level) VALUES ('Ann', null, 0, 1)");
		old.setVersion(1);
		old.close();

		start();

		// Upgrading a version-1 database that already has a user sets the historic-paid flag and
		// goes straight to the home screen.
		assertTrue(Preferences.getInstance().isHistoricPaidUser());
		assertTrue(screen() instanceof MainFragment);
	}
}

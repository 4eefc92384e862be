/*
 * Checks chores end to end through the UI: creating, refusing, editing and deleting them on the
 * manage screen, then completing them for the current user or for another one. The counts assume a
 * fresh database holding 17 chores, and user 1 is the profile made by startWithUser.
 */
package com.solrevan.android.choremasterpro;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.solrevan.android.choremasterpro.chore.Chore;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;
import com.solrevan.android.choremasterpro.fragment.AddEditChoreFragment;
import com.solrevan.android.choremasterpro.fragment.MainFragment;
import com.solrevan.android.choremasterpro.fragment.ManageChoresFragment;
import com.solrevan.android.choremasterpro.fragment.ViewProfileFragment;
import com.solrevan.android.choremasterpro.profile.User;

import org.junit.Test;

import java.util.ArrayList;

public class ChoresTest extends AppTest {

	/**
	 * Returns the position of the named chore in getAllChores, or -1 when it is absent. The tests
	 * use it as the row position in the chore list and in the chore spinner, so those must follow
	 * the same order.
	 */
	private int indexOf(String name) {
		ArrayList<Chore> chores = db().getAllChores();
		for (int i = 0; i < chores.size(); i++) {
			if (chores.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private void fillChore(String name, String description, String minutes) {
		type(R.id.chorename, name);
		type(R.id.choredescription, description);
		type(R.id.choreminutes, minutes);
		click(R.id.savechorebutton);
	}

	@Test
	public void aCreatedChoreIsSavedAndListed() {
		startWithUser("Ann");
		click(R.id.managechorebutton);
		click(R.id.createchorebutton);
		assertTrue(screen() instanceof AddEditChoreFragment);

		fillChore("Mowing the lawn", "Front and back", "45");

		assertEquals("Chore created", toast());
		assertTrue(screen() instanceof ManageChoresFragment);
		int index = indexOf("Mowing the lawn");
		assertEquals(45, db().getAllChores().get(index).getMinutes());
		ListView list = view(R.id.chorelist);
		// The 17 starting chores plus the new one.
		assertEquals(18, list.getAdapter().getCount());
		assertEquals("Mowing the lawn", list.getAdapter().getItem(index));
	}

	@Test
	public void anEmptyFieldOrMinutesThatAreNoNumberAreRefused() {
		startWithUser("Ann");
		click(R.id.managechorebutton);
		click(R.id.createchorebutton);

		fillChore("Mowing the lawn", "", "45");
		assertEquals("Please make sure all fields are filled in", toast());
		// Both refusals show the same toast and keep the form open, and nothing is saved.
		fillChore("Mowing the lawn", "Front and back", "abc");
		assertEquals("Please make sure all fields are filled in", toast());

		assertTrue(screen() instanceof AddEditChoreFragment);
		assertEquals(17, db().getAllChores().size());
	}

	@Test
	public void aChoreIsEditedAndThenDeleted() {
		startWithUser("Ann");
		click(R.id.managechorebutton);
		clickRow(R.id.chorelist, indexOf("Ironing"));
		assertEquals("Ironing", text(R.id.chorename));

		type(R.id.chorename, "Ironing shirts");
		click(R.id.savechorebutton);
		assertEquals("Chore saved", toast());
		// Saving returns to the list, which reloads when shown again, so the new name is already
		// listed.
		assertEquals("Ironing shirts", ((ListView) view(R.id.chorelist)).getAdapter().getItem(indexOf("Ironing shirts")));

		clickRow(R.id.chorelist, indexOf("Ironing shirts"));
		click(R.id.deletechorebutton);
		confirm();

		assertEquals("Chore deleted", toast());
		assertEquals(-1, indexOf("Ironing shirts"));
		// The 17 starting chores less the deleted one.
		assertEquals(16, ((ListView) view(R.id.chorelist)).getAdapter().getCount());
	}

	/** On the complete chore screen: the chore, the user and the minutes, then OK. */
	private void completeChore(String chore, int userPosition, int minutes) {
		((Spinner) view(R.id.completechorelistspinner)).setSelection(indexOf(chore));
		((Spinner) view(R.id.completeuser)).setSelection(userPosition);
		// Runs pending main-thread work from the two selections before the minutes are set.
		idle();
		((SeekBar) view(R.id.completechoreseekbar)).setProgress(minutes - 1);
		click(R.id.plus);
		assertEquals(String.valueOf(minutes), text(R.id.completechoreminutes));
		click(R.id.completechorebutton);
		confirm();
	}

	@Test
	public void completingAChoreGivesTheCurrentUserPointsHistoryAndTotal() {
		startWithUser("Ann");
		long vacuuming = db().getAllChores().get(indexOf("Vacuuming")).getId();

		click(R.id.completechorebutton);
		completeChore("Vacuuming", 0, 25);

		assertEquals(25, db().getUser(1).getPoints());
		assertEquals(25, activity.getCurrentUser().getPoints());
		ArrayList<HistoryEvent> history = db().getHistory(0, 20, activity);
		assertEquals(1, history.size());
		assertEquals("Vacuuming", history.get(0).getName());
		assertEquals(vacuuming, history.get(0).getChoreId());
		assertEquals(25, db().getChoreTotal(1, vacuuming));
		assertTrue(screen() instanceof ViewProfileFragment);
		assertEquals("You gained 25 points!", text(R.id.profilemessage));
		// The bar shows 25 points against the 60 needed for the next level.
		assertEquals("25/60", barText(R.id.xp_txt));

		back();
		// 25 + 40 = 65 reaches that 60, so needsLevelUp is true and the message gains its level-up
		// line.
		completeChore("Vacuuming", 0, 40);
		// The chore total adds up across completions: 25 + 40.
		assertEquals(65, db().getChoreTotal(1, vacuuming));
		assertEquals(2, db().getUser(1).getLevel().getId());
		assertEquals("You gained 40 points!\nLevel up! You are now a Beginner.", text(R.id.profilemessage));
	}

	@Test
	public void completingAChoreForAnotherUserGivesThemThePoints() {
		startWithUser("Ann");
		User bob = makeUser("Bob", 100);

		// users are listed most points first: Bob, then Ann
		click(R.id.completechorebutton);
		completeChore("Dusting", 0, 20);

		// For another user, doPointGain shows only a toast, so no profile screen opens.
		assertEquals("Bob gained 20 points!", toast());
		assertEquals(120, db().getUser((int) bob.getId()).getPoints());
		// Ann, the current user, gains nothing.
		assertEquals(0, db().getUser(1).getPoints());
		assertTrue(db().getHistory(0, 20, activity).isEmpty());
		assertTrue(screen() instanceof MainFragment);
	}
}

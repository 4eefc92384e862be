/*
 * Runs the chore timer screen on simulated time. Each test makes a first user, opens the timer
 * from the home screen, then advances the main looper's clock to see what the display shows and
 * what submitting grants. Points and history are checked on user 1, the profile made by
 * startWithUser.
 */
package com.solrevan.android.choremasterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrevan.android.choremasterpro.fragment.ViewProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The timer's fragment is instrumented, so that its clock is Robolectric's and the test can let
 * minutes pass.
 */
@Config(instrumentedPackages = "com.solrevan.android.choremasterpro.fragment")
public class ChoreTimerTest extends AppTest {

	@Before
	public void openTimer() {
		startWithUser("Ann");
		click(R.id.choretimerbutton);
	}

	/**
	 * Advances the main looper's clock and runs everything that falls due in that time, such as
	 * the timer's display updates.
	 */
	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void underAMinuteIsTooShortAndResetClearsTheTime() {
		click(R.id.timerstartstopbutton);
		wait(50);
		assertEquals("00:00:50", text(R.id.timertime));

		click(R.id.submit);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Hey, that chore lasted less than a minute!"));
		confirm();

		click(R.id.timerstartstopbutton);
		wait(90);
		click(R.id.reset);
		assertEquals("00:00:00", text(R.id.timertime));
		assertEquals("Start", text(R.id.timerstartstopbutton));
		click(R.id.submit);
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Hey, that chore lasted less than a minute!"));

		// Neither refused submission granted points or wrote history.
		assertEquals(0, db().getUser(1).getPoints());
		assertTrue(db().getHistory(0, 20, activity).isEmpty());
	}

	@Test
	public void pausedTimeIsKeptAndTheWholeMinutesAreGranted() {
		click(R.id.timerstartstopbutton);
		assertEquals("Pause", text(R.id.timerstartstopbutton));
		wait(100);
		click(R.id.timerstartstopbutton);
		assertEquals("Start", text(R.id.timerstartstopbutton));
		// During the 600 s pause, the display keeps the 100 s counted so far: 00:01:40.
		wait(600);
		assertEquals("00:01:40", text(R.id.timertime));

		click(R.id.timerstartstopbutton);
		wait(30);
		// 100 + 30 = 130 s, of which the two whole minutes become points.
		assertEquals("00:02:10", text(R.id.timertime));
		click(R.id.submit);
		confirm();

		assertEquals(2, db().getUser(1).getPoints());
		assertEquals(2, db().getHistory(0, 20, activity).get(0).getMinutes());
		assertTrue(screen() instanceof ViewProfileFragment);
		back();
		// The timer screen comes back cleared after a submission.
		assertEquals("00:00:00", text(R.id.timertime));
	}
}

/*
 * Drives the chore-history screen through the activity and checks its paging, its empty state, the
 * removal of an event, and the two graphs it opens. History rows are seeded with addHistory at
 * times offset from the current clock, so row order and week membership depend on those offsets
 * rather than on fixed dates. The graph tests build a ViewGraphActivity from an intent, call the
 * registered JavaScript handler's loadGraph themselves, and read the javascript: URL the WebView
 * last loaded. The last test reads the bundled HTML pages and the scripts they reference.
 */
package com.solrevan.android.choremasterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.solrevan.android.choremasterpro.activity.ViewGraphActivity;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;
import com.solrevan.android.choremasterpro.profile.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Calendar;
import java.util.Scanner;

public class HistoryTest extends AppTest {

	/**
	 * One hour in milliseconds, typed long so products such as 8 * 24 * HOUR are computed in long.
	 */
	private static final long HOUR = 3600 * 1000L;

	private ListView list() {
		return view(R.id.historylist);
	}

	/**
	 * Casts the adapter item to HistoryEvent, so it only works while the list holds history rows.
	 */
	private String row(int position) {
		return ((HistoryEvent) list().getAdapter().getItem(position)).getName();
	}

	@Test
	public void historyPagesTwentyAtATimeNewestFirst() {
		startWithUser("Ann");
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 25; i++) {
			// Chore i is stamped (26 - i) hours ago: Chore 25 is 1 hour old and Chore 1 is 25
			// hours old, so newest-first order puts Chore 25 on top.
			addHistory(1, 1, "Chore " + i, 5, now - (26 - i) * HOUR);
		}
		click(R.id.viewchorehistorybutton);

		assertEquals(20, list().getAdapter().getCount());
		assertEquals("Chore 25", row(0));
		assertEquals(View.INVISIBLE, view(R.id.newerhistorybutton).getVisibility());

		click(R.id.olderhistorybutton);
		// The second page holds the remaining 25 - 20 = 5 rows, Chore 5 down to Chore 1, and no
		// older page is left.
		assertEquals(5, list().getAdapter().getCount());
		assertEquals("Chore 5", row(0));
		assertEquals("Chore 1", row(4));
		assertEquals(View.INVISIBLE, view(R.id.olderhistorybutton).getVisibility());

		click(R.id.newerhistorybutton);
		assertEquals("Chore 25", row(0));
	}

	@Test
	public void noHistoryShowsTheEmptyMessage() {
		startWithUser("Ann");
		click(R.id.viewchorehistorybutton);

		assertEquals(View.VISIBLE, view(R.id.choremessage).getVisibility());
		assertEquals("No history yet. Complete a chore to start it.", text(R.id.choremessage));
		// With no history the list gets no adapter at all, not an empty one.
		assertNull(list().getAdapter());
	}

	@Test
	public void removingAnEventTakesOffItsPointsAndTotalAndMayLowerTheLevel() {
		startWithUser("Ann");
		// Ironing gives 50 points to chore 11 and Dusting 20 to chore 15; the 70 together reach
		// level 2, while 50 alone stays at level 1, as the assertions after the removal show.
		activity.doPointGain("Ironing", 50, activity.getCurrentUser(), 11, false);
		activity.doPointGain("Dusting", 20, activity.getCurrentUser(), 15, false);
		assertEquals(2, db().getUser(1).getLevel().getId());
		click(R.id.viewchorehistorybutton);

		// The test does not rely on which of the two rows comes first, so it finds Dusting's
		// position by its name.
		int dusting = row(0).equals("Dusting") ? 0 : 1;
		longPressRow(R.id.historylist, dusting);
		confirm();

		User ann = db().getUser(1);
		assertEquals(50, ann.getPoints());
		assertEquals(1, ann.getLevel().getId());
		// The removed chore's total drops to 0; its user-chore row stays.
		assertEquals(0, db().getChoreTotal(1, 15));
		assertEquals(50, db().getChoreTotal(1, 11));
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Ironing", row(0));
		assertEquals("1", barText(R.id.level));
	}

	/**
	 * Builds the graph activity and calls loadGraph on whichever handler type is registered under
	 * "handler", in place of the page script's handler.loadGraph() call. The idle() calls let
	 * queued main-thread work finish before the URL is read.
	 */
	private ShadowWebView graph(Intent intent) {
		ViewGraphActivity graph = Robolectric.buildActivity(ViewGraphActivity.class, intent).setup().get();
		idle();
		ShadowWebView web = shadowOf((WebView) graph.findViewById(R.id.graphwebview));
		if (web.getJavascriptInterface("handler") instanceof ViewGraphActivity.GraphHandler) {
			((ViewGraphActivity.GraphHandler) web.getJavascriptInterface("handler")).loadGraph();
		} else {
			((ViewGraphActivity.PieHandler) web.getJavascriptInterface("handler")).loadGraph();
		}
		idle();
		return web;
	}

	@Test
	public void theGraphGetsThisWeeksMinutesPerWeekday() {
		startWithUser("Ann");
		long now = System.currentTimeMillis();
		// Only 10 + 30 = 40 minutes count: the 60-minute entry is 8 days old and the 45-minute
		// entry has 2 as its first argument, unlike the current user's entries.
		addHistory(1, 1, "Doing the dishes", 10, now - 1000);
		addHistory(1, 2, "Preparing dinner", 30, now - 2000);
		addHistory(1, 2, "Preparing dinner", 60, now - 8 * 24 * HOUR);
		addHistory(2, 2, "Preparing dinner", 45, now - 3000);
		click(R.id.viewchorehistorybutton);
		click(R.id.chorehistorygraph);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewGraphActivity.class.getName(), intent.getComponent().getClassName());
		ShadowWebView web = graph(intent);

		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's Sunday = 1 to Saturday = 7 onto Monday = 1 to Sunday = 7: a Wednesday
		// has DAY_OF_WEEK 4 and becomes 3, and Sunday 1 becomes 7.
		day = day == Calendar.SUNDAY ? 7 : day - 1;
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(
				"javascript:GotGraph([{label : \"Completed minutes this week\", data:[[" + day + ",40]],"));
	}

	@Test
	public void thePieGetsASliceForEachOfTheCurrentUsersChores() {
		startWithUser("Ann");
		User bob = makeUser("Bob", 0);
		activity.doPointGain("Ironing", 50, activity.getCurrentUser(), 11, false);
		activity.doPointGain("Dusting", 20, activity.getCurrentUser(), 15, false);
		activity.doPointGain("Vacuuming", 30, bob, 14, false);

		ShadowWebView web = graph(new Intent(activity, ViewGraphActivity.class).putExtra(Constants.EXTRA_PIE_CHART, true));

		// Bob's Vacuuming must not appear; the slices are the current user's chores in the order
		// they were logged.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith(
				"javascript:GotGraph([{\"label\":\"Ironing\",\"data\":50},{\"label\":\"Dusting\",\"data\":20}],"));
	}

	private String asset(String path) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole asset
		// as one token.
		return new Scanner(activity.getAssets().open(path)).useDelimiter("\\A").next();
	}

	@Test
	public void theGraphPagesAndTheirScriptsAreInTheBuild() throws Exception {
		startWithUser("Ann");
		for (String page : new String[] { "basic.html", "pie.html" }) {
			String scripts = "";
			// Splitting on the opening of each script tag puts each src value at the start of a
			// piece; the text before the first tag has no .js" and is skipped.
			for (String tag : asset("flot/html/" + page).split("<script src=\"")) {
				if (tag.contains(".js\"")) {
					// The src is cut at its closing quote and resolved against flot/html;
					// normalize() collapses .. segments, so a src of ../a.js becomes flot/a.js.
					scripts += asset(new File("flot/html/" + tag.substring(0, tag.indexOf('"'))).toPath().normalize().toString());
				}
			}
			assertTrue(scripts.contains("function GotGraph(data, options)"));
			assertTrue(scripts.contains("handler.loadGraph()"));
			assertTrue(scripts.contains("$.plot"));
			// Only pie.html may load a script that registers a plot plugin.
			assertEquals(page.equals("pie.html"), scripts.contains("$.plot.plugins.push"));
		}
	}
}

/*
 * Shows the chore history one page at a time, with a button to open a graph and a way to remove
 * single events. onCreate counts the events through MainActivity's data adapter, and onCreateView
 * uses that count to set up the empty message and the paging buttons. The Older and Newer buttons
 * move offset by Constants.DEFAULT_HISTORY_LIMIT, and drawList then loads that page and rebuilds
 * the list. A long press on a row opens a confirmation dialog. Confirming it takes the event's
 * minutes off the chore total and the user's points, recomputes the level, saves the user, deletes
 * the event, recounts and redraws from the first page.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.Constants;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.activity.ViewGraphActivity;
import com.solrevan.android.choremasterpro.adapter.HistoryListAdapter;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;
import com.solrevan.android.choremasterpro.profile.Levels;
import com.solrevan.android.choremasterpro.profile.User;

import java.util.ArrayList;

public class ChoreHistoryFragment extends Fragment implements View.OnClickListener {
	private TextView mLongPress, mChoreMessage;
	private Button mOlderButton, mNewerButton, mGraph;
	private ListView mHistoryList;
	/**
	 * Index of the first event on the current page, passed to getHistory. It moves by whole page
	 * sizes and returns to 0 after a deletion. It is a field, so a rebuilt view redraws the same
	 * page.
	 */
	private int offset = 0;
	/**
	 * Total number of history events. It is compared with offset to decide whether an older page
	 * exists.
	 */
	private long eventCount;
	private ArrayList<HistoryEvent> history;
	/**
	 * Loaded from the data adapter inside the remove dialog and passed on to MainActivity.setUser
	 * once the removal is done.
	 */
	private User user;

	/**
	 * Request code used when starting ViewGraphActivity from the graph button.
	 */
	public static final int REQUEST_GRAPH = 9;

	private static final String TAG = "ChoreHistoryFragment";

	/**
	 * Returns a new instance of the ChoreHistoryFragment.
	 * 
	 * @return a new ChoreHistoryFragment
	 */
	public static ChoreHistoryFragment newInstance() {
		ChoreHistoryFragment frag = new ChoreHistoryFragment();

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// eventCount is read here and again after each deletion. onCreateView and drawList use it
		// for the empty message and for paging.
		super.onCreate(savedInstanceState);

		// Count history!
		eventCount = ((MainActivity) getActivity()).getDataAdapter().countHistory(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.chore_history);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_chorehistory, container, false);

		mLongPress = (TextView) v.findViewById(R.id.chorehistorylongpress);
		mChoreMessage = (TextView) v.findViewById(R.id.choremessage);
		mHistoryList = (ListView) v.findViewById(R.id.historylist);
		mOlderButton = (Button) v.findViewById(R.id.olderhistorybutton);
		mNewerButton = (Button) v.findViewById(R.id.newerhistorybutton);
		mGraph = (Button) v.findViewById(R.id.chorehistorygraph);

		mOlderButton.setOnClickListener(this);
		mNewerButton.setOnClickListener(this);
		mGraph.setOnClickListener(this);

		// With no events, the message and the long-press hint are swapped and Newer is hidden.
		// Otherwise the message is emptied and collapsed to zero height. The delete path sets the
		// text and max height again if the count later drops to zero.
		if (eventCount == 0) {
			mChoreMessage.setVisibility(View.VISIBLE);
			mLongPress.setVisibility(View.INVISIBLE);
			mNewerButton.setVisibility(View.INVISIBLE);
		} else {
			mChoreMessage.setText("");
			mChoreMessage.setHeight(0);
		}

		// Older shows only when the events don't fit on one page. With a limit of 20, a count of
		// 25 shows it and a count of 20 hides it.
		if (eventCount > Constants.DEFAULT_HISTORY_LIMIT) {
			Log.d(TAG, eventCount + " history events found");
			mOlderButton.setVisibility(View.VISIBLE);
		} else {
			mOlderButton.setVisibility(View.INVISIBLE);
		}

		// Nothing is loaded when there are no events. drawList then resets both button states to
		// match offset.
		if (eventCount > 0) {
			drawList(offset);
		}

		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.chore_history);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newerhistorybutton:
			// The UI can't take offset below zero, because drawList hides Newer whenever offset is
			// 0.
			offset -= Constants.DEFAULT_HISTORY_LIMIT;

			drawList(offset);
			break;
		case R.id.olderhistorybutton:
			offset += Constants.DEFAULT_HISTORY_LIMIT;

			drawList(offset);
			break;
		case R.id.chorehistorygraph:
			Log.d(TAG, "Moving to graph");
			
			Intent intent = new Intent(getActivity(), ViewGraphActivity.class);
			startActivityForResult(intent, REQUEST_GRAPH);
			break;
		default:
			break;
		}
	}

	/**
	 * Fill the list with our history events.
	 */
	private void drawList(int offset) {
		history = ((MainActivity) getActivity()).getDataAdapter().getHistory(offset, Constants.DEFAULT_HISTORY_LIMIT, getActivity());

		if (offset == 0) {
			mNewerButton.setVisibility(View.INVISIBLE);
		} else {
			mNewerButton.setVisibility(View.VISIBLE);
		}

		// Older hides when the events left from offset fit on one page. With count 45 and limit
		// 20, offset 20 leaves 25 and shows it, while offset 40 leaves 5 and hides it.
		if ((eventCount - offset) <= Constants.DEFAULT_HISTORY_LIMIT) {
			mOlderButton.setVisibility(View.INVISIBLE);
		} else {
			mOlderButton.setVisibility(View.VISIBLE);
		}

		// A new adapter is built on every draw, so the list always shows exactly the page just
		// fetched.
		HistoryListAdapter hla = new HistoryListAdapter(getActivity());
		hla.setHistory(history);

		mHistoryList.setAdapter(hla);

		// The row id reported by HistoryListAdapter is handed to the dialog as the event id.
		// Returning false leaves the long click unconsumed.
		mHistoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				// Show dialog here asking if they'd really like to delete this.
				showRemoveHistoryDialog(id);

				return false;
			}
		});
	}

	/**
	 * Shows a dialog asking the user if they really want to remove this.
	 */
	private void showRemoveHistoryDialog(final long eventId) {
		// Build an alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		StringBuilder message = new StringBuilder();

		message.append("Are you sure you wish to remove this event from your history?\n\n");
		message.append("This will deduct from your totals and you may even lose a level!");

		builder.setMessage(message.toString())
		.setPositiveButton("Remove it!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// An id of 0 skips the whole removal, including the recount and redraw.
				if (eventId != 0) {
					HistoryEvent event = ((MainActivity) getActivity()).getDataAdapter().getHistoryEvent(eventId);

					Log.i(TAG, "Removing event: " + event);

					user = ((MainActivity) getActivity()).getDataAdapter().getCurrentUser(getActivity());

					// If the event or the user is null, nothing is deducted or deleted. The user
					// is still passed to setUser, and the list is still recounted and redrawn.
					if (event != null && user != null) {
						// Check and update the chore totals, if applicable:
						int totalMinutes = ((MainActivity) getActivity()).getDataAdapter().getChoreTotal(user.getId(), event.getChoreId());

						// A result of -1 skips the chore-total update. Otherwise a total of 90
						// minutes and an event of 30 gives a new total of 60.
						if (totalMinutes != -1) {
							Log.i(TAG, "Decrementing chore total by: " + event.getMinutes());

							// Deduct this from the total.
							int newTotal = totalMinutes - event.getMinutes();

							((MainActivity) getActivity()).getDataAdapter().updateChoreTotal(user.getId(), event.getChoreId(), newTotal);
						}

						// Points drop by the event's minutes, for example 120 - 30 = 90. The level
						// is then derived again from the new points through Levels, so it can go
						// down.
						user.setPoints(user.getPoints() - event.getMinutes());
						Log.i(TAG, "Set user total to: " + user.getPoints());

						user.setLevel(Levels.getLevelForPoints(user.getPoints()));
						
						Log.i(TAG, "Setting user level to: " + user.getLevel());
						
						((MainActivity) getActivity()).getDataAdapter().updateUser(user);

						// Delete the event.
						((MainActivity) getActivity()).getDataAdapter().deleteHistoryEvent(event);
					}

					Log.i(TAG, "Finished removing history event");

					// Make sure our user is updated in memory.
					((MainActivity) getActivity()).setUser(user);

					// Now update our list view by pulling from the DB.
					eventCount = ((MainActivity) getActivity()).getDataAdapter().countHistory(getActivity());
					if (eventCount == 0) {
						mChoreMessage.setText(R.string.no_chore_history);
						mChoreMessage.setMaxHeight(Integer.MAX_VALUE);
						mLongPress.setVisibility(View.INVISIBLE);
					}
					// The count has changed, so the view returns to the first page. drawList works
					// out both buttons again from the new eventCount.
					offset = 0;
					drawList(offset);
				}
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User canceled the dialog.
				dialog.cancel();
			}
		});

		// Create the AlertDialog object and show it.
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}

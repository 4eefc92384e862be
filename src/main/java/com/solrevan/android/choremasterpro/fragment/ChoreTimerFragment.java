/*
 * Runs a pausable stopwatch for a chore picked from a spinner and submits the timed whole minutes
 * as points through MainActivity.doPointGain. While timing is true, a Handler reruns countTask
 * every second. countTask adds wall-clock time since mStartTime to the time banked in mResumeTime,
 * and drawTime shows the total as HH:MM:SS and updates mMinutes. Pausing banks the elapsed time
 * and a later start sets a new mStartTime. Submit stops the clock and then either rejects runs
 * under one minute or asks for confirmation and resets. The timer fields, the hidden flag and the
 * user go into the saved-state bundle and are read back in onCreate. onPause stops the ticks and
 * onResume redraws and restarts them if timing.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.chore.Chore;
import com.solrevan.android.choremasterpro.profile.User;

import java.util.ArrayList;

public class ChoreTimerFragment extends Fragment implements View.OnClickListener {
	private Button mSubmit, mReset;
	private Spinner mChoreListSpinner;
	/**
	 * Chores in spinner order: the selected spinner position indexes this list directly when
	 * submitting.
	 */
	private ArrayList<Chore> chores;
	private TextView mTime;
	private Button mStartStopButton;

	private User user;

	// Timer variables
	private Handler mHandler = new Handler();
	/**
	 * Wall-clock time of the latest start, from System.currentTimeMillis.
	 */
	private long mStartTime = 0;
	/**
	 * Milliseconds banked from earlier runs, added to on each pause or submit.
	 */
	private long mResumeTime = 0;
	/**
	 * Whole elapsed minutes as of the last drawTime; this is what gets submitted.
	 */
	private int mMinutes = 0;
	private boolean timing = false;
	private long millis = 0;

	/**
	 * Mirrors onHiddenChanged and is saved, so a recreated fragment can hide itself again in
	 * onCreate.
	 */
	private boolean isHidden = false;

	private static final String HIDDEN = "hidden";
	private static final String START_TIME = "start_time";
	private static final String RESUME_TIME = "resume_time";
	private static final String MILLIS = "millis";
	private static final String TIMING = "timing";
	private static final String USER = "user";

	private static final String TAG = "ChoreTimerFragment";

	/**
	 * Returns a new instance of the ChoreTimerFragment.
	 * 
	 * @return a new ChoreTimerFragment
	 */
	public static ChoreTimerFragment newInstance() {
		ChoreTimerFragment frag = new ChoreTimerFragment();

		return frag;
	}

	private Runnable countTask = new Runnable() {
		public void run() {
			// Total equals the current run plus the banked time. For example, 40 s banked and 5 s
			// since the restart gives 45000 ms.
			if (mResumeTime > 0) {
				millis = (System.currentTimeMillis() - mStartTime) + mResumeTime;
			}
			else {
				millis = System.currentTimeMillis() - mStartTime;
			}

			drawTime();			
			// Re-posts itself every second until removeCallbacks is called in onPause, pause,
			// submit or reset.
			mHandler.postDelayed(this, 1000);
		}
	};

	private void drawTime() {

		// For millis = 3,725,000 (3725 s): seconds = 5, minutes = 62 and then 2 within the hour,
		// hours = 1, mMinutes = 62, shown as "01:02:05".
		int seconds = (int) ((millis / 1000) % 60);
		int minutes = (int) ((millis / 1000) / 60);
		
		// Keep only the minutes within the current hour.
		minutes = minutes % 60;
		
		int hours = (int) ((millis / 1000) / 60 / 60);
		seconds = seconds % 60;
		mMinutes = (int) ((millis / 1000) / 60);

		String secondString;
		String minuteString;
		String hourString;

		// Each part is padded to two digits. Hours are not capped, so 100 hours or more shows
		// three digits.
		if (seconds < 10) {
			secondString = "0" + seconds;
		} else {
			secondString = String.valueOf(seconds);
		}
		if (minutes < 10) {
			minuteString = "0" + minutes;
		} else {
			minuteString = String.valueOf(minutes);
		}
		if (hours < 10) {
			hourString = "0" + hours;
		} else {
			hourString = String.valueOf(hours);
		}

		mTime.setText(hourString + ":" + minuteString + ":" + secondString);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The chores come from the data adapter and the user from the activity; a saved parcelable
		// user replaces that user.
		chores = ((MainActivity) getActivity()).getDataAdapter().getAllChores();
		user = ((MainActivity) getActivity()).getCurrentUser();

		if (savedInstanceState != null) {
			isHidden = savedInstanceState.getBoolean(HIDDEN);
			mResumeTime = savedInstanceState.getLong(RESUME_TIME);
			mStartTime = savedInstanceState.getLong(START_TIME);
			// mStartTime is an absolute clock value, so if timing was on, time that passed while
			// the fragment was gone still counts once ticking resumes.
			millis = savedInstanceState.getLong(MILLIS);
			timing = savedInstanceState.getBoolean(TIMING);
			user = savedInstanceState.getParcelable(USER);
		}

		// The hidden state is applied again through a fragment transaction after recreation.
		if (isHidden) {
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(HIDDEN, isHidden);
		outState.putLong(RESUME_TIME, mResumeTime);
		outState.putLong(START_TIME, mStartTime);
		outState.putLong(MILLIS, millis);
		outState.putBoolean(TIMING, timing);
		outState.putParcelable(USER, user);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_choretimer, container, false);

		mSubmit = (Button) v.findViewById(R.id.submit);
		mReset = (Button) v.findViewById(R.id.reset);

		mSubmit.setOnClickListener(this);
		mReset.setOnClickListener(this);

		mChoreListSpinner = (Spinner) v.findViewById(R.id.choretimerlistspinner);
		mTime = (TextView) v.findViewById(R.id.timertime);
		mStartStopButton = (Button) v.findViewById(R.id.timerstartstopbutton);

		mStartStopButton.setOnClickListener(this);

		// The spinner shows names from the chores list, so adapter positions match list indices.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getActivity(), R.layout.spinner,
				Chore.getChoreNamesFromList(chores));
		adapter.setDropDownViewResource(R.layout.spinneritem);

		mChoreListSpinner.setAdapter(adapter);

		// A restored running timer gets its Pause label back and starts ticking.
		if (timing) {
			mStartStopButton.setText(R.string.pause);

			mHandler.removeCallbacks(countTask);
			mHandler.post(countTask);
		}


		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.chore_timer);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		isHidden = hidden;

		// Each time it becomes visible, it sets the action bar title again and asks MainActivity
		// to show the bottom fragment.
		if (!hidden) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.chore_timer);

			((MainActivity) getActivity()).showBottomFragment();
		}
	}

	@Override
	public void onPause() {
		// Stop the timer.
		super.onPause();

		// timing stays as it is here, so onResume knows to post countTask again.
		mHandler.removeCallbacks(countTask);
	}

	@Override
	public void onResume() {
		// Resume the timer.
		super.onResume();

		// Redraws from the stored millis, so a paused or restored time appears before any tick.
		drawTime();
		
		if (timing) {
			mHandler.post(countTask);
		}
	}

	/**
	 * Resets all of our on screen labels.
	 */
	private void resetLabels() {
		mTime.setText("00:00:00");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timerstartstopbutton:
			if (timing) {
				Log.i(TAG, "Stopping chore timer");

				mStartStopButton.setText(R.string.start);
				timing = false;
				mHandler.removeCallbacks(countTask);
				// Banks this run. For example, a start at t=1000 and a pause at t=61000 adds 60000
				// ms.
				mResumeTime += System.currentTimeMillis() - mStartTime;
			} else {
				Log.i(TAG, "Starting chore timer");

				mStartStopButton.setText(R.string.pause);
				timing = true;
				mStartTime = System.currentTimeMillis();
				mHandler.post(countTask);
			}
			break;
		case R.id.submit:
			
			// The ticks stop first. If the clock was running, its elapsed time is banked.
			mHandler.removeCallbacks(countTask);
			// Stop the timer before submitting.
			if (timing) {
				mStartStopButton.setText(R.string.start);
				mResumeTime += System.currentTimeMillis() - mStartTime;
			}
			
			timing = false;

			// Check to see that we're submitting at least 1 minute.
			if (mMinutes < 1) {
				// Not a long enough chore to count!
				showShortDialog();
			} else {
				showSubmitDialog();
			}
			break;
		case R.id.reset:
			reset();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets this chore timer to 00:00:00
	 */
	private void reset() {
		resetLabels();
		mMinutes = 0;

		if (timing) {
			mStartStopButton.setText(R.string.start);
		}

		timing = false;

		mHandler.removeCallbacks(countTask);

		// Clears every timer value so the next start counts from zero.
		millis = 0;
		mResumeTime = 0;
		mStartTime = System.currentTimeMillis();	
	}

	/**
	 * Shows the yes/no dialog when submitting.
	 */
	private void showSubmitDialog() {
		// Build an alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		String s = "Submit these minutes for the chore: \n\n\""
				+ mChoreListSpinner.getSelectedItem() + "\"?";

		builder.setMessage(s);

		// Add the OK/Cancel buttons
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The chore id and name both come from the selected position. reset then runs only
				// after doPointGain, so cancelling leaves the paused time in place.
				long choreId = Chore.getChoreIdFromPosition(chores,
						mChoreListSpinner.getSelectedItemPosition());

				((MainActivity) getActivity()).doPointGain(chores.get(mChoreListSpinner
						.getSelectedItemPosition()).getName(), mMinutes, user, choreId, true);

				reset();

				Log.i(TAG, "Completing chore id: " + choreId);
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User canceled the dialog.
				dialog.cancel();
			}
		});

		// Create the AlertDialog object and show it.
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shown when a user ALMOST submitted a new chore. 
	 */
	private void showShortDialog() {
		// Shows a dialog saying that the minutes for that chore were too short
		// to record.

		// Build an alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		StringBuilder message = new StringBuilder();

		message.append("Hey, that chore lasted less than a minute!\n\n");
		message.append("I think you should try and spend a little more time on your chores.\n\n");
		message.append("No offense, but that's hardly worth recording.");


		builder.setMessage(message.toString());

		// Add the OK button
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// Create the AlertDialog object and show it.
		AlertDialog dialog = builder.create();
		dialog.show();
	}	
}

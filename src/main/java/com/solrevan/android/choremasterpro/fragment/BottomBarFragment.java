package com.solrevan.android.choremasterpro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.profile.Levels;
import com.solrevan.android.choremasterpro.profile.User;

/**
 * This shows the current user's name, level number and progress toward the next level.
 */
public class BottomBarFragment extends Fragment {

	@SuppressWarnings("unused")
	private static final String TAG = BottomBarFragment.class.getSimpleName();
	
	private TextView mUsername;
	private TextView mXPTxt;
	private TextView mLevelTxt;
	private ProgressBar mXPBar;
	
	public static BottomBarFragment newInstance() {
		
		BottomBarFragment frag = new BottomBarFragment();
		
		return frag;
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_bottom_bar, container, false);
		
		// get the textviews
		mUsername = (TextView) v.findViewById(R.id.username);
		
		mXPTxt = (TextView) v.findViewById(R.id.xp_txt);
		
		mLevelTxt = (TextView) v.findViewById(R.id.level);
		
		mXPBar = (ProgressBar) v.findViewById(R.id.xp_bar);
		
		// This must run after the views above are found, because drawUser writes to them.
		drawUser();
			
		return v;
		
	}
	
	/**
	 * The activity must be a MainActivity. Calling this before onCreateView fails because the
	 * views are still null.
	 */
	public void drawUser() {
		
		User user = ((MainActivity) getActivity()).getCurrentUser();
		
		// draw to screen
		
		mUsername.setText(getString(R.string.current_user) + " "
				+ user.getName());

		// if user is max level
		if (user.getLevel().getId() == Levels.getLastLevel().getId()) {

			// There is no next level at the top to measure a gap against, so the bar is shown full
			// and the XP text is hidden.
			mXPBar.setProgress(100);
			mXPTxt.setVisibility(View.INVISIBLE);
			mLevelTxt.setText(String.valueOf(user.getLevel().getId()));

		} else {

			// set the rest
	
			// get the level gap (how many points between before next level?)

			// get current level
			// get next level
			// subtract current level points from next level points

			long levelGap = Levels.getLevel(user.getLevel().getId() + 1)
					.getPoints()
					- Levels.getLevel(user.getLevel().getId()).getPoints();
	
			// get progress to next level

			// subtract user points from current level points

			long pointsCompleted = user.getPoints()
					- Levels.getLevel(user.getLevel().getId()).getPoints();
	
			// subtract progress to next level from the gap to work out how many
			// points
			// remaining

			long pointsRemaining = levelGap - pointsCompleted;

			// Suppose the current level needs 100 points, the next needs 250, and the user has
			// 175. Then the gap is 150, completed is 75, the text reads "75/150" and progress is
			// 50.
			mXPTxt.setText(pointsCompleted + "/" + levelGap);
			mLevelTxt.setText(String.valueOf(user.getLevel().getId()));

			// find out what percentage the completed XP is of the gap

			double percentComplete = (double) pointsCompleted
					/ (double) levelGap;

			// This relies on the next level needing more points than the current one. A zero gap
			// gives a NaN or infinite ratio.
			int progress = (int) Math.round(100 * percentComplete);

			mXPBar.setProgress(progress);

		}
		
	}

	/**
	 * Showing the fragment again does not redraw it; drawUser must be called to refresh.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		
	}

	
	
}

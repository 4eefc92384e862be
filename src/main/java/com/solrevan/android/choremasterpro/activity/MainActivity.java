package com.solrevan.android.choremasterpro.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.solrevan.android.choremasterpro.Preferences;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.chore.HistoryEvent;
import com.solrevan.android.choremasterpro.db.ChoreMasterDataAdapter;
import com.solrevan.android.choremasterpro.fragment.BottomBarFragment;
import com.solrevan.android.choremasterpro.fragment.ChoreHistoryFragment;
import com.solrevan.android.choremasterpro.fragment.ChoreTimerFragment;
import com.solrevan.android.choremasterpro.fragment.CompleteChoreFragment;
import com.solrevan.android.choremasterpro.fragment.EditProfileFragment;
import com.solrevan.android.choremasterpro.fragment.MainFragment;
import com.solrevan.android.choremasterpro.fragment.ManageChoresFragment;
import com.solrevan.android.choremasterpro.fragment.ManageProfilesFragment;
import com.solrevan.android.choremasterpro.fragment.ViewProfileFragment;
import com.solrevan.android.choremasterpro.profile.User;

/**
 * The start. Screens are fragments in one container: each load hides the one on screen and adds
 * the next on the back stack. The bottom bar below them shows the current user.
 */
public class MainActivity extends ActionBarActivity {

	private ChoreMasterDataAdapter mDataAdapter;
	private BottomBarFragment mBottomBar;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The upgrade from database version 1 writes a preference, so preferences load before the
		// database opens. Both come before super.onCreate, which recreates saved fragments that
		// read the user and the database.
		Preferences.initialise(this);
		user = getDataAdapter().getCurrentUser(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (savedInstanceState != null) {
			mBottomBar = (BottomBarFragment) getFragmentManager().findFragmentById(R.id.bottombar);
		} else if (user == null) {
			// first run: the first profile has to be made
			getFragmentManager().beginTransaction()
					.add(R.id.container, EditProfileFragment.newInstance(true, true)).commit();
		} else {
			getFragmentManager().beginTransaction().add(R.id.container, MainFragment.newInstance()).commit();
			showBottomFragment();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDataAdapter.close();
	}

	public ChoreMasterDataAdapter getDataAdapter() {
		if (mDataAdapter == null) {
			mDataAdapter = new ChoreMasterDataAdapter(this);
			mDataAdapter.open();
		}
		return mDataAdapter;
	}

	/**
	 * Not named getUser, which Context already has with another return type.
	 */
	public User getCurrentUser() {
		return user;
	}

	/**
	 * Makes the user the current one, remembered across restarts, and redraws the bottom bar.
	 */
	public void setUser(User user) {
		this.user = user;
		Preferences.getInstance().setUserId(user.getId());
		Preferences.getInstance().savePreferences();
		if (mBottomBar != null && mBottomBar.getView() != null) {
			mBottomBar.drawUser();
		}
	}

	public void showToast(String message, int length) {
		Toast.makeText(this, message, length).show();
	}

	public void showBottomFragment() {
		if (mBottomBar == null) {
			mBottomBar = BottomBarFragment.newInstance();
			getFragmentManager().beginTransaction().add(R.id.bottombar, mBottomBar).commit();
		} else {
			getFragmentManager().beginTransaction().show(mBottomBar).commit();
			if (mBottomBar.getView() != null) {
				mBottomBar.drawUser();
			}
		}
	}

	public void hideBottomFragment() {
		if (mBottomBar != null) {
			getFragmentManager().beginTransaction().hide(mBottomBar).commit();
		}
	}

	/**
	 * Hides the screen on show and puts the fragment over it, so that Back returns to it.
	 */
	public void loadFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction().hide(fm.findFragmentById(R.id.container))
				.add(R.id.container, fragment).addToBackStack(null).commit();
	}

	public void loadManageChoresFragment() {
		loadFragment(ManageChoresFragment.newInstance());
	}

	public void loadCompleteChoreFragment() {
		loadFragment(CompleteChoreFragment.newInstance());
	}

	public void loadChoreTimerFragment() {
		loadFragment(ChoreTimerFragment.newInstance());
	}

	public void loadChoreHistoryFragment() {
		loadFragment(ChoreHistoryFragment.newInstance());
	}

	public void loadManageProfilesFragment() {
		loadFragment(ManageProfilesFragment.newInstance());
	}

	public void loadViewProfileFragment(boolean showPointGainMessage, boolean showLevelUpMessage,
			boolean firstProfileView, int points) {
		loadFragment(ViewProfileFragment.newInstance(showPointGainMessage, showLevelUpMessage,
				firstProfileView, points));
	}

	/**
	 * After the first profile is saved: the home screen takes the form's place, with the new
	 * profile and its welcome over it.
	 */
	public void loadViewProfileFragmentFirstTime() {
		MainFragment main = MainFragment.newInstance();
		getFragmentManager().beginTransaction().replace(R.id.container, main).commit();
		showBottomFragment();
		getFragmentManager().beginTransaction().hide(main)
				.add(R.id.container, ViewProfileFragment.newInstance(false, false, true, 0))
				.addToBackStack(null).commit();
	}

	/**
	 * The one place points are granted, a point a minute: the chore goes into the user's history
	 * and chore total, and the points onto the user, who may level up.
	 */
	public void doPointGain(String choreName, int minutes, User user, long choreId, boolean selfGain) {
		getDataAdapter().addToHistory(
				new HistoryEvent(choreName, (int) choreId, minutes, System.currentTimeMillis()), user);
		getDataAdapter().addToChoreTotal(choreId, minutes, user);
		boolean levelUp = user.needsLevelUp(minutes);
		User updated = getDataAdapter().addPointsToUser(user, minutes);

		if (selfGain) {
			setUser(updated);
			loadViewProfileFragment(Preferences.getInstance().isShowGainMessage(), levelUp, false, minutes);
		} else {
			showToast(user.getName() + " gained " + minutes + " points!", Toast.LENGTH_SHORT);
		}
	}

}

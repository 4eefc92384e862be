/*
 * Shows the current user's picture, level and points, plus a message built from the creation
 * arguments, and leads on to the profile editor or a pie chart activity. The user is read from
 * MainActivity.getCurrentUser each time the screen is drawn. So after doPointGain has called
 * setUser, the screen shows the updated points and level. The fields are filled when the view is
 * made and again each time the fragment is shown after being hidden.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.Constants;
import com.solrevan.android.choremasterpro.FileUtils;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.activity.ViewGraphActivity;
import com.solrevan.android.choremasterpro.profile.User;
import com.squareup.picasso.Picasso;

/**
 * The current user's picture, name, level and points, with the messages the arguments ask for.
 */
public class ViewProfileFragment extends Fragment implements View.OnClickListener {

	private ImageView mPhoto;
	private TextView mName;
	private TextView mLevel;
	private TextView mLevelName;
	private TextView mLevelDescription;
	private TextView mPoints;

	/**
	 * Every option goes into the arguments bundle, which the fragment manager keeps when it
	 * recreates the fragment. For example, the first-profile welcome passes (false, false, true,
	 * 0).
	 */
	public static ViewProfileFragment newInstance(boolean showPointGainMessage,
			boolean showLevelUpMessage, boolean firstProfileView, int points) {
		ViewProfileFragment frag = new ViewProfileFragment();
		Bundle args = new Bundle();
		args.putBoolean(Constants.EXTRA_SHOW_POINT_GAIN_MESSAGE, showPointGainMessage);
		args.putBoolean(Constants.EXTRA_SHOW_LEVELUP_MESSAGE, showLevelUpMessage);
		args.putBoolean(Constants.EXTRA_FIRST_PROFILE_VIEW, firstProfileView);
		args.putInt(Constants.EXTRA_POINT_GAIN, points);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_view_profile, container, false);

		mPhoto = (ImageView) v.findViewById(R.id.profilephoto);
		mName = (TextView) v.findViewById(R.id.profilename);
		mLevel = (TextView) v.findViewById(R.id.profilelevel);
		mLevelName = (TextView) v.findViewById(R.id.profilelevelname);
		mLevelDescription = (TextView) v.findViewById(R.id.profileleveldescription);
		mPoints = (TextView) v.findViewById(R.id.profilepoints);
		v.findViewById(R.id.profileeditbutton).setOnClickListener(this);
		v.findViewById(R.id.profilepiebutton).setOnClickListener(this);

		drawUser();

		Bundle args = getArguments();
		User user = ((MainActivity) getActivity()).getCurrentUser();
		// Each part ends in a newline, and trim drops the last one; with no flag set, the message
		// is empty. For a 40-point gain that levels up, the text is "You gained 40 points!\nLevel
		// up! You are now a Beginner."
		StringBuilder message = new StringBuilder();
		if (args.getBoolean(Constants.EXTRA_FIRST_PROFILE_VIEW)) {
			message.append("Welcome, " + user.getName() + "! Every minute of chores earns you a point.\n");
		}
		if (args.getBoolean(Constants.EXTRA_SHOW_POINT_GAIN_MESSAGE)) {
			message.append("You gained " + args.getInt(Constants.EXTRA_POINT_GAIN) + " points!\n");
		}
		if (args.getBoolean(Constants.EXTRA_SHOW_LEVELUP_MESSAGE)) {
			// The level name is read from the current user, which already holds the new level,
			// because doPointGain calls setUser with the updated user before loading this screen.
			message.append("Level up! You are now a " + user.getLevel().getName() + ".\n");
		}
		((TextView) v.findViewById(R.id.profilemessage)).setText(message.toString().trim());

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.view_profile);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Back from the editor: the name or picture may have changed.
		if (!hidden) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.view_profile);
			drawUser();
			((MainActivity) getActivity()).showBottomFragment();
		}
	}

	private void drawUser() {
		User user = ((MainActivity) getActivity()).getCurrentUser();

		// Loads the profile picture from its file path, scaled to a square of profile_img_size
		// pixels and cropped to fill it.
		Picasso.with(getActivity()).load("file://" + FileUtils.getProfilePicFile(user))
				.resize(getResources().getDimensionPixelSize(R.dimen.profile_img_size),
						getResources().getDimensionPixelSize(R.dimen.profile_img_size))
				.centerCrop()
				.into(mPhoto);
		mName.setText(user.getName());
		// The level's id serves as its number, for example "Level 2".
		mLevel.setText("Level " + user.getLevel().getId());
		mLevelName.setText(user.getLevel().getName());
		mLevelDescription.setText(user.getLevel().getDescription());
		mPoints.setText(user.getPoints() + " points");
	}

	@Override
	public void onClick(View v) {
		// Any click other than the edit button is taken as the pie button, the only other view
		// given this listener.
		if (v.getId() == R.id.profileeditbutton) {
			((MainActivity) getActivity()).loadFragment(EditProfileFragment.newInstance(false, false));
		} else {
			Intent intent = new Intent(getActivity(), ViewGraphActivity.class);
			// Asks ViewGraphActivity to show its pie chart.
			intent.putExtra(Constants.EXTRA_PIE_CHART, true);
			startActivity(intent);
		}
	}

}

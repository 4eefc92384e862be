/*
 * Lists the users through UserListAdapter and acts on them. A tap makes a user current through
 * MainActivity.setUser, a long press asks before deleting, and the button opens an empty profile
 * form. The adapter is rebuilt from the database each time the list is drawn, and taps read their
 * user back from that adapter by position. Deleting the current user switches the app to the
 * default user, so the current user is never a removed profile.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.adapter.UserListAdapter;
import com.solrevan.android.choremasterpro.db.SQLConstants;
import com.solrevan.android.choremasterpro.profile.User;

/**
 * Every user, most points first. A tap makes that user the current one, a long press deletes it,
 * the button creates one.
 */
public class ManageProfilesFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView mUserList;
	/**
	 * Holds the users in row order, and the click handlers cast its items to User, so it must be
	 * the adapter set on mUserList.
	 */
	private UserListAdapter mAdapter;

	public static ManageProfilesFragment newInstance() {
		return new ManageProfilesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_manageprofiles, container, false);

		mUserList = (ListView) v.findViewById(R.id.userlist);
		mUserList.setOnItemClickListener(this);
		mUserList.setOnItemLongClickListener(this);
		v.findViewById(R.id.createprofilebutton).setOnClickListener(this);

		drawList();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.manage_profiles);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Back from the editor: a profile may have been created.
		if (!hidden) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.manage_profiles);
			drawList();
			((MainActivity) getActivity()).showBottomFragment();
		}
	}

	private void drawList() {
		mAdapter = new UserListAdapter(getActivity());
		mAdapter.setUsers(((MainActivity) getActivity()).getDataAdapter().getAllUsers());
		mUserList.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		((MainActivity) getActivity()).loadFragment(EditProfileFragment.newInstance(true, false));
	}

	/**
	 * The screen stays open; setUser stores the choice in the preferences and redraws the bottom
	 * bar.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MainActivity) getActivity()).setUser((User) mAdapter.getItem(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Final so the dialog's listener can still read it after this method has returned.
		final User user = (User) mAdapter.getItem(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Are you sure you wish to delete " + user.getName()
				+ "?\n\nTheir points and history go with them.")
				.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity activity = (MainActivity) getActivity();
						// deleteUser refuses the default user.
						activity.getDataAdapter().deleteUser(user);
						// Compared by id, since the row's User comes from getAllUsers and not from
						// the activity.
						if (user.getId() == activity.getCurrentUser().getId()) {
							// Falls back to the default user, which deleteUser keeps, so the
							// bottom bar and later point gains never refer to the deleted profile.
							activity.setUser(activity.getDataAdapter().getUser(SQLConstants.DEFAULT_USER_ID));
						}
						// Rebuilt so that the deleted row disappears.
						drawList();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();

		// Returning true consumes the long press, so no ordinary item click follows it and makes
		// this user current.
		return true;
	}

}

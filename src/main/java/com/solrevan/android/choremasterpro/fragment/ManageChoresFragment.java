/*
 * Shows every chore's name in a list and opens the chore editor over itself: in create mode from
 * the button, or in edit mode for a tapped row. The chore list is kept beside the list adapter so
 * that a row position can be turned back into a chore id. Both are reloaded whenever the screen is
 * drawn or comes back into view.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.chore.Chore;

import java.util.ArrayList;

/**
 * Lists every chore by name. A tap edits that chore, the button creates one.
 */
public class ManageChoresFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView mChoreList;
	/**
	 * Holds the chores in the same order as the rows on screen, and onItemClick maps a position to
	 * its chore through it. It must therefore be replaced together with the adapter, as drawList
	 * does.
	 */
	private ArrayList<Chore> chores;

	public static ManageChoresFragment newInstance() {
		return new ManageChoresFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_managechores, container, false);

		mChoreList = (ListView) v.findViewById(R.id.chorelist);
		mChoreList.setOnItemClickListener(this);
		((Button) v.findViewById(R.id.createchorebutton)).setOnClickListener(this);

		drawList();

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.manage_chores);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Back from the editor: the chore list may have changed.
		if (!hidden) {
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.manage_chores);
			drawList();
			((MainActivity) getActivity()).showBottomFragment();
		}
	}

	private void drawList() {
		chores = ((MainActivity) getActivity()).getDataAdapter().getAllChores();
		mChoreList.setAdapter(new ArrayAdapter<Object>(getActivity(), R.layout.spinneritem,
				Chore.getChoreNamesFromList(chores)));
	}

	/**
	 * Create mode, with chore id 0 because no chore exists yet.
	 */
	@Override
	public void onClick(View v) {
		((MainActivity) getActivity()).loadFragment(AddEditChoreFragment.newInstance(true, 0));
	}

	/**
	 * Edit mode for the chore at the tapped position; for example, row 3 opens the editor on the
	 * id of chores.get(3).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((MainActivity) getActivity()).loadFragment(AddEditChoreFragment.newInstance(false,
				Chore.getChoreIdFromPosition(chores, position)));
	}

}

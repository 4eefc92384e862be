/*
 * Shows a form for creating a new chore or editing an existing one, chosen by a create-mode flag
 * and a chore id passed through newInstance's arguments and kept across recreation in the saved
 * state. onCreateView wires all three buttons to this fragment's onClick and, in edit mode, loads
 * the chore through MainActivity's data adapter and fills the fields. Save validates the fields,
 * copies them into the chore and inserts or updates it; delete asks for confirmation first; each
 * completed action pops the back stack to leave the form.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.chore.Chore;

public class AddEditChoreFragment extends Fragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = AddEditChoreFragment.class.getSimpleName();

	/**
	 * The same keys serve both the arguments bundle and the saved state, so both are read the same
	 * way in onCreate.
	 */
	private static final String CHORE_ID = "chore_id";
	private static final String CREATE_MODE = "create_mode";

	private EditText mChoreName;
	private EditText mChoreDescription;
	private EditText mChoreMinutes;
	private Button mSaveChore;
	private Button mDeleteChore;
	private Button mCancel;
	/**
	 * False means edit mode; onCreate sets it before onCreateView reads it.
	 */
	private boolean createMode = false;
	/**
	 * A blank Chore in create mode or the loaded one in edit mode; onClick writes the form values
	 * into it before saving.
	 */
	private Chore chore;
	private int choreId;

	/**
	 * Packs the mode and id into the arguments so the framework can rebuild the fragment with
	 * them; the id only matters in edit mode.
	 */
	public static AddEditChoreFragment newInstance(boolean createMode, long id) {

		AddEditChoreFragment frag = new AddEditChoreFragment();

		Bundle args = new Bundle();
		args.putBoolean(CREATE_MODE, createMode);
		args.putLong(CHORE_ID, id);
		frag.setArguments(args);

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

		// if we are creating...
		// then we are in create mode.
		// if not, then we are in edit mode.

		if (getArguments() != null) {

			createMode = getArguments().getBoolean(CREATE_MODE);

			choreId = (int) getArguments().getLong(CHORE_ID);

		}

		// Saved state is read after the arguments, so on recreation its values win.
		if (savedInstanceState != null) {

			createMode = savedInstanceState.getBoolean(CREATE_MODE);

			choreId = (int) savedInstanceState.getLong(CHORE_ID);

		}

		((MainActivity) getActivity()).hideBottomFragment();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putBoolean(CREATE_MODE, createMode);

		outState.putLong(CHORE_ID, choreId);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater
				.inflate(R.layout.fragment_editchore, container, false);

		mChoreName = (EditText) v.findViewById(R.id.chorename);

		mChoreDescription = (EditText) v.findViewById(R.id.choredescription);

		mChoreMinutes = (EditText) v.findViewById(R.id.choreminutes);

		mSaveChore = (Button) v.findViewById(R.id.savechorebutton);

		mDeleteChore = (Button) v.findViewById(R.id.deletechorebutton);

		mCancel = (Button) v.findViewById(R.id.cancelchorebutton);

		mSaveChore.setOnClickListener(this);

		mDeleteChore.setOnClickListener(this);

		mCancel.setOnClickListener(this);

		// Title, save button text and delete visibility all depend on the mode, so createMode must
		// already be set by onCreate.
		if (createMode == true) {

			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setTitle(R.string.create_chore);

			// INVISIBLE hides the delete button in create mode but keeps its space in the layout.
			mDeleteChore.setVisibility(View.INVISIBLE);

			mSaveChore.setText("Create");

			chore = new Chore();

		} else {

			((ActionBarActivity) getActivity()).getSupportActionBar()
					.setTitle(R.string.edit_chore);

			// get the chore
			chore = ((MainActivity) getActivity()).getDataAdapter().getChore(
					choreId);

			// set chore name
			mChoreName.setText(chore.getName());
			mChoreDescription.setText(chore.getDescription());
			mChoreMinutes.setText(String.valueOf(chore.getMinutes()));

		}

		return v;

	}

	/**
	 * The chore is deleted only from the dialog's positive button; Cancel just dismisses the
	 * dialog and leaves the form open.
	 */
	private void showDeleteDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		StringBuilder message = new StringBuilder();

		message.append("Are you sure you wish to delete this chore?");
		message.append("\n\n");
		message.append("Don't worry, you won't lose any points or history.");
		message.append("\n\n");
		message.append("You will lose your total tally for this chore, though.");

		builder.setMessage(message.toString())
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {

								// delete the chore
								// then go back

								((MainActivity) getActivity()).getDataAdapter()
										.deleteChore(chore);

								((MainActivity) getActivity()).showToast(
										"Chore deleted", Toast.LENGTH_SHORT);

								// Leaving after the delete returns to whatever the back stack held
								// before this fragment.
								getFragmentManager().popBackStack();

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.create().show();

	}

	@Override
	public void onClick(View v) {

		// One listener serves all three buttons, so the clicked view's id picks the action.
		switch (v.getId()) {
		case R.id.savechorebutton:

			// When validation fails nothing is saved and the form stays open; validate has already
			// shown a toast.
			if (validate()) {

				chore.setName(mChoreName.getText().toString());

				chore.setDescription(mChoreDescription.getText().toString());

				// This parse cannot throw, because validate has just parsed the same text
				// successfully.
				chore.setMinutes(Integer.parseInt(mChoreMinutes.getText()
						.toString()));

				// Create mode inserts the chore; edit mode updates the one loaded in onCreateView.
				if (createMode) {

					((MainActivity) getActivity()).getDataAdapter()
							.insertChore(chore);

					((MainActivity) getActivity()).showToast("Chore created",
							Toast.LENGTH_SHORT);

				} else {

					((MainActivity) getActivity()).getDataAdapter()
							.updateChore(chore);

					((MainActivity) getActivity()).showToast("Chore saved",
							Toast.LENGTH_SHORT);

				}

				// Reached only after a successful save, returning to the previous screen.
				getFragmentManager().popBackStack();

			}

			break;

		case R.id.cancelchorebutton:
			
			getFragmentManager().popBackStack();

			break;

		case R.id.deletechorebutton:
			// ask before deleting the chore

			showDeleteDialog();

			break;

		}

	}

	/**
	 * Returns true only when name, description and minutes are all non-empty and minutes parses as
	 * an int, so "15" passes while "15m" fails with a toast.
	 */
	private boolean validate() {

		boolean valid = false;

		if (!mChoreName.getText().toString().equals("")
				&& !mChoreDescription.getText().toString().equals("")
				&& !mChoreMinutes.getText().toString().equals("")) {

			// valid
			valid = true;

			try {

				// A successful parse already stores the minutes on the chore as a side effect.
				chore.setMinutes(Integer.parseInt(mChoreMinutes.getText()
						.toString()));

			} catch (NumberFormatException e) {

				// not valid
				valid = false;

				((MainActivity) getActivity()).showToast(
						"Please make sure all fields are filled in",
						Toast.LENGTH_SHORT);

			}

		} else {

			// not valid
			((MainActivity) getActivity()).showToast(
					"Please make sure all fields are filled in",
					Toast.LENGTH_SHORT);

		}

		return valid;

	}

}

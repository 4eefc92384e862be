/*
 * Lets the user record a finished chore: one spinner picks a chore from the activity's data
 * adapter, another picks the user credited, and a seek bar with plus and minus buttons sets the
 * points, starting from the chosen chore's minutes. The chore list, the user list and the user are
 * all fetched in onCreate, before onCreateView builds the spinners from them. The complete button
 * opens a confirm dialog whose OK handler passes the chore name, points, chosen user and chore id
 * to MainActivity.doPointGain. The hidden flag and the user are saved across recreation, and a
 * fragment saved while hidden hides itself again in onCreate.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.chore.Chore;
import com.solrevan.android.choremasterpro.profile.User;

import java.util.ArrayList;

public class CompleteChoreFragment extends Fragment implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener{
	
	
	private static final String TAG = "CompleteChoreFragment";
	
	private static final String HIDDEN = "hidden";
	private static final String USER = "user";
	
	/**
	 * Mirrors the last onHiddenChanged value and is saved, so a recreated fragment can restore its
	 * hidden state.
	 */
	private boolean isHidden = false;
	
	Button mCompleteButton;
	SeekBar mSeekBar;
	TextView mSeekBarMinutes;
	ImageButton mPlus;
	ImageButton mMinus;
	Spinner mUser;
	Spinner mChoreListSpinner;
	/**
	 * The user at creation time; it picks the initial user spinner row and decides whether a
	 * submitted gain counts as a self gain.
	 */
	User user;
	
	ArrayList<Chore> chores;
	ArrayList<User> users;
	
	public static CompleteChoreFragment newInstance(){
		CompleteChoreFragment frag = new CompleteChoreFragment();
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the user is taken from the saved bundle rather than read again from the
		// activity.
		if(savedInstanceState != null){
			isHidden = savedInstanceState.getBoolean(HIDDEN);
			user = savedInstanceState.getParcelable(USER);
		}else{
			user = ((MainActivity)getActivity()).getCurrentUser();
		}
		
		// Spinner positions are used as indexes into these two lists, so they must keep the same
		// order as the name lists given to the adapters below.
		chores = ((MainActivity)getActivity()).getDataAdapter().getAllChores();
		users = ((MainActivity)getActivity()).getDataAdapter().getAllUsers();
		
		// The hide is applied here because the saved flag is only known once the state bundle has
		// been read.
		if(isHidden){
			getFragmentManager().beginTransaction().hide(this).commit();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.complete_chore);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putParcelable(USER, user);
		outState.putBoolean(HIDDEN, isHidden);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_completechore, container, false);
		
		mPlus = (ImageButton) v.findViewById(R.id.plus);
		mMinus = (ImageButton) v.findViewById(R.id.minus);
		mUser = (Spinner) v.findViewById(R.id.completeuser);
		mChoreListSpinner = (Spinner) v.findViewById(R.id.completechorelistspinner);
		mCompleteButton = (Button) v.findViewById(R.id.completechorebutton);
		mSeekBar = (SeekBar) v.findViewById(R.id.completechoreseekbar);
		mSeekBarMinutes = (TextView) v.findViewById(R.id.completechoreminutes);
		
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mCompleteButton.setOnClickListener(this);
		mPlus.setOnClickListener(this);
		mMinus.setOnClickListener(this);
		
		// Row i of the chore spinner shows the name of chores.get(i), which onItemSelected and the
		// OK handler depend on.
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this.getActivity(),
                R.layout.spinner, Chore.getChoreNamesFromList(chores));
		
        adapter.setDropDownViewResource(R.layout.spinneritem);
        mChoreListSpinner.setAdapter(adapter);
        mChoreListSpinner.setOnItemSelectedListener(this);
        
        ArrayAdapter<Object> adapter2 = new ArrayAdapter<Object>(this.getActivity(),
                R.layout.spinner, User.getUserNamesFromList(users));
        // Specify the layout to use when the list of choices appears
        adapter2.setDropDownViewResource(R.layout.spinneritem);
        // Apply the adapter to the spinner
        mUser.setAdapter(adapter2);
        
        // Preselects the row whose user id matches the fragment's user; with no match the spinner
        // keeps its default row, and since the loop does not stop early, the last match wins if
        // ids repeat.
        for(int i = 0; i < users.size(); i++){
        	if(users.get(i).getId() == user.getId()){
        		mUser.setSelection(i);
        	}
        }
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.minus:
				// SeekBar clamps progress to its range, so minus at 0 leaves it at 0; each real
				// change reaches onProgressChanged, which updates the label.
				mSeekBar.setProgress(mSeekBar.getProgress() - 1);
				break;
			case R.id.plus:
				mSeekBar.setProgress(mSeekBar.getProgress() + 1);
				break;
			case R.id.completechorebutton:
				showConfirmDialog();
				
				break;
		}
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Choosing a chore resets the points to its minutes, e.g. a 15-minute chore sets progress
		// and label to 15. The label is also set directly, because onProgressChanged does not fire
		// when the progress is unchanged, and the OK handler parses the label.
		mSeekBar.setProgress(chores.get(position).getMinutes());
		mSeekBarMinutes.setText(String.valueOf(chores.get(position).getMinutes()));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//do nothing
	}
	
	
	protected void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		boolean selfGain = false;
		// A self gain is when the chosen user has the same id as the fragment's user.
		if(User.getUserIdFromPosition(users, mUser.getSelectedItemPosition()) == user.getId()){
			selfGain = true;
		}
		// A final copy is needed because the anonymous OK listener captures it.
		final boolean FSELFGAIN = selfGain;
		
		// getSelectedItem returns the name strings the adapters were built from, so the message
		// shows the names directly.
		String s = "Submit " + mSeekBar.getProgress() + " points for: \n\"" + 
				mChoreListSpinner.getSelectedItem() + "\"\nfor " +
				mUser.getSelectedItem() + "?";
		builder.setMessage(s)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Spinner positions are read when OK is pressed, not when the
								// dialog was opened.
								long choreId = Chore.getChoreIdFromPosition(chores, mChoreListSpinner.getSelectedItemPosition());
								((MainActivity)getActivity()).doPointGain(
										chores.get(mChoreListSpinner.getSelectedItemPosition()).getName(), 
										Integer.parseInt(mSeekBarMinutes.getText().toString()),
										users.get(mUser.getSelectedItemPosition()),
										choreId, FSELFGAIN);
								Log.i(TAG ,"Completing chore id: " + choreId);
								// After a gain for another user the fragment pops itself off the
								// back stack; after a self gain it stays on screen.
								if(!FSELFGAIN){
									getFragmentManager().popBackStack();
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	 @Override
	    public void onHiddenChanged(boolean hidden){
	    	// Keeps the flag current for onSaveInstanceState, and asks the activity to show its
	    	// bottom fragment when this fragment becomes visible again.
	    	isHidden = hidden;
	    	if(!hidden){
	    		((MainActivity) getActivity()).showBottomFragment();
	    	}
	    }
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Keeps the minutes label in step with every progress change, including those made by the
		// plus and minus buttons and by chore selection.
		mSeekBarMinutes.setText(String.valueOf(progress));
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//empty
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeekBarMinutes.setText(String.valueOf(seekBar.getProgress()));
		
	}

}

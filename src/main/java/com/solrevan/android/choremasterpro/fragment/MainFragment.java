/*
 * Home screen with six image buttons, each asking MainActivity to load another screen, the
 * view-profile button showing the current user's picture. The user comes from the activity on
 * first creation or from saved state after recreation. It is read again from the activity whenever
 * the fragment is shown after being hidden, so the picture follows the activity's current user.
 * The hidden flag is saved and reapplied in onCreate, so a fragment recreated while hidden hides
 * itself again.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solrevan.android.choremasterpro.FileUtils;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.profile.User;
import com.squareup.picasso.Picasso;

public class MainFragment extends Fragment implements View.OnClickListener{
	
	private static final String TAG = "MainFragment";
	
	private static final String USER = "user";
	private static final String HIDDEN = "hidden";
	
	/**
	 * Follows onHiddenChanged and is saved, so the hidden state survives recreation.
	 */
	private boolean isHidden = false;
	
	private ImageButton mManageChoreButton;
	private ImageButton mCompleteChoreButton;
	private ImageButton mViewChoreHistoryButton;
	private ImageButton mViewProfileButton;
	private ImageButton mChoreTimerButton;
	private ImageButton mManageProfilesButton;
	
	/**
	 * Used only to find which profile picture to show on the view-profile button.
	 */
	private User user;
	
	public static MainFragment newInstance(){
		MainFragment frag = new MainFragment();
		return frag;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Restore the saved user and hidden state, otherwise take the user from the activity
        if(savedInstanceState != null){
        	isHidden = savedInstanceState.getBoolean(HIDDEN);
			user = savedInstanceState.getParcelable(USER);
		}else{
			user = ((MainActivity)getActivity()).getCurrentUser();
		}
        
        // The hide is committed here because the saved flag is only known once the state bundle
        // has been read.
        if(isHidden){
			getFragmentManager().beginTransaction().hide(this).commit();
		}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putBoolean(HIDDEN, isHidden);
		outState.putParcelable(USER, user);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		mManageChoreButton = (ImageButton) v.findViewById(R.id.managechorebutton);
		mCompleteChoreButton = (ImageButton) v.findViewById(R.id.completechorebutton);
		mViewChoreHistoryButton = (ImageButton) v.findViewById(R.id.viewchorehistorybutton);
		mViewProfileButton = (ImageButton) v.findViewById(R.id.viewprofilebutton);
		mChoreTimerButton = (ImageButton) v.findViewById(R.id.choretimerbutton);
		mManageProfilesButton = (ImageButton) v.findViewById(R.id.manageprofilesbutton);
		
		mManageChoreButton.setOnClickListener(this);
		mCompleteChoreButton.setOnClickListener(this);
		mViewChoreHistoryButton.setOnClickListener(this);
		mViewProfileButton.setOnClickListener(this);
		mChoreTimerButton.setOnClickListener(this);
		mManageProfilesButton.setOnClickListener(this);
		
		// The picture is loaded as soon as the button exists, using the user set in onCreate.
		loadProfilePic();
		
		return v;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden){
		isHidden = hidden;
		if(!hidden){
			// The user is read again from the activity before the picture reloads, so a different
			// current user is picked up when this screen is shown again.
			user = ((MainActivity) getActivity()).getCurrentUser();
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
			loadProfilePic();
			((MainActivity) getActivity()).showBottomFragment();
		}
	}
	
	private void loadProfilePic(){
		Log.d(TAG,"Loading: " + FileUtils.getProfilePicFile(user));
		Picasso.with(getActivity()).load("file://" + FileUtils.getProfilePicFile(user))
		.resize(getResources().getDimensionPixelSize(R.dimen.profile_img_size_small), 
				getResources().getDimensionPixelSize(R.dimen.profile_img_size_small))
				.centerCrop()
				.into(mViewProfileButton);
	}

	@Override
	public void onClick(View v) {
        // Each button id maps to one MainActivity loader call; ids without a case are ignored.
        switch (v.getId()) {
	        case R.id.managechorebutton:
	            ((MainActivity)getActivity()).loadManageChoresFragment();
	            break;
	        case R.id.completechorebutton:
	            ((MainActivity)getActivity()).loadCompleteChoreFragment();
	            break;
	        case R.id.viewchorehistorybutton:
	            ((MainActivity)getActivity()).loadChoreHistoryFragment();
	            break;
	        case R.id.viewprofilebutton:
	            ((MainActivity)getActivity()).loadViewProfileFragment(false, false, false, 0);
	            break;
	        case R.id.choretimerbutton:
	            ((MainActivity)getActivity()).loadChoreTimerFragment();
	            break;
	        case R.id.manageprofilesbutton:
	            ((MainActivity)getActivity()).loadManageProfilesFragment();
	            break;
        }
		
	}

}

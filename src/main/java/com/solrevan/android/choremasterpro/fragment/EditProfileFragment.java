/*
 * Creates or edits a user profile, made up of a name field and a photo that is either taken with
 * the camera or picked from the gallery. The newInstance arguments choose create mode and
 * first-user mode. onCreateView uses them to build a new level-1 user or load the current one, and
 * on save onClick uses them to insert the default user, insert a new user, or update the existing
 * one. Photos are written to the profile picture file that FileUtils derives from the user and
 * shown through Picasso, whose cached entry for that file is invalidated before each reload. The
 * mode flags and whether a photo was set survive recreation through instance state, so a rebuilt
 * view can show the picture again.
 */
package com.solrevan.android.choremasterpro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solrevan.android.choremasterpro.FileUtils;
import com.solrevan.android.choremasterpro.Preferences;
import com.solrevan.android.choremasterpro.R;
import com.solrevan.android.choremasterpro.Util;
import com.solrevan.android.choremasterpro.activity.MainActivity;
import com.solrevan.android.choremasterpro.db.SQLConstants;
import com.solrevan.android.choremasterpro.profile.Levels;
import com.solrevan.android.choremasterpro.profile.User;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class EditProfileFragment extends Fragment implements View.OnClickListener{
	
	private static final String TAG = "EditProfileFragment";
	
	// Instance state
	private static final String CREATE_MODE = "create_mode";
	private static final String FIRST_USER = "first_user";
	private static final String HAS_PHOTO = "has_photo";

	/**
	 * The two request codes tell onActivityResult whether a result came from the camera or from
	 * the gallery picker.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1023;
	private static final int REQUEST_PICK_PHOTO = 1024;
	
	private ImageView mPhoto;
	private EditText mEditProfileName;
	private Button mSaveButton;
	private Button mCancelButton;
	private Button mChoosePhotoButton;
	private Button mTakePhotoButton;
	private TextView mPrivacyTxt;
	
	private boolean createMode = false;
	private boolean firstUser = false;
	/**
	 * Set once a photo has been saved for this user; it is kept in instance state so onCreateView
	 * reloads the picture after recreation.
	 */
	private boolean hasPhoto = false;
	
	/**
	 * Built in onCreateView rather than restored from instance state, so after recreation in
	 * create mode the fragment starts from a new User.
	 */
	private User user;
	
	public static EditProfileFragment newInstance(boolean createMode, boolean firstUser) {
		EditProfileFragment frag = new EditProfileFragment();
		Bundle args = new Bundle();
        args.putBoolean(CREATE_MODE, createMode);
        args.putBoolean(FIRST_USER, firstUser);
        frag.setArguments(args);
        return frag;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read first and the saved state second, so after recreation the saved
		// flags take precedence.
		if (getArguments() != null) {
			createMode = getArguments().getBoolean(CREATE_MODE);
			firstUser = getArguments().getBoolean(FIRST_USER);
		}
		if (savedInstanceState != null) {
			createMode = savedInstanceState.getBoolean(CREATE_MODE);
			firstUser = savedInstanceState.getBoolean(FIRST_USER);
			hasPhoto = savedInstanceState.getBoolean(HAS_PHOTO);
		}
		((MainActivity) getActivity()).hideBottomFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(CREATE_MODE, createMode);
		outState.putBoolean(FIRST_USER, firstUser);
		outState.putBoolean(HAS_PHOTO, hasPhoto);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		mPhoto = (ImageView) v.findViewById(R.id.editprofilephoto);
		mEditProfileName = (EditText) v.findViewById(R.id.editprofilename);
		mSaveButton = (Button) v.findViewById(R.id.editprofilesavebutton);
		mCancelButton = (Button) v.findViewById(R.id.editprofilecancelbutton);
		mChoosePhotoButton = (Button) v.findViewById(R.id.editprofilechoosephoto);
		mTakePhotoButton = (Button) v.findViewById(R.id.take_photo_btn);
		mPrivacyTxt = (TextView) v.findViewById(R.id.privacy);
		
		mTakePhotoButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mChoosePhotoButton.setOnClickListener(this);
		mPrivacyTxt.setOnClickListener(this);
		
		
		// A new profile starts at the level returned by Levels.getLevel(1).
		if(createMode){
			user = new User();
			user.setLevel(Levels.getLevel(1));
			// The first profile gets the default user id, which is also stored in Preferences
			// straight away, and its cancel button is made INVISIBLE, so the button still takes
			// its layout space.
			if(firstUser){
				Log.i(TAG, "In first create mode, setting appropriate views");
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.create_profile);
				mCancelButton.setVisibility(View.INVISIBLE);
				
				// Unlike the other create path, the id is assigned here, before any photo is taken
				// or picked, not after insertion on save.
				user.setId(SQLConstants.DEFAULT_USER_ID);
				Preferences.getInstance().setUserId(SQLConstants.DEFAULT_USER_ID);
			}else{
				Log.i(TAG, "In create mode, setting appropriate views");
				((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.create_profile);
			}
		}else{
			((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.edit_profile);
			// Edit mode loads the current user from the data adapter, fills in the name and shows
			// the existing picture.
			user = ((MainActivity) getActivity()).getDataAdapter().getCurrentUser(getActivity());
			mEditProfileName.setText(user.getName());
			loadProfilePic();
		}
		// In edit mode with a saved photo this loads the picture a second time, which only repeats
		// the same Picasso request.
		if (hasPhoto) {
			loadProfilePic();
		}
		return v;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editprofilechoosephoto:
			pickPhoto();
			break;
		case R.id.take_photo_btn:
			takePhoto();
			break;
		case R.id.editprofilesavebutton:
			// The name is copied onto the user only after validation passes, so a rejected save
			// leaves the user unchanged.
			if(validate()){
				user.setName(mEditProfileName.getText().toString());
			
				if(createMode){
					if(firstUser){
						((MainActivity) getActivity()).getDataAdapter().insertDefaultUser(user);
						((MainActivity) getActivity()).setUser(user);
						((MainActivity) getActivity()).loadViewProfileFragmentFirstTime();
					}else{
						// new user has been created, copy temp photo to new proper file
						long id = ((MainActivity) getActivity()).getDataAdapter().insertUser(user);
						// The id returned by insertUser is put on the user before the copy, since
						// the copy is given this user.
						user.setId(id);
						FileUtils.copyTempToProfilePic(user);
						getFragmentManager().popBackStack();
					}
					((MainActivity) getActivity()).showToast("Profile created!", Toast.LENGTH_SHORT);
				}else{
					((MainActivity) getActivity()).getDataAdapter().updateUser(user);
					((MainActivity) getActivity()).setUser(user);
					((MainActivity) getActivity()).showToast("Profile updated!", Toast.LENGTH_SHORT);
					// Edit mode updates the database and the activity's user before leaving the
					// screen.
					getFragmentManager().popBackStack();
				}
			}
			break;
		case R.id.editprofilecancelbutton:
			getFragmentManager().popBackStack();
			break;
		case R.id.privacy:
			showPrivacyDialog();
			break;
		default:
			break;
		}
			
		
	}
	
	private void showPrivacyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.privacy_pol);
		builder.setMessage(R.string.privacy_policy)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
		
	
	}

	// TAKING User Profile Pictures
	private void takePhoto(){
		// EXTRA_OUTPUT makes the camera app write straight to the profile picture URI, so
		// onActivityResult only needs to reload the file and does not read the returned intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getProfilePicUri(user));
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}
	
	public void pickPhoto() {
		// The gallery picker returns the chosen image's content URI in the result intent's data.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(photoPickerIntent, REQUEST_PICK_PHOTO);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		super.onActivityResult(requestCode, resultCode, intent); 
		// Only RESULT_OK is handled, so a cancelled camera or picker leaves the current picture
		// and hasPhoto as they were.
		if (requestCode == REQUEST_PICK_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImageUri = intent.getData();
				handlePickPhotoIntent(selectedImageUri);
			}
		} else if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (resultCode == Activity.RESULT_OK) {
				hasPhoto = true;
				// The picture file keeps the same path, so its Picasso cache entry is invalidated
				// or the old image would be shown again.
				Picasso.with(getActivity()).invalidate(FileUtils.getProfilePicFile(user));
				loadProfilePic(); // if it exists, replace it!
			}
		}
	}
	
	private void handlePickPhotoIntent(Uri uri) {
		
		Log.d(TAG, "Got Photo Uri: " + uri);
		Picasso.with(getActivity()).invalidate(FileUtils.getProfilePicFile(user));
		// handle camera picture uri (google photos)
		if(uri.toString().startsWith("content://com.google.android.apps.photos.content")){
			try {
				InputStream is = getActivity().getContentResolver().openInputStream(uri);
				Bitmap bitmap = Util.decodeSampledBitmapFromStream(is, 
						getResources().getDimensionPixelSize(R.dimen.profile_img_size), 
						getResources().getDimensionPixelSize(R.dimen.profile_img_size));
				FileUtils.saveToProfilePic(bitmap, user);
				loadProfilePic();
				hasPhoto = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				((MainActivity) getActivity()).showToast("That photo could not be opened.", Toast.LENGTH_SHORT);
			}
		}
		// handle local picture uri
		else{
			String path = Util.getPath(getActivity(), uri);
			
			Log.d(TAG, "Got path: " + path);
			FileUtils.copytoProfilePic(path, user);
			loadProfilePic();
			hasPhoto = true;
		}
	}
	
	private void loadProfilePic(){
		mPhoto.setVisibility(View.VISIBLE);
		Picasso.with(getActivity()).load("file://" + FileUtils.getProfilePicFile(user))
		.resize(getResources().getDimensionPixelSize(R.dimen.profile_img_size), 
				getResources().getDimensionPixelSize(R.dimen.profile_img_size))
		.centerCrop()
		.into(mPhoto);
	}

	//Handle appropriate field validation
	private boolean validate(){
		// Only a completely empty name is rejected; a name of spaces alone passes this check.
		if(!mEditProfileName.getText().toString().equals("")){
			return true;
		}else{
			((MainActivity) getActivity()).showToast("Please make sure you give yourself a name!", Toast.LENGTH_SHORT);
			return false;
		}		
	}

}

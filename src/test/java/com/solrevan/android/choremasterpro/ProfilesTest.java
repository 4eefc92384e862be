package com.solrevan.android.choremasterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrevan.android.choremasterpro.activity.ViewGraphActivity;
import com.solrevan.android.choremasterpro.fragment.EditProfileFragment;
import com.solrevan.android.choremasterpro.fragment.ManageProfilesFragment;
import com.solrevan.android.choremasterpro.fragment.ViewProfileFragment;
import com.solrevan.android.choremasterpro.profile.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The test plays the camera and gallery apps: it writes the picture they would, and hands the
 * result back.
 */
public class ProfilesTest extends AppTest {

	/**
	 * The device's media store, which the platform asks to scan a camera's file:// output for
	 * targets below 30; the Uri it answers is handed to the camera. This one answers the file's.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * The method name and extras are ignored, so every call gets the same kind of Bundle.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The other overrides are inert: onCreate reports success and the data methods return null
		 * or zero, so queries, inserts, deletes and updates find and change nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Written as the picture file by the tests; comparing the saved file to it byte for byte shows
	 * the picture was copied, not re-encoded.
	 */
	private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	/** The camera or gallery app that the screen started, answering OK. */
	private Intent answer(String action, Intent result) {
		// getNextStartedActivityForResult removes the record, so each answer handles one started
		// activity, in start order.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		idle();
		return started.intent;
	}

	@Test
	public void theProfileShowsLevelAndPointsAndStartsThePie() {
		startWithUser("Ann");
		// With 300 points the profile shows Level 3, named Dabbler.
		db().addPointsToUser(activity.getCurrentUser(), 300);
		click(R.id.viewprofilebutton);

		assertEquals("Ann", text(R.id.profilename));
		assertEquals("Level 3", text(R.id.profilelevel));
		assertEquals("Dabbler", text(R.id.profilelevelname));
		assertTrue(text(R.id.profileleveldescription).startsWith("This isn't so painful!"));
		assertEquals("300 points", text(R.id.profilepoints));
		// An existing user gets no profile message; the welcome text is only for a first profile.
		assertEquals("", text(R.id.profilemessage));

		click(R.id.profilepiebutton);
		Intent pie = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewGraphActivity.class.getName(), pie.getComponent().getClassName());
		assertTrue(pie.getBooleanExtra(Constants.EXTRA_PIE_CHART, false));
	}

	@Test
	public void anEditRenamesTheUserAndThePolicyOpens() {
		startWithUser("Ann");
		click(R.id.viewprofilebutton);
		click(R.id.profileeditbutton);
		assertEquals("Ann", text(R.id.editprofilename));

		click(R.id.privacy);
		assertEquals("Privacy policy", shadowOf(dialog()).getTitle());
		dialog().dismiss();

		type(R.id.editprofilename, "Anna");
		click(R.id.editprofilesavebutton);

		// Saving an edit returns to the profile view and also updates the name in the bottom bar.
		assertEquals("Profile updated!", toast());
		assertEquals("Anna", db().getUser(1).getName());
		assertTrue(screen() instanceof ViewProfileFragment);
		assertEquals("Anna", text(R.id.profilename));
		assertEquals("Current user: Anna", barText(R.id.username));
	}

	@Test
	public void aPickedFileBecomesTheUsersPicture() throws Exception {
		startWithUser("Ann");
		click(R.id.viewprofilebutton);
		click(R.id.profileeditbutton);
		File picked = new File(activity.getCacheDir(), "picked.png");
		// The file is written before the pick, so the returned Uri points at real bytes.
		Files.write(picked.toPath(), PICTURE);

		click(R.id.editprofilechoosephoto);
		answer(Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(picked)));

		assertArrayEquals(PICTURE, Files.readAllBytes(FileUtils.getProfilePicFile(activity.getCurrentUser()).toPath()));
	}

	@Test
	public void aGooglePhotosPictureIsScaledDownAndSaved() throws Exception {
		startWithUser("Ann");
		click(R.id.viewprofilebutton);
		click(R.id.profileeditbutton);
		Uri photo = Uri.parse("content://com.google.android.apps.photos.content/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The shadow resolver returns this encoded 1000 x 600 bitmap when the Photos content Uri
		// is opened.
		shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));

		click(R.id.editprofilechoosephoto);
		answer(Intent.ACTION_PICK, new Intent().setData(photo));

		Bitmap saved = BitmapFactory.decodeFile(FileUtils.getProfilePicFile(activity.getCurrentUser()).getPath());
		// halved while both sides still cover the 120 px profile picture
		assertEquals(250, saved.getWidth());
		// From 1000 x 600 the halvings give 500 x 300 and then 250 x 150; one more would give 125
		// x 75, whose height is below 120, so 250 x 150 is kept.
		assertEquals(150, saved.getHeight());
	}

	@Test
	public void aNewProfileKeepsItsCameraPictureAndIsListed() throws Exception {
		startWithUser("Ann");
		click(R.id.manageprofilesbutton);
		click(R.id.createprofilebutton);
		assertTrue(screen() instanceof EditProfileFragment);
		// There is no photo preview until a picture exists.
		assertEquals(View.GONE, view(R.id.editprofilephoto).getVisibility());

		// Registered under MediaStore.AUTHORITY before the camera starts, so the scan of the
		// output file reaches the stub.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		click(R.id.take_photo_btn);
		// Peeks rather than takes, so the record is still there for answer() to consume.
		IntentForResult camera = shadowOf(activity).peekNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera output is the picture path of a fresh, unsaved User, a slot that the final
		// assertion shows is emptied once the profile is saved.
		assertEquals(FileUtils.getProfilePicFile(new User()).getPath(), output.getPath());
		// The test writes the camera's output itself and answers with null data, since a capture
		// given EXTRA_OUTPUT returns its picture through that file.
		Files.write(new File(output.getPath()).toPath(), PICTURE);
		answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
		assertEquals(View.VISIBLE, view(R.id.editprofilephoto).getVisibility());

		type(R.id.editprofilename, "Bob");
		click(R.id.editprofilesavebutton);

		assertEquals("Profile created!", toast());
		assertTrue(screen() instanceof ManageProfilesFragment);
		assertEquals(2, ((ListView) view(R.id.userlist)).getAdapter().getCount());
		User bob = db().getUser(2);
		assertEquals("Bob", bob.getName());
		assertArrayEquals(PICTURE, Files.readAllBytes(FileUtils.getProfilePicFile(bob).toPath()));
		// After saving, the picture sits at Bob's own path and the capture file no longer exists.
		assertFalse(new File(output.getPath()).exists());
	}

	/**
	 * Builds a new row view from the adapter with a null convertView and reads one TextView, so
	 * rows that were never laid out can be checked.
	 */
	private String place(int position, int id) {
		ListView list = view(R.id.userlist);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void profilesAreRankedAndATapSwitchesTheUserForGood() {
		startWithUser("Ann");
		makeUser("Bob", 500);
		makeUser("Cy", 70);
		makeUser("Di", 10);
		click(R.id.manageprofilesbutton);

		// Rows are ranked by points, highest first: Bob 500, Cy 70, Di 10, then Ann; only the
		// first three get a place label, so the fourth shows an empty string.
		assertEquals("Bob", place(0, R.id.userlistname));
		assertEquals("1st", place(0, R.id.userlistplace));
		assertEquals("Level 4", place(0, R.id.userlistlevelid));
		assertEquals("Cy", place(1, R.id.userlistname));
		assertEquals("2nd", place(1, R.id.userlistplace));
		assertEquals("3rd", place(2, R.id.userlistplace));
		assertEquals("", place(3, R.id.userlistplace));

		clickRow(R.id.userlist, 0);
		assertEquals("Current user: Bob", barText(R.id.username));
		back();
		assertEquals("Bob", activity.getCurrentUser().getName());

		// After a new start the bar still names Bob, so the switch is stored beyond the activity
		// instance.
		start();
		assertEquals("Current user: Bob", barText(R.id.username));
	}

	@Test
	public void deletingAProfileTakesItsDataAndSparesTheDefaultUser() {
		startWithUser("Ann");
		User bob = makeUser("Bob", 0);
		activity.setUser(bob);
		activity.doPointGain("Ironing", 30, bob, 11, true);
		back();
		click(R.id.manageprofilesbutton);

		// Row 0 is Bob, as the assertions after the deletion show.
		longPressRow(R.id.userlist, 0);
		confirm();

		assertNull(db().getUser(2));
		// -1 here, where an emptied total reads 0, shows that Bob's user-chore rows are removed,
		// not zeroed.
		assertEquals(-1, db().getChoreTotal(2, 11));
		// countHistory takes only the context, so the stored user id is pointed at 2 to count
		// Bob's rows and then restored to 1.
		Preferences.getInstance().setUserId(2);
		assertEquals(0, db().countHistory(activity));
		Preferences.getInstance().setUserId(1);
		assertEquals(1, activity.getCurrentUser().getId());
		assertEquals("Current user: Ann", barText(R.id.username));
		assertEquals(1, ((ListView) view(R.id.userlist)).getAdapter().getCount());

		// The last remaining, default user cannot be deleted: confirming leaves Ann and the
		// one-row list intact.
		longPressRow(R.id.userlist, 0);
		confirm();
		assertEquals("Ann", db().getUser(1).getName());
		assertEquals(1, ((ListView) view(R.id.userlist)).getAdapter().getCount());
	}
}

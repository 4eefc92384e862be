/*
 * Keeps each user's profile picture as a PNG in a hidden directory under external storage, at a
 * path of the form <dir>/<userId>_profile.png. The static initialiser creates that directory when
 * the class first loads, so callers need no setup step. A picture can be written from a Bitmap,
 * copied from any file path, or copied from the file of a newly constructed User, which serves as
 * a temporary slot and is deleted once the copy succeeds. I/O failures are printed, not thrown.
 */
package com.solrevan.android.choremasterpro;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.solrevan.android.choremasterpro.profile.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
	
	private static final String TAG = "FileUtils";
	
    private static final String PROFILE_PIC_FILENAME = "profile.png";
    
    static {
    	// Runs once, on first use of the class, so that the directory normally exists before any
    	// method creates a file in it.
    	createStorageDirIfNecessary();
    }
	
	public static Uri getProfilePicUri(User currentUser) {
		String path = getMediaStorageDir().getPath() + File.separator + currentUser.getId() + "_" + PROFILE_PIC_FILENAME;
		File profilePicFile = new File(path);
		return Uri.parse("file://" + profilePicFile.getPath());
	}
	
	public static File getProfilePicFile(User currentUser) {
		return new File(getMediaStorageDir().getPath() + File.separator + currentUser.getId() + "_" + PROFILE_PIC_FILENAME);
	}
	
	private static File getMediaStorageDir() {
		return new File(Environment.getExternalStorageDirectory() + File.separator + Constants.DIR_NAME);
	}
	
	public static void saveToProfilePic(Bitmap tempProfilePic, User currentUser) {
		File profilePicFile = getProfilePicFile(currentUser);
		try {
			if (!profilePicFile.exists()) {
				profilePicFile.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(profilePicFile);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			tempProfilePic.compress(Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copy profile picture from temp to this user's.
	 */
	public static void copyTempToProfilePic(User currentUser) {
		// The path of a newly constructed User is the temporary picture slot; the same file is
		// reused by every call.
		File from = FileUtils.getProfilePicFile(new User());
		File to = FileUtils.getProfilePicFile(currentUser);
		// delete temp from file, once it is copied
		if (copyFile(from, to)) {
			from.delete();
		}
	}
	
	public static void copytoProfilePic(String filename, User currentUser) {
		File from = new File(filename);
		File to = FileUtils.getProfilePicFile(currentUser);
		copyFile(from, to);
	}

	/**
	 * IOExceptions are printed and swallowed; the result tells callers whether the copy succeeded.
	 */
	private static boolean copyFile(File sourceFile, File destFile) {
		try {
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			FileChannel source = null;
			FileChannel destination = null;
			try {
				source = new FileInputStream(sourceFile).getChannel();
				destination = new FileOutputStream(destFile).getChannel();
				// Copies the whole source in one call starting at position 0; an existing
				// destination was already truncated when the FileOutputStream opened it.
				destination.transferFrom(source, 0, source.size());
			}
			finally {
				if (source != null) {
					source.close();
				}
				if (destination != null) {
					destination.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static void createStorageDirIfNecessary() {
		File storageDir = getMediaStorageDir();

		// Create the storage directory if it does not exist
		if (!storageDir.exists()){
			Log.d(TAG, "Storage dir does not exist, creating");
			// Also creates missing parent directories; the result is only logged, so a failure
			// shows up later as an IOException when saving or copying.
			boolean success = storageDir.mkdirs();
			Log.d(TAG, "Success: " + success);
		}
	}
}

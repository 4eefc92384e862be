/*
 * Holds the shared string keys, date pattern, size and count limits and the storage directory name
 * that the app's other classes read. Every field is static and final, so none of them changes at
 * run time.
 */
package com.solrevan.android.choremasterpro;

public class Constants {
	
	public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
	
	/**
	 * In java.text.SimpleDateFormat syntax this gives an abbreviated weekday and month, an
	 * unpadded day, a four-digit year and a 12-hour time with an AM/PM marker.
	 */
	public static final String DATE_FORMAT = "EEE MMM d yyyy h:mm a";
	public static final String PREFERENCE_CURRENT_USER = "userId";
	
	// intent extras
	public static final String EXTRA_CREATECHORE_ACTION = "create";
	public static final String EXTRA_CHORE_ID = "choreId";
	public static final String EXTRA_SHOW_POINT_GAIN_MESSAGE = "showpointgain";
	public static final String EXTRA_FIRST_PROFILE_VIEW = "firstprofileview";
	public static final String EXTRA_POINT_GAIN = "points";
	public static final String EXTRA_PIE_CHART = "pie";
	public static final String EXTRA_SHOW_LEVELUP_MESSAGE = "showlevelupmessage";
	
	public static final String PUB_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
    public static final long BIG_FILE_SIZE = 80000;  // 80K
    
    public static final int DEFAULT_HISTORY_LIMIT = 20;
    
    /**
     * The leading dot joined to the package name gives a directory named
     * ".com.solrevan.android.choremasterpro" under external storage.
     */
    public static final String DIR_NAME = "." + Constants.class.getPackage().getName();
}

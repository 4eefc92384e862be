/*
 * Caches the app's settings in one process-wide instance backed by the default SharedPreferences.
 * initialise stores an Activity and loads the four values; the getters and setters then work only
 * on the in-memory fields, and savePreferences writes all of them back in one commit. Both loading
 * and saving need mActivity, so initialise must run before them. A setter changes nothing in
 * storage until savePreferences is called.
 */
package com.solrevan.android.choremasterpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	
	public static final String PREF_SHOW_GAIN_MESSAGE = "show_gain_message";
	public static final String PREF_USER_ID = "user_id";
	public static final String PREF_HISTORIC_PAID_USER = "historic_paid_user";
	public static final String PREF_LIFETIME_NO_ADS = "lifetime_no_ads"; 
	
	private static final String TAG = "Preferences";
	
	private static Preferences instance = null;
	
	private Activity mActivity;
	private SharedPreferences prefs;
	
	private boolean showGainMessage = true;
	private long userId;
	private boolean historicPaidUser = false;
	private boolean lifeTimeNoAds = false;
	
	
	private Preferences() { }
	
	/**
	 * Creates the single instance on the first call; it has no Activity until initialise supplies
	 * one.
	 */
	public static Preferences getInstance() {
		if (instance == null) {
			instance = new Preferences();
		}
		return instance;
	}
	
	public static void initialise(Activity a) {
		Preferences.getInstance().mActivity = a;
		// Must follow the assignment above, because loadPreferences reads mActivity.
		Preferences.getInstance().loadPreferences();
	}
	
	public void loadPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

		// Defaults for keys that are absent: the gain message is shown, both ad flags are false,
		// and the user id is 1.
		showGainMessage = prefs.getBoolean(PREF_SHOW_GAIN_MESSAGE, true);
		lifeTimeNoAds = prefs.getBoolean(PREF_LIFETIME_NO_ADS, false);
		historicPaidUser = prefs.getBoolean(PREF_HISTORIC_PAID_USER, false);
		userId = prefs.getLong(PREF_USER_ID, 1);
	}
	
	public void savePreferences() {
		// Fetches the store again rather than using the prefs field, so saving works even if
		// loadPreferences never ran, provided mActivity is set.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_SHOW_GAIN_MESSAGE, showGainMessage);
		editor.putBoolean(PREF_LIFETIME_NO_ADS, lifeTimeNoAds);
		editor.putBoolean(PREF_HISTORIC_PAID_USER, historicPaidUser);
		editor.putLong(PREF_USER_ID, userId);
		
		// commit writes synchronously; its success result is ignored here.
		editor.commit();
	}

	public boolean isShowGainMessage() {
		return showGainMessage;
	}

	public void setShowGainMessage(boolean showGainMessage) {
		this.showGainMessage = showGainMessage;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public boolean isHistoricPaidUser() {
		return historicPaidUser;
	}

	public void setHistoricPaidUser(boolean historicPaidUser) {
		this.historicPaidUser = historicPaidUser;
	}

	public boolean isLifeTimeNoAds() {
		return lifeTimeNoAds;
	}

	public void setLifeTimeNoAds(boolean lifeTimeNoAds) {
		this.lifeTimeNoAds = lifeTimeNoAds;
	}
	
	
	
}

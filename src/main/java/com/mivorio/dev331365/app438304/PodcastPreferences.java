/*
 * Shows the podcast settings screen from an XML resource and keeps each list preference's summary
 * equal to the label of its chosen value. The static getDefaultPlayMode reads the same
 * DEFAULT_PLAY_MODE key from the default shared preferences, so other code can get the setting
 * without opening this screen.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreate and read in onResume, so onCreate must run first.
	 */
	private ListPreference playModePreference;

	/**
	 * Get the default play mode for podcasts
	 * @return The default play mode, STREAM if no preferences are available
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode pm = PlayMode.STREAM;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			// A missing key yields STREAM; a stored string that is not an exact PlayMode constant
			// name makes valueOf throw IllegalArgumentException.
			pm = PlayMode.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name()));
		}
		return pm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.podcast_prefs);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}

		playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The summary is refreshed on every return to the screen because the change listener is
		// detached while paused.
		playModePreference.setSummary(playModePreference.getEntry().toString());

		// Set up a listener whenever a key changes
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			// Paired with the unregister in onPause, so the listener is attached only while the
			// screen is in the foreground.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Set summary to be the user-description for the selected value
		Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// Applies to every ListPreference on the screen, not only the play mode; other
			// preference types keep their summary.
			listPreference.setSummary(listPreference.getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}
}

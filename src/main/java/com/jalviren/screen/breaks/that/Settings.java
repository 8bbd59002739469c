/*
 * Builds the preference screen from R.xml.settings, whose values are kept in the default shared
 * preferences under the keys that MainActivityTest lists.
 */
package com.jalviren.screen.breaks.that;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preferences screen opened from MainActivity; TriggerService and Crash read what it stores.
 */
public class Settings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}

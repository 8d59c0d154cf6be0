/*
 * Builds the settings screen only by inflating R.xml.preferences; per SettingsTest, notification
 * starts checked and status_bar_icon and state unchecked.
 */
package com.mz.battery;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that Battery's settings button opens. Its keys are the ones that Battery,
 * Status, BootCompletedReceiver and the widgets read; Battery's listener applies each change.
 */
public class Preferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

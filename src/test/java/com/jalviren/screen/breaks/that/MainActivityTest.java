/*
 * Robolectric tests of MainActivity. launch resolves the package's launcher intent, checks that it
 * names MainActivity, and runs the activity up to resumed. The tests check the styling of the
 * how-to text and buttons, that Start starts TriggerService and finishes, that Settings opens the
 * preference screen with its defaults stored, and that back finishes.
 */
package com.jalviren.screen.breaks.that;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Packed ARGB ints with full alpha, the same form that getCurrentTextColor returns.
	 */
	private static final int YELLOW = 0xFFFFD700, WHITE = 0xFFFFFFFF;
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch() {
		// This is null if no activity is declared as the launcher, and the next line would then
		// throw NullPointerException.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the views exist and have
		// their styles before they are looked up.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void launchScreenShowsHowtoInAssetFontAndColouredButtons() {
		MainActivity activity = launch();
		TextView howto = activity.findViewById(R.id.howto);
		Button start = activity.findViewById(R.id.start);
		Button settings = activity.findViewById(R.id.settings);
		assertTrue(howto.getText().toString().contains("Shake"));
		// For a typeface made from an asset, the shadow records the asset path as the family name,
		// so the font must sit at the root of assets under this name.
		assertEquals("DejaVuSansMono.ttf", shadowOf(howto.getTypeface()).getFontDescription().getFamilyName());
		assertEquals(YELLOW, howto.getCurrentTextColor());
		assertEquals("Start", start.getText().toString());
		assertEquals(Typeface.BOLD, start.getTypeface().getStyle());
		assertEquals(YELLOW, start.getCurrentTextColor());
		assertEquals("Settings", settings.getText().toString());
		assertEquals(WHITE, settings.getCurrentTextColor());
	}

	@Test
	public void startStartsTriggerServiceAndFinishes() {
		MainActivity activity = launch();
		activity.findViewById(R.id.start).performClick();
		assertEquals(TriggerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsOpensPreferencesWithTheirDefaults() {
		MainActivity activity = launch();
		activity.findViewById(R.id.settings).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		// Setting up Settings attaches its preferences, and each one that has a default but no
		// stored value writes that default, so the values read below exist without being saved by
		// hand.
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		for (String key : new String[] {"triggerPref", "updateIntervalsPref", "breakvibCountsPref",
				"mendvibCountsPref", "breakSoundsPref", "soundPref", "vipratePref"})
			assertNotNull(key, settings.findPreference(key));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("shake", prefs.getString("triggerPref", null));
		assertEquals("0", prefs.getString("updateIntervalsPref", null));
		assertEquals("3", prefs.getString("breakvibCountsPref", null));
		assertEquals("3", prefs.getString("mendvibCountsPref", null));
		assertEquals("glass", prefs.getString("breakSoundsPref", null));
		// With false as the fallback, this passes only if both keys are stored as true.
		assertTrue(prefs.getBoolean("soundPref", false) && prefs.getBoolean("vipratePref", false));
	}

	@Test
	public void backFinishesThroughTheInterstitialCallback() {
		MainActivity activity = launch();
		// In the test build, MobileCore.showInterstitial calls its callback before returning, so a
		// finish from that callback is already visible here.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

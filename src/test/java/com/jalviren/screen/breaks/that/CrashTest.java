/*
 * Robolectric tests of Crash. Each test stores preferences, builds the activity through onCreate
 * only, and then inspects the views in the shadow window manager, the media players created, and
 * the shadow vibrator. open registers media info for the chosen raw sound and records every player
 * created. The shake test reuses TriggerServiceTest's helpers to add an accelerometer and send
 * readings to it.
 */
package com.jalviren.screen.breaks.that;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * getIdentifier returns 0 when no resource has that name and type.
	 */
	private int resId(String name, String type) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private List<View> overlays() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private long vibratedMillis() {
		return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private Crash open(String sound) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + resId(sound, "raw")), new ShadowMediaPlayer.MediaInfo());
		// Players are collected as they are created, so players.get(0) is the first one built in
		// this test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// create() runs only onCreate, so these checks see what Crash does before it is started or
		// resumed.
		return Robolectric.buildActivity(Crash.class).create().get();
	}

	@Test
	public void showsAnOverlayWithTheChosenSoundAndABuzz() {
		TriggerServiceTest.setPrefs("breakSoundsPref", "breaking");
		open("breaking");
		assertEquals(1, overlays().size());
		assertTrue(players.get(0).isPlaying());
		assertEquals(100, vibratedMillis());
	}

	@Test
	public void soundAndVibrationOffKeepItSilent() {
		TriggerServiceTest.setPrefs("soundPref", false, "vipratePref", false);
		open("glass");
		assertEquals(1, overlays().size());
		// A player is still created with sound off; it is just not playing.
		assertFalse(players.get(0).isPlaying());
		assertEquals(0, vibratedMillis());
	}

	@Test
	public void everyImageIsACrackAndCrack18Shows() {
		List<Integer> cracks = new ArrayList<>();
		for (int i = 1; i <= 18; i++) cracks.add(resId("crack" + i, "drawable"));
		int shown = 0;
		// Reopens Crash up to 500 times and stops once crack18 (index 17) is shown. Every image
		// seen along the way must be one of crack1 to crack18.
		for (int tries = 0; tries < 500 && shown != cracks.get(17); tries++) {
			open("glass");
			// Overlays from earlier opens may remain, so the newest one is taken from the end.
			View overlay = overlays().get(overlays().size() - 1);
			// The shadow bitmap records the drawable resource it was decoded from, which is
			// compared against the crack IDs.
			shown = shadowOf(((BitmapDrawable) overlay.getBackground()).getBitmap()).getCreatedFromResId();
			assertTrue(cracks.contains(shown));
		}
		assertEquals((int) cracks.get(17), shown);
	}

	@Test
	public void theChosenShakesMendAndReopenMainActivity() {
		TriggerServiceTest.setPrefs("mendvibCountsPref", "2");
		// The shadow SensorManager starts with no sensors, so one is added before Crash builds its
		// shake listener.
		TriggerServiceTest.addAccelerometer();
		Crash crash = open("glass");
		// With mendvibCountsPref at 2, this first shake must leave the overlay in place and Crash
		// running.
		TriggerServiceTest.shake();
		assertEquals(1, overlays().size());
		assertFalse(crash.isFinishing());
		TriggerServiceTest.shake();
		assertEquals(0, overlays().size());
		assertTrue(crash.isFinishing());
		Intent intent = shadowOf(crash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
	}
}

/*
 * Robolectric tests of TriggerService for each triggerPref value. Timed triggers are driven by
 * advancing the main looper clock. Shake is driven by sending accelerometer events through the
 * shadow SensorManager. Whistle uses a generated Microphone that the shadow AudioRecord reads on
 * the real RecorderThread. Because the whistle tests run real threads, they poll with waitFor and
 * look for RecorderThread among live threads. setPrefs, addAccelerometer and shake are
 * package-level so CrashTest can reuse them.
 */
package com.jalviren.screen.breaks.that;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TriggerServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Stores preferences as Settings does: key, value, key, value... */
	static void setPrefs(Object... keyValues) {
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Values are read in pairs. An odd count makes keyValues[i + 1] throw
		// ArrayIndexOutOfBoundsException, and a value that is neither Boolean nor String throws
		// ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) {
			String key = (String) keyValues[i];
			if (keyValues[i + 1] instanceof Boolean) editor.putBoolean(key, (Boolean) keyValues[i + 1]);
			else editor.putString(key, (String) keyValues[i + 1]);
		}
		// commit writes synchronously, so the values are in place before the service or activity
		// reads them.
		editor.commit();
	}

	/** Gives the device an accelerometer, as a phone has. */
	static void addAccelerometer() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Once it is added, getDefaultSensor(TYPE_ACCELEROMETER) returns this sensor, and
		// ShakeListener registers with it.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** One shake: a peak of three times gravity over two readings, then rest. */
	static void shake() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		float g = SensorManager.GRAVITY_EARTH;
		// By ShakeListener's arithmetic, the first 3g reading gives 3.0 and counts, the second
		// stays in the same peak, and the 1g reading gives 1.0 and ends the peak so the next shake
		// counts again.
		for (float z : new float[] {3 * g, 3 * g, g})
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] {0, 0, z}).setTimestamp(0).build());
	}

	private ServiceController<TriggerService> start() {
		// Flags 0 and startId 1; tests that call startCommand again use startId 2 to cover a
		// second start.
		return Robolectric.buildService(TriggerService.class).create().startCommand(0, 1);
	}

	/** The microphone: a tone of the given frequency, 0 for silence, about one frame each 5 ms. */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final double hertz;
		private final AtomicInteger reads = new AtomicInteger();
		private long sample;

		Microphone(double hertz) {
			this.hertz = hertz;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
			for (int i = offset; i < offset + size; i += 2, sample++) {
				// Sample number sample of a sine at hertz Hz with 44100 samples per second and
				// amplitude 10000 out of 32767. Example: 2000 Hz gives about 22 samples per cycle,
				// and 0 Hz gives all zeros.
				short value = (short) (10000 * Math.sin(2 * Math.PI * hertz * sample / 44100));
				// Low byte first, the little-endian order of 16-bit PCM.
				data[i] = (byte) value;
				data[i + 1] = (byte) (value >> 8);
			}
			reads.incrementAndGet();
			try {
				// Without the sleep, read would return at once and RecorderThread would loop with
				// no pause.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Sets the interrupt flag again so the reading thread can still see it.
				Thread.currentThread().interrupt();
			}
			// Returning the full size makes every read pass RecorderThread's length check.
			return size;
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 1000 tries, about 10 s, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	private static boolean recording() {
		// getAllStackTraces lists only live threads, so this turns false once every
		// RecorderThread's run has returned.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof RecorderThread) return true;
		return false;
	}

	private static void idle(long millis) {
		// Advances the main looper's clock and runs the messages that fall due; no real time
		// passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void assertCrashOpened(TriggerService service) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Crash.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void immediateOpensCrashAfterOneSecond() {
		setPrefs("triggerPref", "immediate");
		TriggerService service = start().get();
		// 999 ms and then 1 ms more fixes the delay at exactly 1000 ms.
		idle(999);
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(1);
		assertCrashOpened(service);
	}

	@Test
	public void autoOpensCrashAfterTheChosenSeconds() {
		setPrefs("triggerPref", "auto", "updateIntervalsPref", "30");
		TriggerService service = start().get();
		// The value "30" works as seconds: nothing opens at 29999 ms, and Crash opens at 30000 ms.
		idle(29999);
		assertNull(shadowOf(app).getNextStartedActivity());
		idle(1);
		assertCrashOpened(service);
	}

	@Test
	public void shakeOpensCrashAfterTheChosenShakes() {
		setPrefs("triggerPref", "shake", "breakvibCountsPref", "2");
		addAccelerometer();
		TriggerService service = start().get();
		shake();
		assertNull(shadowOf(app).getNextStartedActivity());
		shake();
		assertCrashOpened(service);
	}

	@Test
	public void stoppedServiceOpensNothing() {
		setPrefs("triggerPref", "immediate");
		// Destroying before any time passes checks that the pending one-second open does not run
		// afterwards.
		start().destroy();
		idle(1000);
		setPrefs("triggerPref", "shake", "breakvibCountsPref", "1");
		addAccelerometer();
		// A second start before destroy checks that no shake listener from either start outlives
		// the service.
		start().startCommand(0, 2).destroy();
		shake();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unknownTriggerOpensNothing() {
		setPrefs("triggerPref", "never");
		TriggerService service = start().get();
		idle(3600_000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void whistleOpensCrashAndStopsRecording() throws InterruptedException {
		setPrefs("triggerPref", "whistle");
		// A steady 2000 Hz tone is meant to pass WhistleApi on every frame, so five frames in a
		// row end detection.
		ShadowAudioRecord.setSource(new Microphone(2000));
		ServiceController<TriggerService> controller = start();
		// Detection runs on real threads, so the main thread waits instead of idling the looper.
		waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		assertCrashOpened(controller.get());
		// The recorder is still alive after the detector reports; only destroy ends it.
		assertTrue(recording());
		controller.destroy();
		waitFor(() -> !recording());
	}

	@Test
	public void secondStartStillStopsAllRecording() throws InterruptedException {
		setPrefs("triggerPref", "whistle");
		// Silence never triggers, so both starts would keep recording; recording() turning false
		// shows that destroy also stops the recorder from the first start.
		ShadowAudioRecord.setSource(new Microphone(0));
		start().startCommand(0, 2).destroy();
		waitFor(() -> !recording());
	}

	@Test
	public void silenceOpensNothing() throws InterruptedException {
		setPrefs("triggerPref", "whistle");
		Microphone microphone = new Microphone(0);
		ShadowAudioRecord.setSource(microphone);
		ServiceController<TriggerService> controller = start();
		// More than 100 reads means more than 100 silent frames, at least half a second with the 5
		// ms sleep.
		waitFor(() -> microphone.reads.get() > 100);
		assertNull(shadowOf(app).getNextStartedActivity());
		controller.destroy();
		waitFor(() -> !recording());
	}
}

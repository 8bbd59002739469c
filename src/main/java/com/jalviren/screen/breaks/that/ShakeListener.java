/*
 * Registers with the accelerometer at game rate as soon as it is built, and stays registered until
 * setOnShakeListener(null). Each reading's magnitude is divided by Earth gravity. A shake counts
 * when a reading is at 2 g or more after a reading below 2 g (or on the first reading). The count
 * returns to zero each time onShake fires.
 */
package com.jalviren.screen.breaks.that;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Counts shakes on the accelerometer and calls OnShakeListener.onShake once the given number of
 * shakes is reached. A shake is one peak of acceleration above SHAKE_THRESHOLD times gravity.
 * Setting the listener to null stops listening.
 */
public class ShakeListener implements SensorEventListener {
	private static final float SHAKE_THRESHOLD = 2.0f;

	public interface OnShakeListener {
		public void onShake();
	}

	private final SensorManager mSensorMgr;
	private final int mShakeCount;
	private OnShakeListener mShakeListener;
	private int mShakes;
	private boolean mInPeak;

	public ShakeListener(Context context, int shakeCount) {
		mShakeCount = shakeCount;
		mSensorMgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensorMgr.registerListener(this, mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
		if (listener == null) mSensorMgr.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Example: a reading of (0, 0, 3g) gives 3.0, and (0, 0, g) gives 1.0, which ends the
		// peak.
		float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce < SHAKE_THRESHOLD) {
			mInPeak = false;
		} else if (!mInPeak) {
			mInPeak = true;
			// With no listener set, the count keeps growing past mShakeCount. Example: with a
			// count of 3 and no listener, the third peak leaves 3, and after a listener is set the
			// fourth peak fires.
			if (++mShakes >= mShakeCount && mShakeListener != null) {
				mShakes = 0;
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

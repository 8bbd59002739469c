/*
 * Runs on its own thread, taking frames from the recorder's one-slot queue and counting whistle
 * frames in a row, where any frame that is not a whistle resets the count to zero. When the count
 * is reached, the listener fires once, and only if stopDetection was not called first. An
 * interrupt ends the thread without calling the listener.
 */
package com.jalviren.screen.breaks.that;

import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.util.concurrent.TimeUnit;

/**
 * Tests the recorder's frames with musicg's WhistleApi and reports a whistle once
 * WHISTLE_FRAMES frames in a row are whistles; then it stops.
 */
public class DetectorThread extends Thread {
	private static final int WHISTLE_FRAMES = 5;

	private final RecorderThread recorder;
	private final WhistleApi whistleApi;
	private OnSignalsDetectedListener listener;
	/**
	 * Volatile because stopDetection is called from a thread other than the one in run.
	 */
	private volatile boolean isDetecting = true;

	public DetectorThread(RecorderThread recorder) {
		this.recorder = recorder;
		WaveHeader waveHeader = new WaveHeader();
		waveHeader.setChannels(1);
		waveHeader.setBitsPerSample(RecorderThread.BITS_PER_SAMPLE);
		waveHeader.setSampleRate(RecorderThread.SAMPLE_RATE);
		whistleApi = new WhistleApi(waveHeader);
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		int whistles = 0;
		try {
			while (isDetecting && whistles < WHISTLE_FRAMES) {
				// The 100 ms timeout lets the loop check isDetecting again when no frame arrives,
				// for example after the recorder has stopped.
				byte[] frame = recorder.getFrames().poll(100, TimeUnit.MILLISECONDS);
				if (frame != null) whistles = whistleApi.isWhistle(frame) ? whistles + 1 : 0;
			}
		} catch (InterruptedException e) {
			return;
		}
		// Checking isDetecting again means that a stop arriving after the fifth whistle frame
		// still suppresses the callback.
		if (isDetecting && listener != null) listener.onWhistleDetected();
	}

	public void stopDetection() {
		isDetecting = false;
	}
}

/*
 * On its own thread, reads fixed 2048-byte 16-bit mono PCM frames from the microphone and puts
 * each one into a one-element queue that DetectorThread polls. The loop runs until stopRecording
 * clears the volatile flag, and then the AudioRecord is stopped and released.
 */
package com.jalviren.screen.breaks.that;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Records the microphone and hands its frames to DetectorThread. A frame the detector has not
 * taken yet is replaced by the next one, so the detector always gets the latest.
 */
public class RecorderThread extends Thread {
	static final int SAMPLE_RATE = 44100;
	static final int BITS_PER_SAMPLE = 16;
	// 1024 samples of 16 bits; WhistleApi needs a power of two.
	private static final int FRAME_BYTE_SIZE = 2048;

	private final AudioRecord audioRecord;
	private final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]>(1);
	private volatile boolean isRecording = true;

	public RecorderThread() {
		// The buffer holds at least one frame even when the platform minimum is smaller, and a
		// negative error code from getMinBufferSize also becomes 2048.
		int bufferSize = Math.max(FRAME_BYTE_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	@Override
	public void run() {
		audioRecord.startRecording();
		while (isRecording) {
			// A new array for each frame, because the array already queued may still be read by
			// the detector while this one is filled.
			byte[] frame = new byte[FRAME_BYTE_SIZE];
			// Short or failed reads are dropped, so every queued frame is exactly FRAME_BYTE_SIZE
			// bytes.
			if (audioRecord.read(frame, 0, FRAME_BYTE_SIZE) == FRAME_BYTE_SIZE) {
				// poll empties the slot so that offer can succeed, and only this thread offers; if
				// the detector takes the frame between the two calls, the slot is simply already
				// empty.
				frames.poll();
				frames.offer(frame);
			}
		}
		audioRecord.stop();
		audioRecord.release();
	}

	BlockingQueue<byte[]> getFrames() {
		return frames;
	}

	public void stopRecording() {
		isRecording = false;
	}
}

package com.jalviren.screen.breaks.that;

/**
 * TriggerService implements this to open Crash when DetectorThread reports a whistle.
 */
public interface OnSignalsDetectedListener {
    /**
     * Called when a whistle is detected
     */
    public void onWhistleDetected();
}

/*
 * Each method ignores its arguments and returns at once.
 */
package com.appfireworks.android.track;

import android.content.Context;

/**
 * Stand-in for the analytics SDK: every call is accepted and nothing is sent.
 */
public class AppTracker {
	public static void startSession(Context context, String apiKey) {
	}

	public static void event(Context context, String name) {
	}

	public static void resume(Context context) {
	}

	public static void pause(Context context) {
	}

	public static void closeSession(Context context, boolean finished) {
	}
}

/*
 * init ignores its arguments, and showInterstitial calls the callback before returning, on the
 * caller's thread.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * Stand-in for the ad SDK: shows no ad and sends nothing. The slider only sets the content view,
 * and an interstitial answers its callback at once.
 */
public class MobileCore {
	public enum LOG_TYPE { DEBUG }

	public enum AD_UNITS { INTERSTITIAL, SLIDER }

	public static class Slider {
		public void setContentViewWithSlider(Activity activity, int layoutId) {
			activity.setContentView(layoutId);
		}
	}

	private static final Slider SLIDER = new Slider();

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static Slider getSlider() {
		return SLIDER;
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_SHOWN);
	}
}

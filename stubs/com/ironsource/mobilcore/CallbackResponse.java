/*
 * The callback that MobileCore.showInterstitial answers.
 */
package com.ironsource.mobilcore;

/**
 * Stand-in for the ad SDK's callback: the stand-in MobileCore shows no ad, so it answers not shown.
 */
public interface CallbackResponse {
	enum TYPE { INTERSTITIAL_NOT_SHOWN }

	void onConfirmation(TYPE type);
}

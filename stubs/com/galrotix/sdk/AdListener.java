package com.galrotix.sdk;

import com.galrotix.sdk.ads.model.AdBase;

/**
 * Stand-in for the ad service SDK's listener (not served): every callback does nothing unless
 * overridden.
 */
public class AdListener {
	public void onAdLoadSucceeded(AdBase ad) {
	}

	public void onAdNoFound(AdBase ad) {
	}

	public void onAdError(AdBase ad, String msg, Exception e) {
	}

	public void onAdClosed(AdBase ad) {
	}

	public void onRewarded(AdBase ad) {
	}
}

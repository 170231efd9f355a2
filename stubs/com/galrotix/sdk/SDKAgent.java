package com.galrotix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;

import com.galrotix.sdk.ads.model.AdBase;

/**
 * Stand-in for the ad service SDK (not served): no ads are fetched. It loads one rewarded video at
 * a time, which a show uses up until the next onResume, and logs and keeps what it shows.
 */
public class SDKAgent {
	private static final String TAG = "SDKAgent";
	public static final String TYPE_VIDEO = "video";

	private static AdListener sListener = new AdListener();
	private static boolean sVideoLoaded;
	/** What is showing, null when nothing is: the banner's "top" or "bottom", the interstitial's
	 * placement, the native ad's "placement x,y wxh". */
	public static String banner, interstitial, nativeAd;

	public static void setAdListener(AdListener listener) {
		sListener = listener;
	}

	public static void setUmengAnalyticsType(int type) {
	}

	public static void onCreate(Activity activity) {
		loadVideo();
	}

	public static void onResume(Activity activity) {
		if (!sVideoLoaded)
			loadVideo();
	}

	public static void onPause(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		banner = interstitial = nativeAd = null;
	}

	private static void loadVideo() {
		sVideoLoaded = true;
		sListener.onAdLoadSucceeded(new AdBase(TYPE_VIDEO));
	}

	public static boolean hasVideo(String placement) {
		return sVideoLoaded;
	}

	public static void showVideo(String placement) {
		Log.d(TAG, "showVideo " + placement);
		sVideoLoaded = false;
		AdBase ad = new AdBase(TYPE_VIDEO);
		sListener.onRewarded(ad);
		sListener.onAdClosed(ad);
	}

	public static void showBanner(Activity activity, int gravity) {
		banner = gravity == Gravity.TOP ? "top" : "bottom";
		Log.d(TAG, "showBanner " + banner);
	}

	public static void hideBanner(Activity activity) {
		banner = null;
		Log.d(TAG, "hideBanner");
	}

	public static void showInterstitial(String placement) {
		interstitial = placement;
		Log.d(TAG, "showInterstitial " + placement);
	}

	public static void showNative(Activity activity, int w, int h, int x, int y, String placement) {
		nativeAd = placement + " " + x + "," + y + " " + w + "x" + h;
		Log.d(TAG, "showNative " + nativeAd);
	}

	public static void hideNative(Activity activity) {
		nativeAd = null;
		Log.d(TAG, "hideNative");
	}

	public static void showExit(Activity activity, final ExitListener listener) {
		new AlertDialog.Builder(activity).setMessage("Exit the game?")
				.setPositiveButton("Exit", (dialog, which) -> listener.onExit())
				.setNegativeButton("No", (dialog, which) -> listener.onNo())
				.show();
	}

	public static void exit(Activity activity) {
		activity.finish();
	}
}

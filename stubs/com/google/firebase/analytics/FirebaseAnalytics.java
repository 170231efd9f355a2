package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (not served): getInstance, which is all the code calls.
 */
public final class FirebaseAnalytics {
	public static FirebaseAnalytics getInstance(Context context) {
		// Gives a new object on every call, unlike Firebase's shared instance.
		return new FirebaseAnalytics();
	}
}

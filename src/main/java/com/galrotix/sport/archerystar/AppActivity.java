/*
 * Hosts the Unity player and gives the game helper its lifecycle: the helper is created in
 * onCreate after the Facebook SDK is initialized, then receives every later callback. On the way
 * in the superclass runs first; on the way out the helper runs before the superclass tears down,
 * and back presses reach the superclass only when the helper declines them.
 */
package com.galrotix.sport.archerystar;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: creates GameJavaHelper, whose static methods Unity calls, and forwards the
 * lifecycle to it.
 */
public class AppActivity extends UnityPlayerActivity {
	private GameJavaHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		mHelper = new GameJavaHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHelper.onResume();
	}

	@Override
	protected void onPause() {
		mHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mHelper.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach the helper after the superclass sees them; this is how sign-in and
		// purchase screens report back.
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!mHelper.onBackPressed())
			super.onBackPressed();
	}
}

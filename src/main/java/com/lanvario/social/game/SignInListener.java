/*
 * Told how sign-in ended; GameServiceProxy calls it after the sign-in screen and on a silent
 * sign-in at start.
 */
package com.lanvario.social.game;

public interface SignInListener {
	void onSignInSucceeded();

	void onSignInFailed();
}

package com.galrotix.sdk;

/**
 * Stand-in for the ad service SDK's exit dialog listener (not served).
 */
public interface ExitListener {
	void onExit();

	void onNo();
}

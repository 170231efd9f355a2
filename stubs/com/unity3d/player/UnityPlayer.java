package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: a message to a Unity object is
 * logged as one line under the tag "Unity", "object method message".
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs, unlike Unity, which delivers the message.
		Log.i("Unity", gameObject + " " + method + " " + message);
	}
}

/*
 * Receives one asynchronous result; GameServiceProxy calls it on the main thread.
 */
package com.lanvario.social.game;

public interface ResultCallback<T> {
	void onResult(T result);
}

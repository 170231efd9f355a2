/*
 * Declares what a game service offers, several reads in two forms: one returning the result
 * directly, one handing it to a ResultCallback. GameServiceProxy implements it over PlayGames.
 */
package com.lanvario.social.game;

import java.util.List;

/**
 * A game service: sign-in, leaderboards and cloud saves.
 */
public interface GameWork {
	boolean isAvailable();

	void signIn();

	boolean isSinedIn();

	void signOut();

	void loadPlayerCenteredScores(String leaderboardId, int maxResults, ResultCallback<List<GamePlayer>> resultCallback);

	void loadTopPlayerScores(String leaderboardId, int maxResults, ResultCallback<List<GamePlayer>> resultCallback);

	/** Blocks; call it off the main thread. */
	List<GamePlayer> loadPlayerCenteredScores(String leaderboardId, int maxResults);

	GamePlayer getCurrentPlayer();

	void submitScore(String leaderboardId, long score);

	void showAllLeaderboards();

	void showLeaderboard(String id);

	void save2Cloud(int slot, byte[] data);

	byte[] loadFromCloud(int slot);

	void loadFromCloud(int slot, ResultCallback<byte[]> resultCallback);
}

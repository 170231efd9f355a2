package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play Games services (not served): the device's account, the signed-in
 * player, leaderboards that rank their scores in memory, cloud save slots, and the sign-in and
 * leaderboard screens as intents. A host (the example, a test) may put new services in place.
 */
public class PlayGames {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
	public static final String ACTION_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

	public static PlayGames services = new PlayGames();

	public boolean available = true;
	/** The account that the sign-in screen signs in. */
	public Player account = new Player("player_me", "Me", null);
	private Player mSignedIn;
	private final Map<String, Map<Player, Long>> mBoards = new HashMap<>();
	private final Map<String, byte[]> mSlots = new HashMap<>();

	public static class Player {
		public final String id, name, iconUri;

		public Player(String id, String name, String iconUri) {
			this.id = id;
			this.name = name;
			this.iconUri = iconUri;
		}
	}

	public static class Score {
		public final Player player;
		public final long value;
		public final int rank;

		Score(Player player, long value, int rank) {
			this.player = player;
			this.value = value;
			this.rank = rank;
		}
	}

	public Intent signInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	/** The screen of one board, or of all boards where the id is null. */
	public Intent leaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_LEADERBOARD).putExtra("leaderboardId", leaderboardId);
	}

	public Player signIn() {
		return mSignedIn = account;
	}

	public void signOut() {
		mSignedIn = null;
	}

	/** The signed-in player, null when none is. */
	public Player player() {
		return mSignedIn;
	}

	/** Keeps the player's best score on the board. */
	public synchronized void submitScore(String leaderboardId, Player player, long score) {
		// Keeps one all-time best per player; Play Games also keeps daily and weekly bests.
		mBoards.computeIfAbsent(leaderboardId, k -> new HashMap<>()).merge(player, score, Math::max);
	}

	/** The board's scores, best first, ranked from 1. */
	public synchronized List<Score> scores(String leaderboardId) {
		List<Map.Entry<Player, Long>> entries = new ArrayList<>(mBoards.getOrDefault(leaderboardId, new HashMap<>()).entrySet());
		// Always ranks higher scores first, where a Play Games board can be set to rank lower
		// scores first.
		entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<Score> scores = new ArrayList<>();
		for (Map.Entry<Player, Long> e : entries)
			scores.add(new Score(e.getKey(), e.getValue(), scores.size() + 1));
		return scores;
	}

	public synchronized void save(Player player, int slot, byte[] data) {
		mSlots.put(player.id + "/" + slot, data);
	}

	public synchronized byte[] load(Player player, int slot) {
		return mSlots.get(player.id + "/" + slot);
	}
}

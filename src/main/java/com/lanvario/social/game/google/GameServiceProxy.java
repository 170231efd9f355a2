/*
 * Maps GameWork onto the PlayGames object: sign-in goes through a screen whose result returns in
 * onActivityResult, or happens silently in onStart when PlayGames already has a player. mConnected
 * then gates score submission, cloud saves and getCurrentPlayer until onStop or signOut clears it.
 * Leaderboard reads slice the board's score list and turn each Score into a GamePlayer; the
 * callback forms compute at once and only defer the callback.
 */
package com.lanvario.social.game.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGames.Player;
import com.google.android.gms.games.PlayGames.Score;
import com.lanvario.social.game.GamePlayer;
import com.lanvario.social.game.GameWork;
import com.lanvario.social.game.ResultCallback;
import com.lanvario.social.game.SignInListener;

import java.util.ArrayList;
import java.util.List;

/**
 * GameWork on Google Play Games services. Its screens start for a result, so the activity must
 * forward onStart, onStop and onActivityResult. Callbacks come on the main thread.
 */
public class GameServiceProxy implements GameWork {
	private static final String TAG = "GameServiceProxy";
	/**
	 * Only RC_SIGN_IN results are acted on; leaderboard screens use RC_UNUSED so their results are
	 * ignored.
	 */
	static final int RC_SIGN_IN = 9001;
	static final int RC_UNUSED = 5001;

	private final Activity mActivity;
	private final SignInListener mListener;
	private final boolean mDebug;
	/**
	 * Captured when the proxy is built; replacing PlayGames.services later does not reach this
	 * proxy.
	 */
	private final PlayGames mGames = PlayGames.services;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	/** The board last submitted to or loaded: the current player's entry is read from it. */
	private String mLeaderboardId;

	public GameServiceProxy(Activity activity, SignInListener listener, boolean isDebug) {
		mActivity = activity;
		mListener = listener;
		mDebug = isDebug;
	}

	/** A player who signed in before is signed in again without a screen. */
	public void onStart() {
		if (mGames.player() != null)
			connected();
	}

	public void onStop() {
		// The next onStart restores the flag if PlayGames still has a player.
		mConnected = false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_SIGN_IN)
			return;
		if (resultCode == Activity.RESULT_OK) {
			// PlayGames.signIn is called only after RESULT_OK; any other code, such as a cancel,
			// reports failure to the listener.
			mGames.signIn();
			connected();
		} else {
			if (mDebug)
				Log.d(TAG, "sign-in refused, result " + resultCode);
			if (mListener != null)
				mListener.onSignInFailed();
		}
	}

	private void connected() {
		mConnected = true;
		if (mDebug)
			Log.d(TAG, "signed in as " + mGames.player().id);
		if (mListener != null)
			mListener.onSignInSucceeded();
	}

	@Override
	public boolean isAvailable() {
		return mGames.available;
	}

	@Override
	public void signIn() {
		mActivity.startActivityForResult(mGames.signInIntent(), RC_SIGN_IN);
	}

	@Override
	public boolean isSinedIn() {
		return mConnected;
	}

	@Override
	public void signOut() {
		mGames.signOut();
		mConnected = false;
	}

	@Override
	public void loadPlayerCenteredScores(String leaderboardId, int maxResults, ResultCallback<List<GamePlayer>> resultCallback) {
		// Computed now on the calling thread; only the callback goes to the main looper, so it
		// runs after this method returns even when called on the main thread.
		post(resultCallback, loadPlayerCenteredScores(leaderboardId, maxResults));
	}

	@Override
	public void loadTopPlayerScores(String leaderboardId, int maxResults, ResultCallback<List<GamePlayer>> resultCallback) {
		mLeaderboardId = leaderboardId;
		List<Score> scores = mGames.scores(leaderboardId);
		// Example: five scores and maxResults 3 give the first three; maxResults above the size
		// gives all; a negative maxResults makes subList throw.
		post(resultCallback, players(scores.subList(0, Math.min(maxResults, scores.size()))));
	}

	/** The maxResults entries around the player's own; the top ones where the player has none. */
	@Override
	public List<GamePlayer> loadPlayerCenteredScores(String leaderboardId, int maxResults) {
		mLeaderboardId = leaderboardId;
		List<Score> scores = mGames.scores(leaderboardId);
		// The window centres on the player's index, is pulled back so it does not run past the
		// end, then clamped at 0. Example: ten scores, player at 8, maxResults 4: 8-2=6, min(6,
		// 10-4=6)=6, entries 6 to 9. No entry: -1-2=-3, clamped to 0, the top entries; fewer
		// scores than maxResults also starts at 0.
		int from = Math.max(0, Math.min(indexOfPlayer(scores) - maxResults / 2, scores.size() - maxResults));
		return players(scores.subList(from, Math.min(scores.size(), from + maxResults)));
	}

	/** The signed-in player, with its entry on the board last submitted to or loaded (score null where it has none). */
	@Override
	public GamePlayer getCurrentPlayer() {
		// Signed out or stopped gives null even when PlayGames still holds a player.
		Player p = mConnected ? mGames.player() : null;
		if (p == null)
			return null;
		// Only the board last used is read, so the score and rank reflect that board alone.
		List<Score> scores = mGames.scores(mLeaderboardId);
		int i = indexOfPlayer(scores);
		// With no entry the player gets a null score and rank 0.
		return i < 0 ? new GamePlayer(p.id, p.name, p.iconUri, null, 0) : player(scores.get(i));
	}

	@Override
	public void submitScore(String leaderboardId, long score) {
		// The board is remembered even when not signed in, but the score is then dropped.
		mLeaderboardId = leaderboardId;
		if (mConnected)
			mGames.submitScore(leaderboardId, mGames.player(), score);
	}

	@Override
	public void showAllLeaderboards() {
		mActivity.startActivityForResult(mGames.leaderboardIntent(null), RC_UNUSED);
	}

	@Override
	public void showLeaderboard(String id) {
		mActivity.startActivityForResult(mGames.leaderboardIntent(id), RC_UNUSED);
	}

	@Override
	public void save2Cloud(int slot, byte[] data) {
		if (mConnected)
			mGames.save(mGames.player(), slot, data);
	}

	/** The bytes saved in the slot, null where there are none or nobody is signed in. */
	@Override
	public byte[] loadFromCloud(int slot) {
		return mConnected ? mGames.load(mGames.player(), slot) : null;
	}

	@Override
	public void loadFromCloud(int slot, ResultCallback<byte[]> resultCallback) {
		post(resultCallback, loadFromCloud(slot));
	}

	private <T> void post(final ResultCallback<T> callback, final T result) {
		mHandler.post(() -> callback.onResult(result));
	}

	private int indexOfPlayer(List<Score> scores) {
		// Compares by identity, so only the very Player object PlayGames returns matches; an equal
		// copy would not.
		for (int i = 0; i < scores.size(); i++)
			if (scores.get(i).player == mGames.player())
				return i;
		return -1;
	}

	private static GamePlayer player(Score s) {
		// The numeric score becomes text, e.g. 300 becomes "300"; the rank is taken from the Score
		// unchanged.
		return new GamePlayer(s.player.id, s.player.name, s.player.iconUri, String.valueOf(s.value), s.rank);
	}

	private static List<GamePlayer> players(List<Score> scores) {
		List<GamePlayer> players = new ArrayList<>();
		for (Score s : scores)
			players.add(player(s));
		return players;
	}
}

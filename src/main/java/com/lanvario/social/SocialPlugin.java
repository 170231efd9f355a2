/*
 * Wraps a GameWork delegate and forwards sign-in, leaderboard and cloud-save calls to it, so
 * callers use one object whatever backend type they ask for. The constructor sets the delegate,
 * and each forwarding method either checks it or catches the failure, so a plugin without one does
 * nothing or returns false or null. Activity start, stop and result calls reach the delegate only
 * when it is a GameServiceProxy. The deprecated synchronous score load answers from a synchronized
 * cache and refreshes that cache on a new thread.
 */
package com.lanvario.social;

import android.app.Activity;
import android.content.Intent;

import com.lanvario.social.game.GamePlayer;
import com.lanvario.social.game.GameWork;
import com.lanvario.social.game.ResultCallback;
import com.lanvario.social.game.SignInListener;
import com.lanvario.social.game.google.GameServiceProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialPlugin implements GameWork {

	private static final String TAG = "SocialPlugin";

	private static final String version = "1.0.2";

	private GameWork mGameWork;

	/**
	 * Backend selectors for the serverType constructor argument; the constructor acts only on
	 * GOOGLE.
	 */
	public static final int GOOGLE = 0;
	public static final int FACEBOOK = 1;
	public static final int AMAZON = 2;

	public SocialPlugin(Activity activity, int serverType) {
		this(activity,serverType,null);
	}

	public SocialPlugin(final Activity activity, int serverType, SignInListener listener) {
		this(activity,serverType,listener,false);
	}
	public SocialPlugin(final Activity activity, int serverType, SignInListener listener,boolean isDebug) {
		this.mActivity = activity;
		// Synchronized because threads started by the score refresh write to it while the caller's
		// thread reads it.
		mPlayerCenteredScoreMap = Collections.synchronizedMap(new HashMap<String, List<GamePlayer>>());
		// Only GOOGLE creates a delegate; for FACEBOOK, AMAZON or any other value mGameWork stays
		// null, and the checks below then skip their calls.
		if (serverType == GOOGLE) {
			mGameWork = new GameServiceProxy(activity, listener,isDebug);
		}
	}

	public void onStart() {
		// Exceptions from the delegate's start hook are swallowed so they never reach the host
		// activity.
		try {
			if (mGameWork instanceof GameServiceProxy)
				((GameServiceProxy) mGameWork).onStart();
		} catch (Exception e) {
		}
	}

	public void onStop() {
		try {
			if (mGameWork instanceof GameServiceProxy)
				((GameServiceProxy) mGameWork).onStop();
		} catch (Exception e) {
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}
	
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		if (mGameWork instanceof GameServiceProxy)
			((GameServiceProxy) mGameWork).onActivityResult(requestCode,
					responseCode, intent);
	}

	@Override
	public boolean isAvailable() {
		return mGameWork != null && mGameWork.isAvailable();
	}

	@Override
	public void signIn() {
		// There is no null check here: with no delegate the NullPointerException, like any other
		// sign-in failure, is caught and dropped.
		try {
			mGameWork.signIn();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isSinedIn() {
		return mGameWork != null && mGameWork.isSinedIn();
	}

	@Override
	public void signOut() {
		try {
			mGameWork.signOut();
		} catch (Exception e) {
		}
	}

	@Override
	public void loadPlayerCenteredScores(String leaderboardId, int maxResults,
			ResultCallback<List<GamePlayer>> resultCallback) {
		if (mGameWork != null)
			mGameWork.loadPlayerCenteredScores(leaderboardId, maxResults,
				resultCallback);
	}

	@Override
	public void loadTopPlayerScores(String leaderboardId, int maxResults,
			ResultCallback<List<GamePlayer>> resultCallback) {
		if (mGameWork != null)
			mGameWork.loadTopPlayerScores(leaderboardId, maxResults, resultCallback);
	}


	/**
	 * Player-centered score lists keyed by leaderboard id joined with the max result count; only
	 * the background refresh fills it.
	 */
	Map<String, List<GamePlayer>> mPlayerCenteredScoreMap;
	private Activity mActivity;

	/**
	 * Returns the last cached result for this leaderboard and refreshes the cache in the background.
	 */
	@Override
	@Deprecated
	public List<GamePlayer> loadPlayerCenteredScores(final String leaderboardId, final int maxResults) {
		// The key is plain string concatenation, for example "weekly" and 25 give "weekly25".
		final String key = leaderboardId + maxResults;
		// The cache is read before the refresh starts, so the first call for a key returns null
		// and later calls return the previous refresh's result, not this one's.
		List<GamePlayer> list = mPlayerCenteredScoreMap.get(key);
		if (mGameWork != null)
			loadPlayerCenteredScoresInThread(leaderboardId, maxResults);
		return list;
	}
	
	private void loadPlayerCenteredScoresInThread(final String leaderboardId, final int maxResults) {
		final String key = leaderboardId + maxResults;
		// Each call starts a new thread that runs the delegate's blocking overload, so repeated
		// calls can run several refreshes that each overwrite the entry when they finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<GamePlayer> players = mGameWork.loadPlayerCenteredScores(leaderboardId, maxResults);
				mPlayerCenteredScoreMap.put(key, players);
			}
		}).start();
	}
	
	@Override
	public GamePlayer getCurrentPlayer() {
		return mGameWork == null ? null : mGameWork.getCurrentPlayer();
	}

	@Override
	public void submitScore(String leaderboardId, long score) {
		if (mGameWork != null)
			mGameWork.submitScore(leaderboardId, score);
	}

	@Override
	public void showAllLeaderboards() {
		if (mGameWork != null)
			mGameWork.showAllLeaderboards();
	}

	@Override
	public void showLeaderboard(String id) {
		if (mGameWork != null)
			mGameWork.showLeaderboard(id);
	}
	
	@Override
	public void save2Cloud(int slot,byte[] data){
		// The instanceof test also rejects a null delegate, and only the GOOGLE constructor path
		// creates a GameServiceProxy.
		if(mGameWork instanceof GameServiceProxy)
			mGameWork.save2Cloud(slot, data);
	}
	
	@Override
	@Deprecated
	public byte[] loadFromCloud(int slot){
		if(mGameWork instanceof GameServiceProxy)
			return mGameWork.loadFromCloud(slot);
		// Without a GameServiceProxy delegate there is no cloud data, so callers get null.
		return null;
	}
	
	@Override
	public void loadFromCloud(int slot,ResultCallback<byte[]> resultCallback){
		if(mGameWork instanceof GameServiceProxy)
			mGameWork.loadFromCloud(slot,resultCallback);
	}
	
}

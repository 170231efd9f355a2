/*
 * Drives Play Games sign-in, leaderboards and the country query through
 * GameJavaHelper.onPlayEvent(id, text, number) against the PlayGames services, and reads each
 * reply to Unity through sent. nextScreen takes the screens the helper starts from the activity's
 * shadow, and answerScreens answers them. The ids are: 10 sign in, 11 sign out, 12 board screen,
 * 13 submit score, 14 and 15 the player's own entry, 16 top scores, 17 a rival, 18 country. The
 * text names the mode, classic or timemode, which picks the board, and the number carries the
 * score.
 */
package com.galrotix.sport.archerystar;

import static com.galrotix.sport.archerystar.UnityHostExample.answerScreens;
import static com.galrotix.sport.archerystar.UnityHostExample.sent;
import static com.galrotix.sport.archerystar.UnityHostExample.settle;
import static com.galrotix.sport.archerystar.UnityHostExample.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGames.Score;
import com.lanvario.social.SocialPlugin;
import com.lanvario.social.game.GamePlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	private AppActivity activity;

	@Before
	public void startGame() {
		activity = start().get();
	}

	private void signIn() {
		// A number of 0 asks for the sign-in screen when nobody is signed in; answerScreens then
		// answers it.
		GameJavaHelper.onPlayEvent(10, "", 0);
		answerScreens(activity);
	}

	private Intent nextScreen() {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Each started screen is handed out once; the result is null when none is left.
		return started == null ? null : started.intent;
	}

	@Test
	public void signInReportsWhetherThePlayerAccepts() {
		// With 1 the helper only reports the state: "false" and no screen while nobody is signed
		// in.
		GameJavaHelper.onPlayEvent(10, "", 1);
		assertEquals("false", sent("OnMessageGoogleLogin"));
		assertNull(nextScreen());

		GameJavaHelper.onPlayEvent(10, "", 0);
		shadowOf(activity).receiveResult(nextScreen(), Activity.RESULT_CANCELED, null);
		assertEquals("false", sent("OnMessageGoogleLogin"));

		signIn();
		assertEquals("true", sent("OnMessageGoogleLogin"));
		// Clearing the log lets the next check see only the reply to this call, not the earlier
		// "true".
		ShadowLog.clear();
		// When the player is already signed in, 0 reports "true" again without opening a screen.
		GameJavaHelper.onPlayEvent(10, "", 0);
		assertEquals("true", sent("OnMessageGoogleLogin"));
		assertNull(nextScreen());
	}

	@Test
	public void signOutReachesUnity() {
		signIn();
		GameJavaHelper.onPlayEvent(11, "", 0);
		assertEquals("[0,1,0]", sent("OnMessageGameCall"));
		GameJavaHelper.onPlayEvent(10, "", 1);
		assertEquals("false", sent("OnMessageGoogleLogin"));
	}

	@Test
	public void leaderboardScreenOfTheModeOpensOnceSignedIn() {
		GameJavaHelper.onPlayEvent(12, "classic", 0);
		// When nobody is signed in, asking for a board opens the sign-in screen instead.
		assertEquals(PlayGames.ACTION_SIGN_IN, nextScreen().getAction());
		signIn();
		GameJavaHelper.onPlayEvent(12, "classic", 0);
		assertEquals("leaderboard_1v1_mode", nextScreen().getStringExtra("leaderboardId"));
		GameJavaHelper.onPlayEvent(12, "timemode", 0);
		assertEquals("leaderboard_training_mode", nextScreen().getStringExtra("leaderboardId"));
	}

	/**
	 * Returns the player's score on the board, or -1 when there is none, matching by identity with
	 * services.account.
	 */
	private static long myScore(String board) {
		for (Score s : PlayGames.services.scores(board))
			if (s.player == PlayGames.services.account)
				return s.value;
		return -1;
	}

	@Test
	public void scoreGoesOnTheBoardOfTheMode() {
		signIn();
		GameJavaHelper.onPlayEvent(13, "timemode", 250);
		GameJavaHelper.onPlayEvent(13, "classic", 25);
		assertEquals(250, myScore("leaderboard_training_mode"));
		assertEquals(25, myScore("leaderboard_1v1_mode"));
	}

	@Test
	public void ownEntryComesWithRankAndScore() throws JSONException {
		signIn();
		GameJavaHelper.onPlayEvent(13, "timemode", 250);
		GameJavaHelper.onPlayEvent(14, "", 0);
		JSONObject data = new JSONObject(sent("OnMessageUpdateSelfGGPLB")).getJSONObject("data");
		// The timemode board already holds 300, 200 and 100 (see topScoresComeInRankOrder). Since
		// 300 > 250 > 200, the player is second.
		assertEquals(2, data.getInt("rank"));
		assertEquals(250, data.getInt("score"));
		assertEquals("player_me", data.getJSONObject("user").getString("id"));
		assertEquals("Me", data.getJSONObject("user").getString("name"));
		GameJavaHelper.onPlayEvent(15, "", 0);
		// Id 15 is expected to load the same entry that id 14 sent.
		assertEquals(sent("OnMessageUpdateSelfGGPLB"), sent("OnMessageLoadSelfGGPLB"));
	}

	@Test
	public void topScoresComeInRankOrder() throws JSONException {
		signIn();
		GameJavaHelper.onPlayEvent(16, "timemode", 0);
		settle();
		JSONArray data = new JSONObject(sent("OnMessageLoadGGPLB")).getJSONArray("data");
		assertEquals(3, data.length());
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, data.getJSONObject(i).getInt("rank"));
			// The timemode board's top three are 300, 200 and 100, ranked 1 to 3.
			assertEquals(300 - 100 * i, data.getJSONObject(i).getInt("score"));
		}
		GameJavaHelper.onPlayEvent(16, "classic", 0);
		settle();
		assertEquals(30, new JSONObject(sent("OnMessageLoadGGPLB")).getJSONArray("data").getJSONObject(0).getInt("score"));
	}

	@Test
	public void rivalIsNeverThePlayer() throws JSONException {
		signIn();
		GameJavaHelper.onPlayEvent(13, "timemode", 250);
		// Asked twelve times over; each answer must name exactly one player and never the
		// signed-in one.
		for (int i = 0; i < 12; i++) {
			GameJavaHelper.onPlayEvent(17, "timemode", 0);
			settle();
			JSONArray data = new JSONObject(sent("OnMessageLoadGGPOnePlayer")).getJSONArray("data");
			assertEquals(1, data.length());
			assertNotEquals("player_me", data.getJSONObject(0).getJSONObject("user").getString("id"));
		}
	}

	/** A player alone on the board has no rival. */
	@Test
	public void playerAloneOnTheBoardGetsNoRival() {
		// An empty PlayGames and a new GameJavaHelper leave the player's 250 as the board's only
		// score.
		PlayGames.services = new PlayGames();
		new GameJavaHelper(activity);
		signIn();
		GameJavaHelper.onPlayEvent(13, "timemode", 250);
		GameJavaHelper.onPlayEvent(17, "timemode", 0);
		settle();
		assertEquals("{}", sent("OnMessageLoadGGPOnePlayer"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void countryComesFromTheLocale() {
		GameJavaHelper.onPlayEvent(18, "", 0);
		assertEquals("FR", sent("OnMessageQueryCountry"));
	}

	@Test
	public void signedOutScoreCallsSendNothing() {
		// When signed out, submitting, loading the own entry, the top scores or a rival sends
		// nothing to Unity and records no score.
		for (int id : new int[] {13, 15, 16, 17})
			GameJavaHelper.onPlayEvent(id, "timemode", 5);
		settle();
		assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
		assertEquals(-1, myScore("leaderboard_training_mode"));
	}

	@Test
	public void socialPluginsOtherCalls() {
		signIn();
		SocialPlugin plugin = GameJavaHelper.sPlayHelper.mPlugin;
		plugin.showAllLeaderboards();
		Intent all = nextScreen();
		assertEquals(PlayGames.ACTION_LEADERBOARD, all.getAction());
		assertNull(all.getStringExtra("leaderboardId"));

		plugin.submitScore("leaderboard_1v1_mode", 15);
		// The first centred load returns null; after settle the same call returns the loaded list.
		assertNull(plugin.loadPlayerCenteredScores("leaderboard_1v1_mode", 2));
		settle();
		List<GamePlayer> around = plugin.loadPlayerCenteredScores("leaderboard_1v1_mode", 2);
		assertEquals("player_1", around.get(0).id);
		assertEquals("player_me", around.get(1).id);
		// Two players around the player's 15 on the classic board: player_1 above, and the player
		// third.
		assertEquals(3, around.get(1).rankInt);

		plugin.save2Cloud(1, new byte[] {7});
		assertArrayEquals(new byte[] {7}, plugin.loadFromCloud(1));
		// Slot 1 gives back the saved bytes, an unsaved slot 2 gives null, and the callback form
		// delivers only after settle.
		assertNull(plugin.loadFromCloud(2));
		byte[][] loaded = new byte[1][];
		plugin.loadFromCloud(1, data -> loaded[0] = data);
		settle();
		assertArrayEquals(new byte[] {7}, loaded[0]);

		SocialPlugin facebook = new SocialPlugin(activity, SocialPlugin.FACEBOOK);
		// A Facebook plugin is expected to be unavailable and signed out.
		assertFalse(facebook.isAvailable());
		assertFalse(facebook.isSinedIn());
	}
}

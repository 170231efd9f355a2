/*
 * Bridges game events from Unity to a social sign-in and leaderboard plugin, and answers each one
 * with UnityPlayer.UnitySendMessage to the GameStaticController object. The constructor creates
 * the plugin with a sign-in listener that caches the current player in mplayer and reports the
 * login result. The hosting activity must forward onStart, onStop and onActivityResult to this
 * class. onGameEvent maps numeric event IDs to sign-in, sign-out, score submission, leaderboard
 * display and score queries. The score queries build JSON payloads and send them to Unity as
 * strings, some of them from asynchronous callbacks. mplayer and mPlayerList are shared state that
 * callbacks fill and later queries read.
 */
package com.galrotix.sport.archerystar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanvario.social.SocialPlugin;
import com.lanvario.social.game.GamePlayer;
import com.lanvario.social.game.ResultCallback;
import com.lanvario.social.game.SignInListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamePlayHelper {
	protected Activity mainAct;
	protected SocialPlugin mPlugin;
	/**
	 * Replaced with the latest list each time a top-scores or player-centred query returns a
	 * non-null result.
	 */
	protected List<GamePlayer> mPlayerList;
	/**
	 * The signed-in player, set on sign-in success and by event 14, and read by the self-score and
	 * random-opponent queries. It stays null until one of those runs.
	 */
	protected GamePlayer mplayer;
	String Tag = "GamePlayHelper";
	public GamePlayHelper(Activity act){
		this.mainAct= act;
		
		// Both listener paths report to OnMessageGoogleLogin with the string "true" or "false",
		// the same message event 10 sends.
		mPlugin=new SocialPlugin(act,SocialPlugin.GOOGLE,new SignInListener() {
			@Override
			public void onSignInSucceeded() 
			{
				mplayer = mPlugin.getCurrentPlayer();
				Log.d(Tag, "login google plus success");
				UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageGoogleLogin", "true");
			}

			@Override
			public void onSignInFailed() 
			{
				Log.d(Tag, "login google plus failed");
				UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageGoogleLogin", "false");
			}
			
		},false);
	}
	protected void onStart(){
		mPlugin.onStart();
	}
	protected void onStop(){
		mPlugin.onStop();
	}
	
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent){
		mPlugin.onActivityResult(requestCode, responseCode, intent);
	}
	public void onGameEvent(int eventID, String strVal, int numVal)
	{
		Log.e("GamePlayHelper", "onGameEvent eid:"+eventID+" key:"+strVal+" val:"+numVal);
		// Every event is dropped here with no reply to Unity while the plugin reports itself
		// unavailable, including event 18, which does not use the plugin.
		if (!mPlugin.isAvailable()) {
			return;
		}
		Log.e("GamePlayHelper", "begin switch");
		
		// Event IDs not listed here do nothing and send no reply.
		switch (eventID) {
		case 10:
			if (!mPlugin.isSinedIn()) {
				// A numVal of 0 starts an interactive sign-in, whose outcome arrives through the
				// constructor's listener. Any other value reports failure at once without
				// prompting.
				if(numVal ==0)
					mPlugin.signIn();
				else{
					Log.d(Tag, "login google plus failed");
					UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageGoogleLogin", "false");
				}
			}else{
				Log.d(Tag, "player has login google plus");
				UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageGoogleLogin", "true");
			}
			break;
		case 11:
			if (mPlugin.isSinedIn()){
				mPlugin.signOut();
			}
			// Sends "[0,1,0]" to OnMessageGameCall whether or not a sign-out actually happened.
			onGameCall(0, 1, 0);
			break;
		case 13:
			if (mPlugin.isSinedIn()) {
				// "timemode" submits to the training board and any other string to the 1v1 board.
				// Scores are dropped silently when the player is signed out.
				if(strVal.equals("timemode")){
					mPlugin.submitScore(mainAct.getString(R.string.leaderboard_training_mode), numVal);
				}else{
					mPlugin.submitScore(mainAct.getString(R.string.leaderboard_1v1_mode), numVal);
				}
			}
			break;
		case 12:
			if (mPlugin.isSinedIn()) {
				String leaderboardId;
				// Here "classic" selects the 1v1 board and every other value selects the training
				// board, unlike event 13, which keys on "timemode".
				if(strVal.equals("classic")){
					leaderboardId = mainAct.getString(R.string.leaderboard_1v1_mode);
				}else{
					leaderboardId = mainAct.getString(R.string.leaderboard_training_mode);
				}
				mPlugin.showLeaderboard(leaderboardId);
			}else{
				// When the player is signed out this only starts sign-in, and the leaderboard is
				// not opened afterwards.
				mPlugin.signIn();
			}
			break;
		case 14:
			UpdateGGPSelfScoreInfo();
			break;
		case 15:
			if(mPlugin.isSinedIn()){
				// Passing ID 15 routes the reply to OnMessageLoadSelfGGPLB. When the player is
				// signed out, no reply is sent at all.
				GetGGPSelfScoreInfo(eventID);
			}
			
			break;
		case 16:
			Log.e(Tag,"[onGameEvent]: switch : 16");
			GetGGPScoreRankList(strVal);
			break;
		case 17:
			Log.e(Tag,"[onGameEvent]: switch : 17");
			GetGGPOnePlayerScoreInfo(strVal);
			break;
		case 18:
			Log.e(Tag,"[onGameEvent]: switch : 18");
			QueryCountryCode( );
			break;
			}
	}
	/**
	 * Refreshes mplayer from the plugin, then replies with ID 14 so the payload goes to
	 * OnMessageUpdateSelfGGPLB.
	 */
	protected void UpdateGGPSelfScoreInfo(){
		
		mplayer = mPlugin.getCurrentPlayer();
		Log.d(Tag,"UpdateGGPSelfScoreInfo success");
		GetGGPSelfScoreInfo(14);
	}
	/**
	 * Builds {"data":{"user":{name,id},headUri,rank,score}}. If mplayer is null or the score fails
	 * to parse, Unity receives "{}", because "data" is put last. Any ID other than 14 or 15 builds
	 * the JSON but sends nothing.
	 */
	protected void GetGGPSelfScoreInfo(int id){
		
		JSONObject retJson = new JSONObject();
		if(mplayer != null)
		{
			try {
				JSONObject retData = new JSONObject();
				JSONObject user = new JSONObject();
				user.put("name", mplayer.getNickName());
				user.put("id", mplayer.id);
				retData.put("user",user);
				retData.put("headUri", (mplayer.iconUri));
				retData.put("rank", mplayer.rankInt);
				// The player's score is held as a string, so "1200" becomes the integer 1200 in
				// the payload.
				int score = Integer.parseInt(mplayer.score);
				retData.put("score",score);
				retJson.put("data", retData);
			} catch (Exception e) {
				Log.e(Tag,"parse mplayer error:" +e.toString());
			}
		}else{
			Log.e(Tag, "[GetGoogleCurrentPlayer]: mplayer is null!");
		}
		
		Log.d(Tag,"[GetGoogleCurrentPlayer]: retJson for current player:"+retJson.toString());
		if(id == 15){
			UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageLoadSelfGGPLB", retJson.toString());
		}
		else if(id ==14){
			UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageUpdateSelfGGPLB", retJson.toString());
		}
	}
	
	protected void GetGGPScoreRankList(String LeaderboardType) {
		if(mPlugin.isSinedIn()){
			Log.e(Tag,"begin loadPlayerCenteredScores");
			int resId;
			if (LeaderboardType.equals("timemode")) {
				resId= R.string.leaderboard_training_mode;
			}else {
				resId= R.string.leaderboard_1v1_mode;
			}
			// Asks for up to 25 top entries, and the reply to OnMessageLoadGGPLB comes later from
			// the callback. Nothing is sent when the player is signed out.
			mPlugin.loadTopPlayerScores(mainAct.getString(resId),25, new ResultCallback<List<GamePlayer>>() 
			{
				@Override
				public void onResult(List<GamePlayer> players) 
				{
					Log.e(Tag,"onResult for loadPlayerCenteredScores");
					JSONObject retJson = new JSONObject();
					try 
					{
						if (players != null) {
							Log.e(Tag,"[GamePlayHelper]:loadPlayerCenteredScores arg0:"+players);
							mPlayerList =  players;
							JSONArray retData = new JSONArray();
							
							for (int i=0; i<mPlayerList.size(); i++) 
							{
								GamePlayer gPlayer = mPlayerList.get(i);
								JSONObject data = new JSONObject();
								// A non-numeric score throws and abandons the whole array, so
								// Unity receives "{}" rather than a partial list.
								int score = Integer.parseInt(gPlayer.score);
								data.put("score", score);
								data.put("rank", gPlayer.rankInt);
								JSONObject user = new JSONObject();
								user.put("name", gPlayer.getNickName());
								user.put("id", gPlayer.id);
								data.put("user", user);
								// A missing avatar is filled with a fixed default image URL, which
								// is written back onto the cached player object.
								if(gPlayer.iconUri ==null){
									gPlayer.iconUri = "http://lh3.googleusercontent.com/xFIMthae1b7I5wcxWI6_8JQvBivrZqm038xazvQ3y9KN_crHQ69FkaufBpwB88lN3JL6Tg=s96";
								}
								data.put("headUri", (gPlayer.iconUri));
								retData.put(i, data);
								Log.d(Tag,"put retData ok");
							}
							
							retJson.put("data", retData);
							Log.d(Tag,"put data ok");
							
						}else{
							Log.e(Tag, "[GetGoogleCenterPlayer]: players is null!:" +retJson.toString());
						}
					} 
					catch (Exception e) 
					{
						Log.e("GameIAPHelper","parse mPlayerList error:" +e.toString());
					}
					
					Log.d(Tag,"[GetGoogleCenterPlayer]: retJson for center players:"+retJson.toString());
					UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageLoadGGPLB", retJson.toString());
					
				}
			});
		}
	}
	
	protected void GetGGPOnePlayerScoreInfo(String LeaderboardType) {
		if(mPlugin.isSinedIn()	){
			int resId;
			if (LeaderboardType.equals("timemode")) {
				resId = R.string.leaderboard_training_mode;
				
			}else {
				resId = R.string.leaderboard_1v1_mode;
				
			}
			// Fetches up to 25 entries around the signed-in player and sends one of them to
			// OnMessageLoadGGPOnePlayer as a one-element data array.
			mPlugin.loadPlayerCenteredScores(mainAct.getString(resId),25,new ResultCallback<List<GamePlayer>>() 
			{
				@Override
				public void onResult(List<GamePlayer> players) 
				{
					Log.e(Tag,"onResult for loadPlayerCenteredScores");
					JSONObject retJson = new JSONObject();
					try 
					{
						if (players != null) 
						{
							mPlayerList =  players;
							int plsNum = mPlayerList.size();
							// With exactly one entry no opponent is picked and Unity receives
							// "{}". An empty list makes nextInt throw, and the catch turns that
							// into "{}" as well.
							if(plsNum== 1){
								Log.w(Tag,"[GetGoogleCenterPlayer]: only one player here!:" +retJson.toString());
							}else{
								JSONArray retData = new JSONArray();
								Random rd = new Random();
								int rdNum = rd.nextInt(plsNum);
								GamePlayer gPlayer = mPlayerList.get(rdNum);
								// If the random pick is the current player, take a neighbouring entry instead.
								if(gPlayer.id.equals(mplayer.id)){
									// With plsNum 5, a pick of 2 moves to 3, while a pick of 4,
									// the last index, moves back to 3.
									rdNum = (rdNum < plsNum-1) ?  rdNum+1 :rdNum-1; 
									gPlayer = mPlayerList.get(rdNum);
								}
								
									
								JSONObject data = new JSONObject();
								int score = Integer.parseInt(gPlayer.score);
								data.put("score", score);
								data.put("rank", gPlayer.rankInt);
								JSONObject user = new JSONObject();
								user.put("name", gPlayer.getNickName());
								user.put("id", gPlayer.id);
								data.put("user", user);
								if(gPlayer.iconUri ==null){
									gPlayer.iconUri = "http://lh3.googleusercontent.com/xFIMthae1b7I5wcxWI6_8JQvBivrZqm038xazvQ3y9KN_crHQ69FkaufBpwB88lN3JL6Tg=s96";
								}
								data.put("headUri", (gPlayer.iconUri));
								retData.put(0, data);
								Log.d(Tag,"put retData ok");
								retJson.put("data", retData);
								Log.d(Tag,"put data ok");
							}
						}
						else
						{
							Log.e(Tag, "[GetGoogleCenterPlayer]: players is null!:" +retJson.toString());
						}
					} catch (Exception e) 
					{
						Log.e("GameIAPHelper","parse mPlayerList error:" +e.toString());
					}
					
					Log.d(Tag,"[GetGoogleCenterPlayer]: retJson for center players:"+retJson.toString());
					UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageLoadGGPOnePlayer", retJson.toString());
				}			
			});
		}
	}
	protected void QueryCountryCode(){
		// Reads the country part of the configuration locale, such as "US", and sends it on
		// unchanged.
		String countryCode = mainAct.getResources().getConfiguration().locale.getCountry(); 
		UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageQueryCountry", countryCode);
	}

	protected void pushScore(String leaderboardID, int score){

	}

	protected void pushAchievement(String achievementID) {
	}

	protected void showTipDialog() {
	}
	/**
	 * A finished video always reports "[0,1,1]", whether it was skipped or not.
	 */
	public void onVideoCompleted(String name, boolean wasSkipped) {
        onGameCall(0, 1, 1);
	}

	/**
	 * A failed fetch and a hidden ad both report "[1,0,1]".
	 */
	public void onFetchFailed() {
        onGameCall(1, 0, 1);
	}

	public void onHide() {
        onGameCall(1, 0, 1);
	}

	/**
	 * Formats the three integers as a bracketed list, so onGameCall(1, 0, 1) sends "[1,0,1]".
	 */
	public static void onGameCall(int id, int numVal, int overStr)
	{
		UnityPlayer.UnitySendMessage("GameStaticController", "OnMessageGameCall", "[" + id + "," + numVal + "," + overStr + "]");
	}

	public static void onGameCallLeaderBoard(String UID, String displayName, String largeImageURL, String givenName, int score)
	{

	}
	
}

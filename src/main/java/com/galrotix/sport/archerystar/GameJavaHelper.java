/*
 * Bridges a game's static calls to Android-side helpers and to the Umeng, Facebook and Firebase
 * SDKs. Constructing GameJavaHelper with the activity fills the static play, IAP and ad helper
 * fields and mainAct, and the static entry points read those fields, so the constructor must run
 * before any of them. The analytics entry points take a JSON array string, read its fields by
 * position, and return without sending anything when the array is too short or will not parse.
 * onUmengEvent picks a Umeng call from its first element, and the FBLog methods turn their fields
 * into Facebook app event parameters. The instance methods pass activity lifecycle callbacks on to
 * the helpers.
 */
package com.galrotix.sport.archerystar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrotix.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class GameJavaHelper {
	/**
	 * These static fields are shared by every static entry point and stay null until a
	 * GameJavaHelper is constructed.
	 */
	static public GamePlayHelper sPlayHelper;
	static public GameIAPHelper sIAPHelper;
	static public GameAdHelper sAdPlugin;

	/**
	 * Serves as the Context for every MobclickAgent and AppEventsLogger call below.
	 */
	public static Activity mainAct;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Each construction replaces the three helpers and mainAct, so the static methods act on the
	 * activity most recently passed here.
	 */
	public GameJavaHelper(Activity a) {
		sPlayHelper = new GamePlayHelper(a);
		sIAPHelper = new GameIAPHelper(a);
		sAdPlugin = new GameAdHelper(a);
		mainAct = a;

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainAct);
		MobclickAgent.setDebugMode(true);
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(mainAct);
	}
	
	public static void onStatisticsEvent(int id,String str,int para){
		
	}
	

	public static void onPlayEvent(int id, String str, int para) {
		sPlayHelper.onGameEvent(id, str, para);
	}

	public static void onAdEvent(int id) {
		sAdPlugin.onAdEvent(id);
	}

	public static void onAdEvent(int id, int p1, int p2, int p3, int p4) {
		sAdPlugin.onAdEvent(id, p1, p2, p3, p4);
	}

	public static void onAdControlEvent(int id) {
		sAdPlugin.onAdControlEvent(id);
	}
	
	public static void onVideoAdsEvent(int id) {
		sAdPlugin.onVideoAdsEvent(id);
	}

	/**
	 * This and CanShowShortVideo both query the same "main" video placement, so they always return
	 * the same answer.
	 */
	public static boolean canShowVideo()
	{

		boolean check = SDKAgent.hasVideo("main");
		Log.e("GamePlayHelper","canShowVideo: " + check);
		return check;
	}
	public static boolean CanShowShortVideo()
	{

		boolean check = SDKAgent.hasVideo("main");
		Log.e("GamePlayHelper","canShowShortVideo: " + check);
		return check;
	}
	/**
	 * Expects [id, price, count]; for example "[3,\"0.99\",1]" calls onIAPEvent(3, "0.99", 1). The
	 * helper call sits inside the try, so exceptions it throws are swallowed along with parse
	 * errors.
	 */
	public static void onIAPEvent(String json) {
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 3)
				return;
			int id = arr.getInt(0);
			String price = arr.getString(1);
			int count = arr.getInt(2);
			sIAPHelper.onIAPEvent(id, price, count);
		} catch (Exception e) {
		}
	}

	/**
	 * All six positions [id, para, spara1, spara2, fpara1, fpara2] must be present even when the
	 * chosen case reads fewer; for example [1,2,"L5","",0,0] ends in finishLevel("L5").
	 */
	public static void onUmengEvent(String json) {
		Log.e("onUmengEvent", "jsonsting=" + json);

		int id;
		int para;
		String spara1;
		String spara2;
		double fpara1;
		double fpara2;
		// The locals are set only inside this try, and the catch returns, so the switch below
		// always sees fully parsed values.
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 6)
				return;
			id = arr.getInt(0);
			para = arr.getInt(1);
			spara1 = arr.getString(2);
			spara2 = arr.getString(3);
			fpara1 = arr.getDouble(4);
			fpara2 = arr.getDouble(5);
			Log.e("onUmengEvent", "id=" + id + " para1=" + para + " spara1="
					+ spara1 + " spara2=" + spara2 + " fpara1=" + fpara1
					+ " fpara2" + fpara2);
		} catch (Exception e) {
			return;
		}
		// Ids outside 1 to 21 match no case and send nothing, and case 1 also does nothing when
		// para is not 1, 2 or 3.
		switch (id) {
		case 1:
			if (para == 1)// startLevel
			{
				UMGameAgent.startLevel(spara1);
			} else if (para == 2)// finishLevel
			{
				UMGameAgent.finishLevel(spara1);
			} else if (para == 3)// failLevel
			{
				UMGameAgent.failLevel(spara1);
			}

			break;
		case 2:// setPlayerLevel
			UMGameAgent.setPlayerLevel(para);
			break;
		case 3: {
			Map<String, String> map = new HashMap<String, String>();
			// Case 3 uses spara1 as the event name and para as the numeric value, with spara2
			// attached under "score"; case 18 follows the same pattern with "winnings".
			map.put("score", spara2);
			MobclickAgent
					.onEventValue(mainAct, spara1, map, para);
		}
			break;
		case 4: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("completeType", spara1);
			map.put("missionsID", spara2);
			MobclickAgent.onEvent(mainAct, "TRACK_MISSIONS_COMPLETE", map);

		}
			break;
		case 5: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("completeType", spara1);
			MobclickAgent.onEvent(mainAct, "TRACK_MISSIONS_ROUND", map);
		}
			break;
		case 6:
			UMGameAgent.buy(spara1, para, fpara1);
			break;
		case 7:
			UMGameAgent.use(spara1, para, fpara1);
			break;
		case 8: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("watchType", spara1);
			map.put("watchState", spara2);
			MobclickAgent.onEvent(mainAct, "video", map);
		}
			break;
		case 9: {
			// Stays 1 when spara2 is not an integer: "abc" prints a stack trace and the payment is
			// reported with a count of 1.
			int count = 1;
			try {
				count = Integer.parseInt(spara2);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Argument order differs from the JSON order: fpara1 comes first, then spara1, the
			// parsed count, fpara2 and para.
			UMGameAgent.pay(fpara1, spara1, count, fpara2, para);
		}
			break;
		case 10:
			UMGameAgent.bonus(fpara1, para);
			break;
		case 11: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("dailytask", spara1);
			// spara2 is stored under a key named by spara1; if spara1 is the literal "dailytask",
			// this put overwrites the value stored just above.
			map.put(spara1, spara2);
			MobclickAgent.onEvent(mainAct, "task", map);
		}
			break;
		case 12: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("achieve_id", spara1);
			MobclickAgent.onEvent(mainAct, "achievement", map);
		}
			break;
		case 13:
			// The cast truncates toward zero, so an fpara2 of 2.9 is sent as 2.
			UMGameAgent.bonus(spara1, (int) fpara2, fpara1, para);
			break;
		case 14: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("days", spara1);
			MobclickAgent.onEvent(mainAct, "sign", map);
		}
			break;
		case 15: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("status", spara1);
			MobclickAgent.onEvent(mainAct, "tutorial", map);
		}
			break;
		case 16: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("step", spara1);
			map.put("equip", spara2);
			MobclickAgent.onEvent(mainAct, "trybow", map);
		}
			break;
		case 17: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("draw", spara1);
			MobclickAgent.onEvent(mainAct, "minigame", map);
		}
			break;
		case 18: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("winnings", spara2);
			MobclickAgent.onEventValue(mainAct, spara1, map, para);
		}
			break;
		case 19: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("level", spara1);
			MobclickAgent.onEvent(mainAct, "leaguelevel", map);
		}
			break;
		case 20: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", spara1);
			map.put("reward", spara2);
			MobclickAgent.onEvent(mainAct, "spingame", map);
		}
			break;
		case 21: {
			Map<String, String> map = new HashMap<String, String>();
			map.put("recommendType", spara1);
			map.put("status", spara2);
			MobclickAgent.onEvent(mainAct, "recommendPop", map);
		}
			break;
		}

	}

	/**
	 * Expects [amount, type]. The currency is fixed to USD whatever the caller sends, so
	 * [0.99,"coins"] logs a 0.99 USD purchase with content type "coins".
	 */
	public static void FBLogPurchase(String json) {
		Log.e("FBLogPurchase", "jsonsting=" + json);

		double amount;
		String currency;
		String type;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 2)
				return;
			amount = arr.getDouble(0);
			type = arr.getString(1);
		} catch (Exception e) {
			return;
		}
		currency = "USD";
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		// Each FBLog method builds a new logger for its call instead of keeping one.
		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		// BigDecimal.valueOf goes through Double.toString, so 0.99 arrives as 0.99 rather than its
		// long binary expansion.
		logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), params);
	}

	/**
	 * Expects [level]; the integer goes under the standard level parameter of the achieved-level
	 * event.
	 */
	public static void FBLogPlayerLevup(String json) {
		Log.e("FBLogPlayerLevup", "jsonsting=" + json);
		int lvl;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 1)
				return;
			lvl = arr.getInt(0);
		} catch (Exception e) {
			return;
		}

		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, lvl);

		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}

	/**
	 * Expects [itemid, gametype, price]. The currency type and price go under custom keys, while
	 * the item id uses the standard content-id key.
	 */
	public static void FBLogBuyItem(String json) {
		Log.e("FBLogBuyItem", "jsonsting=" + json);

		String itemid, gametype;
		double price;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 3)
				return;
			itemid = arr.getString(0);
			gametype = arr.getString(1);
			price = arr.getDouble(2);
		} catch (Exception e) {
			return;
		}

		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemid);
		params.putString("archery_currency", gametype);
		params.putDouble("archery_price", price);
		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_buy_items", params);
	}

	/**
	 * Expects [type, event]; the event string is sent under a custom "game_event_result" key.
	 */
	public static void FBLogViewVedio(String json) {
		Log.e("FBLogViewVedio", "jsonsting=" + json);
		String type, event;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 2)
				return;
			type = arr.getString(0);
			event = arr.getString(1);
		} catch (Exception e) {
			return;
		}
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
		params.putString("game_event_result", event);
		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_view_video", params);
	}

	/**
	 * Expects [item]; a single string is reported as the content id.
	 */
	public static void FBLogUseItem(String json) {
		Log.e("FBLogUseItem", "jsonsting=" + json);
		String type;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 1)
				return;
			type = arr.getString(0);
		} catch (Exception e) {
			return;
		}
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, type);
		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_use_item", params);
	}

	/**
	 * Expects [status]; a single string is sent as "game_event_status".
	 */
	public static void FBLogTutorial(String json) {
		Log.e("FBLogTutorial", "jsonsting=" + json);
		String event;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 1)
				return;
			event = arr.getString(0);
		} catch (Exception e) {
			return;
		}

		Bundle eventValues = new Bundle();
		eventValues.putString("game_event_status", event);
		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_tutorial", eventValues);
	}

	/**
	 * Reuses the standard level key, but under the custom event name "game_league_lev", so it
	 * stays apart from player level-ups.
	 */
	public static void FBLogLeagueLevup(String json) {
		Log.e("FBLogLeagueLevup", "jsonsting=" + json);
		int lvl;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 1)
				return;
			lvl = arr.getInt(0);
		} catch (Exception e) {
			return;
		}

		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_LEVEL, lvl);

		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_league_lev", params);
	}

	/**
	 * Expects [coin]; getInt fails on non-numeric input, and in that case nothing is logged.
	 */
	public static void FBLogLeagueWeekWinning(String json) {
		Log.e("FBLogLeagueWeekWinning", "jsonsting=" + json);
		int coin;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 1)
				return;
			coin = arr.getInt(0);
		} catch (Exception e) {
			return;
		}

		Bundle params = new Bundle();
		params.putInt("game_winning_coin", coin);

		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_week_winning", params);
	}

	/**
	 * Same layout as FBLogViewVedio, but the second field goes under "game_event_status".
	 */
	public static void FBLogRecommendPop(String json) {
		Log.e("FBLogRecommendPop", "jsonsting=" + json);
		String type, event;
		try {
			JSONArray arr = new JSONArray(json);
			if (arr.length() < 2)
				return;
			type = arr.getString(0);
			event = arr.getString(1);
		} catch (Exception e) {
			return;
		}
		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, type);
		params.putString("game_event_status", event);
		AppEventsLogger logger = AppEventsLogger.newLogger(mainAct);
		logger.logEvent("game_recommend_pop", params);
	}

	/**
	 * Start and stop reach the ad and play helpers, while resume and pause below reach only the ad
	 * helper.
	 */
	public void onStart() {
		sAdPlugin.onStart();
		sPlayHelper.onStart();
	}

	public void onResume() {

		Log.e("onResume", "onResume call!!");
		sAdPlugin.onResume();
	}

	public void onPause() {
		Log.e("onPause", "onPause call!!");
		sAdPlugin.onPause();
	}

	public void onStop() {
		sAdPlugin.onStop();
		sPlayHelper.onStop();
	}

	/**
	 * Only the ad and IAP helpers receive destroy; the play helper is not called here.
	 */
	public void onDestroy() {
		sAdPlugin.onDestroy();
		sIAPHelper.onDestroy();
		Log.e("AppActivity", "onDestroyend!!");
	}

	/**
	 * Every result reaches both the play and IAP helpers, because this method applies no
	 * requestCode filter of its own.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sPlayHelper.onActivityResult(requestCode, resultCode, data);
		sIAPHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad helper's return value is passed straight back to the caller.
	 */
	public boolean onBackPressed() {
		return sAdPlugin.onBackPressed();
	}
}

/*
 * Checks that the game's analytics calls reach the Umeng and Facebook SDKs as the right events
 * with the right attributes. Umeng events are read back out of the SDK's pending buffer by
 * reflection, which also empties that buffer so that each call is checked on its own. Facebook
 * events are picked out of the SDK's debug log as Robolectric's ShadowLog captures it. Every test
 * first starts the game through UnityHostExample.start, and settle is called between sending and
 * reading.
 */
package com.galrotix.sport.archerystar;

import static com.galrotix.sport.archerystar.UnityHostExample.settle;
import static com.galrotix.sport.archerystar.UnityHostExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Before
	public void startGame() {
		start();
	}

	/**
	 * Takes the events that Umeng holds until it sends them, and leaves it an empty buffer, so that
	 * none is sent meanwhile: analytics 6.1.4 keeps them in its cache's field l.
	 */
	private static JSONArray takeUmengEvents() throws Exception {
		// These lookups use the SDK's internal class, method and field names. Under another SDK
		// build they throw, so every Umeng check errors out instead of passing silently.
		Object service = Class.forName("com.umeng.analytics.pro.aq").getMethod("b", Context.class).invoke(null, GameJavaHelper.mainAct);
		Object cache = service.getClass().getMethod("a", Context.class).invoke(service, GameJavaHelper.mainAct);
		Field events = cache.getClass().getDeclaredField("l");
		events.setAccessible(true);
		JSONArray held = (JSONArray) events.get(cache);
		// Putting a new array in place, rather than clearing the old one, hands back the held
		// events intact while the SDK fills a fresh buffer.
		events.set(cache, new JSONArray());
		return held;
	}

	/** The events that Facebook's AppEventsLogger created, as its debug log shows them. */
	private static List<String> facebookEvents() {
		// Only lines that begin with "Created app event " count, so other AppEvents log lines are
		// not taken for events. Each entry is the whole message, which the tests search with
		// contains.
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents"))
			if (item.msg.startsWith("Created app event "))
				events.add(item.msg);
		return events;
	}

	/** Each id reaches the SDK as its event, with its attributes. */
	@Test
	public void umengEventsReachTheSdk() throws Exception {
		// Each row holds the six-element array sent to onUmengEvent and two fragments that one
		// logged event must both contain. "buy" gets user_level "7" from the id 2 call below. Id 9
		// takes its amount from the fourth element: "3" gives 3 and the unparsable "x" gives 1. Id
		// 10 logs coin 500 for a fifth element of 5.
		String[][] calls = {
				{"[1,1,\"lv1\",\"\",0,0]", "\"id\":\"level\"", "\"status\":0"},
				{"[1,3,\"lv1\",\"\",0,0]", "\"id\":\"level\"", "\"status\":-1"},
				{"[1,1,\"lv2\",\"\",0,0]", "\"id\":\"level\"", "\"level\":\"lv2\""},
				{"[1,2,\"lv2\",\"\",0,0]", "\"id\":\"level\"", "\"status\":1"},
				{"[3,5,\"shot\",\"90\",0,0]", "\"id\":\"shot\"", "\"score\":\"90\""},
				{"[4,0,\"daily\",\"m1\",0,0]", "\"id\":\"TRACK_MISSIONS_COMPLETE\"", "\"missionsID\":\"m1\""},
				{"[5,0,\"daily\",\"\",0,0]", "\"id\":\"TRACK_MISSIONS_ROUND\"", "\"completeType\":\"daily\""},
				{"[6,2,\"bow\",\"\",1.5,0]", "\"id\":\"buy\"", "\"user_level\":\"7\""},
				{"[7,1,\"bow\",\"\",1.5,0]", "\"id\":\"use\"", "\"item\":\"bow\""},
				{"[8,0,\"reward\",\"done\",0,0]", "\"id\":\"video\"", "\"watchState\":\"done\""},
				{"[9,2,\"coins\",\"3\",1.5,100]", "\"id\":\"buy\"", "\"amount\":3"},
				{"[9,2,\"coins\",\"x\",1.5,100]", "\"id\":\"buy\"", "\"amount\":1"},
				{"[10,2,\"\",\"\",5,0]", "\"id\":\"bonus\"", "\"coin\":500"},
				{"[11,0,\"t1\",\"done\",0,0]", "\"id\":\"task\"", "\"t1\":\"done\""},
				{"[12,0,\"a1\",\"\",0,0]", "\"id\":\"achievement\"", "\"achieve_id\":\"a1\""},
				{"[13,4,\"arrow\",\"\",1.5,2.9]", "\"item\":\"arrow\"", "\"amount\":2"},
				{"[14,0,\"3\",\"\",0,0]", "\"id\":\"sign\"", "\"days\":\"3\""},
				{"[15,0,\"begin\",\"\",0,0]", "\"id\":\"tutorial\"", "\"status\":\"begin\""},
				{"[16,0,\"s1\",\"bow\",0,0]", "\"id\":\"trybow\"", "\"equip\":\"bow\""},
				{"[17,0,\"d1\",\"\",0,0]", "\"id\":\"minigame\"", "\"draw\":\"d1\""},
				{"[18,9,\"league\",\"40\",0,0]", "\"id\":\"league\"", "\"winnings\":\"40\""},
				{"[19,0,\"gold\",\"\",0,0]", "\"id\":\"leaguelevel\"", "\"level\":\"gold\""},
				{"[20,0,\"daily\",\"gem\",0,0]", "\"id\":\"spingame\"", "\"reward\":\"gem\""},
				{"[21,0,\"shop\",\"shown\",0,0]", "\"id\":\"recommendPop\"", "\"status\":\"shown\""},
		};
		// id 2 logs no event of its own: the player's level goes with the later ones
		GameJavaHelper.onUmengEvent("[2,7,\"\",\"\",0,0]");
		for (String[] call : calls) {
			// Emptying the buffer first leaves only this call's events to search.
			takeUmengEvents();
			GameJavaHelper.onUmengEvent(call[0]);
			settle();
			JSONArray events = takeUmengEvents();
			boolean logged = false;
			// Both fragments must be found in the same event, so a match split across two events
			// fails.
			for (int i = 0; i < events.length(); i++)
				logged |= events.get(i).toString().contains(call[1]) && events.get(i).toString().contains(call[2]);
			assertTrue(call[0] + " gave " + events, logged);
		}
	}

	/** Each method logs its event with its parameters. */
	@Test
	public void facebookEventsAreLogged() {
		// Each row holds a GameJavaHelper method name, the JSON array it is given and two
		// fragments its one event must contain. Numeric arguments such as 2.5 or 500 appear as
		// strings in the parameters.
		String[][] calls = {
				{"FBLogPurchase", "[0.99,\"gems\"]", "\"_eventName\":\"fb_mobile_purchase\"", "\"fb_content_type\":\"gems\""},
				{"FBLogPlayerLevup", "[3]", "\"_eventName\":\"fb_mobile_level_achieved\"", "\"fb_level\":\"3\""},
				{"FBLogBuyItem", "[\"bow\",\"gold\",2.5]", "\"_eventName\":\"game_buy_items\"", "\"archery_price\":\"2.5\""},
				{"FBLogViewVedio", "[\"reward\",\"done\"]", "\"_eventName\":\"game_view_video\"", "\"game_event_result\":\"done\""},
				{"FBLogUseItem", "[\"arrow\"]", "\"_eventName\":\"game_use_item\"", "\"fb_content_id\":\"arrow\""},
				{"FBLogTutorial", "[\"start\"]", "\"_eventName\":\"game_tutorial\"", "\"game_event_status\":\"start\""},
				{"FBLogLeagueLevup", "[4]", "\"_eventName\":\"game_league_lev\"", "\"fb_level\":\"4\""},
				{"FBLogLeagueWeekWinning", "[500]", "\"_eventName\":\"game_week_winning\"", "\"game_winning_coin\":\"500\""},
				{"FBLogRecommendPop", "[\"shop\",\"shown\"]", "\"_eventName\":\"game_recommend_pop\"", "\"game_event_status\":\"shown\""},
		};
		for (String[] call : calls) {
			// Clearing the log first makes the count below cover only this call.
			ShadowLog.clear();
			try {
				GameJavaHelper.class.getMethod(call[0], String.class).invoke(null, call[1]);
			} catch (ReflectiveOperationException e) {
				// A missing method fails the test here, and so does an exception the method
				// throws, which arrives wrapped as InvocationTargetException.
				throw new AssertionError(e);
			}
			List<String> events = facebookEvents();
			assertEquals(call[0], 1, events.size());
			assertTrue(events.get(0), events.get(0).contains(call[2]) && events.get(0).contains(call[3]));
		}
	}

	@Test
	public void shortOrBadArraysSendNothing() throws Exception {
		takeUmengEvents();
		// This array has five elements, one short of the six the other Umeng calls carry. The next
		// line is not valid JSON, and the two Facebook calls lack their last argument. None of
		// these calls may throw or log anything.
		GameJavaHelper.onUmengEvent("[1,1,\"lv1\",\"\",0]");
		GameJavaHelper.onUmengEvent("[1,");
		GameJavaHelper.FBLogPurchase("[0.99]");
		GameJavaHelper.FBLogBuyItem("[\"bow\",\"gold\"]");
		GameJavaHelper.FBLogTutorial("[");
		settle();
		assertEquals(0, takeUmengEvents().length());
		assertTrue(facebookEvents().isEmpty());
	}
}

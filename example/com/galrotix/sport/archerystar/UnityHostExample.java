/*
 * Drives the game from a script under Robolectric: start() puts fresh game-service and billing
 * hosts in place and builds AppActivity. run() then reads the calls file line by line, invokes the
 * matching GameJavaHelper static method by reflection, answers any screens it opened and prints
 * the new lines logged under the Unity tag. The tests import start, settle and sent statically,
 * and start() must run first because it resets the log, the shared PlayGames.services and the
 * static store that answerScreens reads.
 */
package com.galrotix.sport.archerystar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGames.Player;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, under Robolectric, and plays the hosts: the billing stand-in with a few
 * products, other players' scores on both leaderboards, and a player who accepts the sign-in
 * screen. It starts AppActivity, makes the GameJavaHelper calls in the file that -Dcalls names (one
 * a line: the static method's name, then its arguments; whole numbers go as int, a word in double
 * quotes as the string inside them, anything else as it stands) and prints every message sent to
 * Unity. Run: mvn -q test -Dtest=UnityHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Read by answerScreens to answer the purchase screen with whatever result code and intent the
	 * store holds; replaced on every start().
	 */
	static BillingStore store;
	/**
	 * The purchase request already answered, so a later answerScreens call does not deliver the
	 * same result twice; start() resets it.
	 */
	private static IntentSenderRequest answered;

	/** Puts new hosts in place, starts AppActivity and lets its setup finish. */
	static ActivityController<AppActivity> start() {
		// Clearing the log first keeps sent() and the printed Unity lines free of messages from an
		// earlier run or test.
		ShadowLog.clear();
		// An executor that drops every task, so the Facebook SDK's background work never runs
		// here.
		FacebookSdk.setExecutor(r -> {});
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);

		// GameServiceProxy captures PlayGames.services in a field when it is constructed, so
		// replacing it only reaches proxies built afterwards.
		PlayGames.services = new PlayGames();
		String[] names = {"Robin", "Tell", "Artemis"};
		for (int i = 0; i < names.length; i++) {
			// The first rival has no icon, so a null iconUri reaches GamePlayer; scores fall by
			// 100 on training (300, 200, 100) and by 10 on 1v1 (30, 20, 10).
			Player rival = new Player("player_" + i, names[i], i == 0 ? null : "https://example.com/" + i + ".png");
			PlayGames.services.submitScore("leaderboard_training_mode", rival, 300 - 100 * i);
			PlayGames.services.submitScore("leaderboard_1v1_mode", rival, 30 - 10 * i);
		}

		Application app = RuntimeEnvironment.getApplication();
		store = new BillingStore(app);
		store.listing.put("iap_1", new String[] {"$0.99", "Quiver"});
		store.listing.put("iap_2", new String[] {"$4.99", "Chest"});
		store.listing.put("iap_7", new String[] {"$1.99", "Golden bow"});
		// Routes exactly the bind intent that IabHelper.startSetup sends to the store, so
		// bindService succeeds and onServiceConnected receives the store's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store);
		answered = null;

		// setup() runs create, start and resume, so AppActivity builds GameJavaHelper and forwards
		// onStart and onResume before settle lets background work post its results.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		settle();
		return controller;
	}

	/** Runs what the main thread and the helpers' threads have left to do. */
	static void settle() {
		// Twenty rounds of a short sleep and then idling the main looper give worker threads, such
		// as IabHelper's inventory and consume threads, time to post to the main handler, and run
		// what they posted; work taking longer than about 100 ms is not waited for.
		for (int i = 0; i < 20; i++) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Answers the screens that the game opened as a player would: accepts sign-in, leaves the purchase screen as the store answers. */
	static void answerScreens(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		// Every sign-in screen started for a result is answered with RESULT_OK, which
		// GameServiceProxy.onActivityResult takes as granted; other started screens are drained
		// and left unanswered.
		IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null)
			if (PlayGames.ACTION_SIGN_IN.equals(started.intent.getAction()))
				shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
		// Only the latest intent-sender request is looked at.
		IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		// Comparing with answered keeps the same request from being delivered again when no new
		// purchase started.
		if (request != null && request != answered) {
			answered = request;
			// Delivers the store's result through AppActivity.onActivityResult, as the purchase
			// screen returning would.
			shadow.callOnActivityResult(request.requestCode, store.resultCode, store.result);
		}
		settle();
	}

	/** The payload of the last message sent to Unity's method, null where none was. */
	static String sent(String method) {
		// Scans every Unity line and keeps the last match, so the newest message wins; the
		// trailing space keeps a method name from matching a longer name it prefixes.
		String payload = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith("GameStaticController " + method + " "))
				payload = item.msg.substring(("GameStaticController " + method + " ").length());
		return payload;
	}

	@Test
	public void run() throws Exception {
		Activity activity = start().get();
		int printed = 0;
		// Lines are split on whitespace, so a quoted argument cannot hold spaces: "a b" becomes
		// two arguments.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] words = line.trim().split("\\s+");
			// A blank line trims and splits to a single empty word and is skipped, as is a line
			// starting with #.
			if (words[0].isEmpty() || words[0].startsWith("#"))
				continue;
			Object[] args = new Object[words.length - 1];
			Class<?>[] types = new Class<?>[args.length];
			for (int i = 0; i < args.length; i++) {
				String w = words[i + 1];
				// Example: the line foo 42 "abc" x gives types (int, String, String) and args (42,
				// abc, x); -7 is an int, 3.5 stays the string 3.5, and a number beyond the int
				// range makes Integer.valueOf throw NumberFormatException.
				boolean number = w.matches("-?\\d+");
				types[i] = number ? int.class : String.class;
				args[i] = number ? Integer.valueOf(w) : w.matches("\".*\"") ? w.substring(1, w.length() - 1) : w;
			}
			// getMethod needs an exact public match on name and parameter types, so methods taking
			// long or boolean cannot be reached; the null receiver works because the methods are
			// static.
			Method method = GameJavaHelper.class.getMethod(words[0], types);
			Object returned = method.invoke(null, args);
			System.out.println("> " + line.trim() + (returned == null ? "" : "  returned " + returned));
			answerScreens(activity);
			List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
			// printed carries over between lines, so each call prints only the messages added
			// since the previous one.
			for (; printed < messages.size(); printed++)
				System.out.println("  Unity: " + messages.get(printed).msg);
		}
	}
}

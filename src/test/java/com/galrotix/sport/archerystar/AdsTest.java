/*
 * Checks how GameJavaHelper's ad and link events reach the ad SDK, Unity and the activity, each
 * test on a freshly started AppActivity. Effects are read from SDKAgent's static fields, from the
 * Unity log through sent(), and from the intents and dialogs Robolectric records.
 */
package com.galrotix.sport.archerystar;

import static com.galrotix.sport.archerystar.UnityHostExample.sent;
import static com.galrotix.sport.archerystar.UnityHostExample.settle;
import static com.galrotix.sport.archerystar.UnityHostExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galrotix.sdk.SDKAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private AppActivity activity;

	@Before
	public void startGame() {
		activity = start().get();
	}

	@Test
	public void bannerShowsAtTheBottomOrTheTopAndHides() {
		// Codes 1 and 2 place the banner at bottom and top; 3 clears it to null.
		GameJavaHelper.onAdControlEvent(1);
		assertEquals("bottom", SDKAgent.banner);
		GameJavaHelper.onAdControlEvent(2);
		assertEquals("top", SDKAgent.banner);
		GameJavaHelper.onAdControlEvent(3);
		assertNull(SDKAgent.banner);
	}

	@Test
	public void loadedVideoPlaysOnceAndRewards() {
		// Event 3 reports to Unity as a three-number array whose middle value is 1 before the
		// video plays and 0 after.
		GameJavaHelper.onVideoAdsEvent(3);
		assertEquals("[-1,1,0]", sent("OnMessageGameCall"));
		assertTrue(GameJavaHelper.canShowVideo() && GameJavaHelper.CanShowShortVideo());
		// Event 2 rewards once, with the payload "1".
		GameJavaHelper.onVideoAdsEvent(2);
		assertEquals("1", sent("OnMessageVideoReward"));
		GameJavaHelper.onVideoAdsEvent(3);
		assertEquals("[-1,0,0]", sent("OnMessageGameCall"));
		// Clearing the log keeps the earlier reward message from answering the null check; event 1
		// must then send no reward.
		ShadowLog.clear();
		GameJavaHelper.onVideoAdsEvent(1);
		assertNull(sent("OnMessageVideoReward"));
	}

	/** Codes 0, 2, 3 and 4 pick a placement; 1 shows nothing. */
	@Test
	public void interstitialCodesPickTheirPlacements() {
		// The index is the event code, so code 1 is expected to leave the interstitial as code 0
		// set it.
		String[] placements = {"home", "home", "pause", "success", "failed"};
		for (int code = 0; code < placements.length; code++) {
			GameJavaHelper.onAdEvent(code);
			assertEquals(placements[code], SDKAgent.interstitial);
		}
	}

	@Test
	public void exitDialogFinishesOnlyOnExit() {
		GameJavaHelper.onAdEvent(5);
		// The negative button keeps the activity; settle lets the click's posted work run before
		// the check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(activity.isFinishing());
		GameJavaHelper.onAdEvent(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensTheMarketOrElseTheWebAddress() {
		GameJavaHelper.onAdEvent(11);
		assertEquals("market://details?id=com.galrotix.sport.archerystar", shadowOf(activity).getNextStartedActivity().getDataString());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=com.galrotix.sport.archerystar"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// checkActivities(true) makes starting an intent nothing resolves fail, so the market
		// address cannot start and only the web address, which the registered browser resolves, is
		// started.
		shadowOf(activity.getApplication()).checkActivities(true);
		GameJavaHelper.onAdEvent(11);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	/** Each page opens its address; one that nothing opens stays silent. */
	@Test
	public void socialPagesOpenTheirAddresses() {
		int[] pages = {R.string.facebook, R.string.twitter, R.string.googlePlus};
		// Codes 12, 13 and 14 map in order to the three page strings.
		for (int i = 0; i < pages.length; i++) {
			GameJavaHelper.onAdEvent(12 + i);
			assertEquals(activity.getString(pages[i]), shadowOf(activity).getNextStartedActivity().getDataString());
		}
		// With checks on and no handler registered, the page cannot open; nothing is started and
		// no exception escapes.
		shadowOf(activity.getApplication()).checkActivities(true);
		GameJavaHelper.onAdEvent(12);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The SDK takes the size before the place. */
	@Test
	public void nativeAdShowsAtItsPlaceAndSizeAndHides() {
		// Event 6 takes x 10, y 20, width 300 and height 250 and must show them at the main
		// placement; event 7 hides the ad whatever its numbers.
		GameJavaHelper.onAdEvent(6, 10, 20, 300, 250);
		assertEquals("main 10,20 300x250", SDKAgent.nativeAd);
		GameJavaHelper.onAdEvent(7, 0, 0, 0, 0);
		assertNull(SDKAgent.nativeAd);
	}
}

/*
 * Walks AppActivity through its lifecycle with the ActivityController from UnityHostExample.start,
 * checking after each callback what the helpers did with it.
 */
package com.galrotix.sport.archerystar;

import static com.galrotix.sport.archerystar.UnityHostExample.answerScreens;
import static com.galrotix.sport.archerystar.UnityHostExample.sent;
import static com.galrotix.sport.archerystar.UnityHostExample.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Android starts AppActivity, which creates the helpers and forwards its lifecycle to them. */
	@Test
	public void startedActivityForwardsItsLifecycleToTheHelpers() {
		ActivityController<AppActivity> controller = start();
		AppActivity activity = controller.get();
		assertSame(activity, GameJavaHelper.mainAct);

		// onActivityResult: the accepted sign-in screen reaches the play helper
		GameJavaHelper.onPlayEvent(10, "", 0);
		answerScreens(activity);
		assertEquals("true", sent("OnMessageGoogleLogin"));

		// onStop, then onStart: the player is signed in again without a screen
		controller.pause().stop();
		// Cleared so that the reply checked next comes from the restart, not the earlier sign-in.
		ShadowLog.clear();
		controller.restart().resume();
		assertEquals("true", sent("OnMessageGoogleLogin"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// onPause, then onResume: a used video is loaded again
		GameJavaHelper.onVideoAdsEvent(1);
		// Id 1 shows the loaded video, which leaves none to show until onResume loads another.
		assertFalse(GameJavaHelper.canShowVideo());
		controller.pause().resume();
		assertTrue(GameJavaHelper.canShowVideo());

		// onBackPressed: the helpers handle it and the game keeps running
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// onDestroy: the billing service is let go
		controller.pause().stop().destroy();
		// Exactly one unbind is expected, so the billing connection is the only service connection
		// let go.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}
}

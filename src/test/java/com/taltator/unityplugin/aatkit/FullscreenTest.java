/*
 * Exercises the fullscreen 'video' placement, created with size 3, and the promo through the
 * bridge. RULES gives video one Unity ad and no refreshTime.
 */
package com.taltator.unityplugin.aatkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FullscreenTest extends BridgeTest {

	@Test
	public void fullscreenShowsOncePausesForTheAdAndReloads() {
		init();
		bridge.aatkitSetInitialRules(RULES);
		bridge.aatkitCreatePlacement("video", 3);
		bridge.aatkitStartPlacementAutoReload("video");
		assertEquals(1, sent("OnHaveAd", "video"));
		assertTrue(bridge.aatkitShowPlacement("video"));
		// Showing uses up the loaded ad, so a second show fails until the next load.
		assertFalse("an ad shows once", bridge.aatkitShowPlacement("video"));
		assertEquals(1, sent("OnPauseForAd", "video"));
		assertEquals(1, sent("OnUserEarnedIncentive", "video"));
		// With no refreshTime in the rules, the default 30 s brings the second load.
		idleFor(30);
		assertEquals("reloaded after the interval", 2, sent("OnHaveAd", "video"));
		bridge.aatkitOnPause();
		bridge.aatkitOnResume();
		assertEquals(1, sent("OnResumeAfterAd", "video"));
		assertTrue(bridge.aatkitShowPlacement("video"));
		assertEquals(2, sent("OnUserEarnedIncentive", "video"));
	}

	@Test
	public void promoShowsWhenPreparedAndOnResumeWhenEnabledUntilDisabled() {
		init();
		bridge.aatkitSetInitialRules(RULES);
		assertFalse(bridge.aatkitShowPromo());
		bridge.aatkitPreparePromo();
		idle();
		assertTrue(bridge.aatkitShowPromo());
		// Promo messages carry an empty placement name.
		assertEquals(1, sent("OnPauseForAd", ""));
		bridge.aatkitEnablePromo();
		idle();
		bridge.aatkitOnPause();
		bridge.aatkitOnResume();
		assertEquals("shown on resume", 2, sent("OnPauseForAd", ""));
		bridge.aatkitEnablePromo();
		idle();
		// Disabling after enabling stops the show on resume, so the count stays at 2.
		bridge.aatkitDisablePromo();
		bridge.aatkitOnPause();
		bridge.aatkitOnResume();
		assertEquals("not once disabled", 2, sent("OnPauseForAd", ""));
	}
}

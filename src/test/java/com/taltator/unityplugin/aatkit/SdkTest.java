/*
 * Checks the bridge's lifecycle, version, network switches and banner layout, reading results from
 * AATKit's static state and the messages sent to Unity.
 */
package com.taltator.unityplugin.aatkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adsdk.sdk.banner.AdView;
import com.taltator.addapptr.AATKit;

import org.junit.Test;

public class SdkTest extends BridgeTest {
	/**
	 * Network ids in the form that aatkitSetNetworkEnabled and aatkitIsNetworkEnabled take.
	 */
	private static final int MDOTM = 15;
	private static final int MOBFOX = 17;

	@Test
	public void startsPausesResumesAndStops() {
		init();
		assertTrue(AATKit.isInitialized());
		bridge.aatkitSetInitialRules(RULES);
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitStartPlacementAutoReload("banner");
		assertEquals(1, sent("OnHaveAd", "banner"));
		bridge.aatkitOnPause();
		// 60 s is well past the banner's refreshTime of 20, so any reload while paused would have
		// shown.
		idleFor(60);
		assertEquals("no reload while paused", 1, sent("OnHaveAd", "banner"));
		bridge.aatkitOnResume();
		assertEquals("auto-reload goes on at once", 2, sent("OnHaveAd", "banner"));
		bridge.aatkitOnDestroy();
		assertFalse(AATKit.isInitialized());
		// Once destroyed, the bridge no longer creates placements and returns null.
		assertNull(bridge.aatkitCreatePlacement("banner", 0));
	}

	@Test
	public void versionNamesTheSdksOwn() {
		// Needs no init; the version has the form '2.1.13 (internal N.N...)'.
		assertTrue(bridge.aatkitGetVersion().matches("2\\.1\\.13 \\(internal \\d+(\\.\\d+)+\\)"));
	}

	@Test
	public void disabledNetworkIsNotLoaded() {
		init();
		bridge.aatkitSetInitialRules(RULES);
		bridge.aatkitSetNetworkEnabled(MDOTM, false);
		assertFalse(bridge.aatkitIsNetworkEnabled(MDOTM));
		assertTrue(bridge.aatkitIsNetworkEnabled(MOBFOX));
		bridge.aatkitCreatePlacement("banner", 0);
		// With MdotM off, MobFox's 'f1' is the banner's only source, hence AdView.
		bridge.aatkitReloadPlacement("banner");
		assertEquals(1, sent("OnHaveAd", "banner"));
		assertTrue(shownIn(0) instanceof AdView);
	}

	@Test
	public void createdPlacementsGiveTheirPixelSizeAndBannersSitAtBottomCentre() {
		init();
		assertEquals("300x250", bridge.aatkitCreatePlacement("rectangle", 2));
		// Size 10 picks by device, and Robolectric's default configuration counts as a phone.
		assertEquals("a phone gets the small banner", "320x53", bridge.aatkitCreatePlacement("auto", 10));
		assertEquals("768x90", bridge.aatkitCreatePlacement("leaderboard", 1));
		// Id 0 is 'rectangle', the first placement created; creating a placement already attaches
		// it to the content view.
		View banner = AATKit.getPlacementView(0);
		assertSame(activity.findViewById(android.R.id.content), banner.getParent());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
	}

	@Test
	public void bannerViewIsRemovedAddedAlignedAndPlaced() {
		init();
		bridge.aatkitCreatePlacement("banner", 0);
		View banner = AATKit.getPlacementView(0);
		// The view is already attached after creation, and adding it again leaves it attached.
		bridge.aatkitAddPlacementToView("banner");
		assertSame(activity.findViewById(android.R.id.content), banner.getParent());
		bridge.aatkitRemovePlacementFromView("banner");
		assertNull(banner.getParent());
		bridge.aatkitAddPlacementToView("banner");
		assertSame(activity.findViewById(android.R.id.content), banner.getParent());
		// Alignment 2 means top right.
		bridge.aatkitSetPlacementAlignment("banner", 2);
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// A position replaces the alignment: gravity becomes top-left and the coordinates go into
		// the margins.
		bridge.aatkitSetPlacementPosition("banner", 10, 20);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
	}
}

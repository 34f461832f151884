/*
 * Drives banner placements through the bridge and checks what reaches Unity and what each
 * placement's container shows. Each test inits, sets JSON rules, creates placements by name, then
 * reloads or auto-reloads them. sent() counts Unity messages and shownIn() reads the view a
 * placement shows. Ad views post their load results to the main looper, so a result counts only
 * once that looper has idled, and time passes only through idleFor. Placement ids follow creation
 * order from 0.
 */
package com.taltator.unityplugin.aatkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adsdk.sdk.banner.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mdotm.android.view.MdotMAdView;
import com.millennialmedia.android.MMAdView;
import com.taltator.addapptr.AATKit;

import org.junit.Test;

public class BannerTest extends BridgeTest {

	@Test
	public void eachBannerNetworkLoadsItsAd() {
		init();
		bridge.aatkitSetInitialRules(json("{'placements': {'mdotm': {'ads': [{'network': 'MDOTM', 'adId': 'a'}]},"
				+ "'millennial': {'ads': [{'network': 'MILLENNIAL', 'adId': 'b'}]}, 'mobfox': {'ads': [{'network': 'MOBFOX', 'adId': 'c'}]},"
				+ "'rtb2': {'ads': [{'network': 'RTB2', 'adId': 'd'}]}}}"));
		String[] names = {"mdotm", "millennial", "mobfox", "rtb2"};
		// views[i] must stay paired with names[i], whose placement id is i because it is the i-th
		// created.
		Class<?>[] views = {MdotMAdView.class, MMAdView.class, AdView.class, PublisherAdView.class};
		for (int i = 0; i < names.length; i++) {
			// Size 0 is the banner that DebugTest's debug text lists as Banner320x53.
			bridge.aatkitCreatePlacement(names[i], 0);
			bridge.aatkitReloadPlacement(names[i]);
			assertEquals(names[i], 1, sent("OnHaveAd", names[i]));
			assertTrue(names[i], views[i].isInstance(shownIn(i)));
		}
	}

	@Test
	public void waterfallPassesOnUntilAnAdLoadsElseShowsEmpty() {
		init();
		// MdotM with an empty app key fails, and Unity gives no banner (per the assert below), so
		// RTB2 fills. The 'empty' placement's MobFox ad has an empty id and reports noAdFound.
		bridge.aatkitSetInitialRules(json("{'placements': {"
				+ "'banner': {'ads': [{'network': 'MDOTM', 'adId': ''}, {'network': 'UNITY', 'adId': '1234'}, {'network': 'RTB2', 'adId': 'r'}]},"
				+ "'empty': {'ads': [{'network': 'MOBFOX', 'adId': ''}]}}}"));
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitCreatePlacement("empty", 0);
		// 'unnamed' is not in the rules, so it is treated as disabled and answered with OnNoAd.
		bridge.aatkitCreatePlacement("unnamed", 0);
		bridge.aatkitReloadPlacement("banner");
		bridge.aatkitReloadPlacement("empty");
		bridge.aatkitReloadPlacement("unnamed");
		assertEquals(1, sent("OnHaveAd", "banner"));
		assertTrue("no fill from MdotM, no banner from Unity", shownIn(0) instanceof PublisherAdView);
		assertEquals(1, sent("OnNoAd", "empty"));
		assertEquals(1, sent("OnShowingEmpty", "empty"));
		assertEquals("missing from the rules: disabled", 1, sent("OnNoAd", "unnamed"));
		// Id 2 is 'unnamed', the third placement created.
		assertEquals(View.GONE, AATKit.getPlacementView(2).getVisibility());
	}

	@Test
	public void autoReloadTakesTheUsersElseTheRulesElseTheDefaultInterval() {
		init();
		bridge.aatkitSetInitialRules(json("{'placements': {'banner': {'refreshTime': 20, 'ads': [{'network': 'MDOTM', 'adId': 'a'}]},"
				+ "'plain': {'ads': [{'network': 'MDOTM', 'adId': 'b'}]}}}"));
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitCreatePlacement("plain", 0);
		bridge.aatkitStartPlacementAutoReload("banner");
		bridge.aatkitStartPlacementAutoReload("plain");
		// Auto-reload loads at once, so after 20 s banner has 1 + 1 = 2 loads, while plain, on the
		// default 30 s, still has 1.
		idleFor(20);
		assertEquals("the rules' 20 s", 2, sent("OnHaveAd", "banner"));
		assertEquals(1, sent("OnHaveAd", "plain"));
		idleFor(10);
		assertEquals("the default 30 s", 2, sent("OnHaveAd", "plain"));
		bridge.aatkitStopPlacementAutoReload("banner");
		// At 30 s banner's next reload was due at 40 s. Restarting with 5 s loads at once (3) and
		// again 5 s later (4).
		bridge.aatkitStartPlacementAutoReloadWithSeconds("banner", 5);
		idleFor(5);
		assertEquals("the user's 5 s", 4, sent("OnHaveAd", "banner"));
		bridge.aatkitStopPlacementAutoReload("banner");
		idleFor(60);
		assertEquals("stopped", 4, sent("OnHaveAd", "banner"));
	}

	@Test
	public void clickPausesForTheAdAndSkipsItsNetworkForTheNextAdspace() {
		init();
		bridge.aatkitSetInitialRules(RULES);
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitStartPlacementAutoReload("banner");
		idle();
		shownIn(0).performClick();
		assertEquals(1, sent("OnPauseForAd", "banner"));
		assertEquals("the banner is removed", 0, ((ViewGroup) AATKit.getPlacementView(0)).getChildCount());
		// OnResumeAfterAd and the next adspace come only with the resume. That adspace skips
		// MdotM, so MobFox's AdView fills.
		bridge.aatkitOnPause();
		bridge.aatkitOnResume();
		assertEquals(1, sent("OnResumeAfterAd", "banner"));
		assertTrue("MdotM skipped", shownIn(0) instanceof AdView);
		// The adspace after that uses the full waterfall again, so MdotM fills first.
		bridge.aatkitReloadPlacement("banner");
		idle();
		assertTrue("and back for the adspace after", shownIn(0) instanceof MdotMAdView);
	}

	@Test
	public void defaultImageShowsWhileNoBannerIs() {
		init();
		bridge.aatkitSetInitialRules(RULES);
		bridge.aatkitCreatePlacement("banner", 0);
		AATKit.setPlacementDefaultImage(0, Bitmap.createBitmap(320, 53, Bitmap.Config.ARGB_8888));
		assertTrue(shownIn(0) instanceof ImageView);
		bridge.aatkitReloadPlacement("banner");
		idle();
		assertTrue(shownIn(0) instanceof MdotMAdView);
		// 15 and 17 are MdotM and MobFox (as in SdkTest), so the banner has no network left. The
		// result is OnNoAd without OnShowingEmpty, and the default image returns.
		bridge.aatkitSetNetworkEnabled(15, false);
		bridge.aatkitSetNetworkEnabled(17, false);
		bridge.aatkitReloadPlacement("banner");
		assertEquals(1, sent("OnNoAd", "banner"));
		assertEquals(0, sent("OnShowingEmpty", "banner"));
		assertTrue(shownIn(0) instanceof ImageView);
	}

	@Test
	public void bannerLayoutMeasuresToThePlacementSize() {
		init();
		bridge.aatkitCreatePlacement("banner", 0);
		AATKit.setPlacementDefaultImage(0, Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888));
		View banner = AATKit.getPlacementView(0);
		// Unconstrained specs give the placement's 320x53, not the 500x500 image size.
		banner.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(320, banner.getMeasuredWidth());
		assertEquals(53, banner.getMeasuredHeight());
		// AT_MOST keeps the width at 320 under the 400 cap but cuts the height from 53 to 40.
		banner.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(40, MeasureSpec.AT_MOST));
		assertEquals(320, banner.getMeasuredWidth());
		assertEquals(40, banner.getMeasuredHeight());
		banner.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		assertEquals(600, banner.getMeasuredWidth());
		assertEquals(100, banner.getMeasuredHeight());
	}
}

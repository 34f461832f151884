/*
 * Checks where rules come from. Rule files written into rulesDir are served by the local rules
 * server. Because downloads arrive asynchronously, tests wait for OnObtainedAdRules with awaitSent
 * before counting.
 */
package com.taltator.unityplugin.aatkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

public class RulesTest extends BridgeTest {
	/**
	 * MdotM with an empty app key never fills, so any OnHaveAd proves that other rules were used.
	 */
	private static final String NO_FILL = json("{'placements': {'banner': {'ads': [{'network': 'MDOTM', 'adId': ''}]}}}");

	@Test
	public void testModeTakesTheTestAccountsRules() throws Exception {
		// The server answers a request carrying testId 7 with test-7.json instead of the bundle's
		// file.
		writeRules("test-7.json", RULES);
		bridge.aatkitInitWithTestMode("AATKitManager", 7);
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitStartPlacementAutoReload("banner");
		awaitSent("OnObtainedAdRules", "true");
		assertEquals(1, sent("OnHaveAd", "banner"));
	}

	@Test
	public void downloadedRulesOutrankInitialOnes() throws Exception {
		writeRules(activity.getPackageName() + ".json", RULES);
		init();
		bridge.aatkitSetInitialRules(NO_FILL);
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitStartPlacementAutoReload("banner");
		awaitSent("OnObtainedAdRules", "true");
		assertEquals(1, sent("OnHaveAd", "banner"));
		bridge.aatkitSetInitialRules(NO_FILL);
		bridge.aatkitReloadPlacement("banner");
		assertEquals("initial rules are left", 2, sent("OnHaveAd", "banner"));
	}

	@Test
	public void cachedRulesOutlastARestartAndOutrankInitialOnes() throws Exception {
		writeRules(activity.getPackageName() + ".json", RULES);
		init();
		bridge.aatkitEnableRulesCaching();
		awaitSent("OnObtainedAdRules", "true");
		bridge.aatkitOnDestroy();
		// With the file gone, the restart can get these rules only from the cache.
		new File(rulesDir, activity.getPackageName() + ".json").delete();
		init();
		bridge.aatkitSetInitialRules(NO_FILL);
		bridge.aatkitEnableRulesCaching();
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitReloadPlacement("banner");
		assertEquals(1, sent("OnHaveAd", "banner"));
	}

	@Test
	public void unknownBundleIdIsReported() throws Exception {
		// No rules file exists for the package, so the server answers 404.
		init();
		awaitSent("OnUnknownBundleId", "");
		assertTrue(sent("OnUnknownBundleId", "") > 0);
	}
}

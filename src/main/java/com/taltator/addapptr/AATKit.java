/*
 * Static facade whose state all lives in static fields; init must run first, since
 * createPlacement, enableTestMode and onActivityResume use requestParams and rulesDownloader,
 * which only init builds. Placements sit in one list, and a placement's id is its index there.
 * Rules can come from three sources: setInitialRules, the cache read by setRuleCachingEnabled, and
 * the download started on each onActivityResume. applyRules keeps the highest-ranked rules seen
 * and gives each placement its config. Activity resume and pause pass through to every placement
 * and to the debug screen.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.http.RulesDownloader;
import com.taltator.addapptr.module.GlobalPreferences;
import com.taltator.addapptr.module.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's facade, called on the main thread. Placements are known by the id that
 * createPlacement returns, and every event reaches the delegate with that id.
 */
public class AATKit {
	private static final String VERSION = "2.9.4";
	/**
	 * Preference key under which downloaded rules are saved and from which setRuleCachingEnabled
	 * reads them back.
	 */
	private static final String RULES_CACHE_KEY = "AATKitRules";
	/**
	 * The promo is an ordinary placement under this name, so a "promo" entry in the rules
	 * configures it.
	 */
	private static final String PROMO_PLACEMENT_NAME = "promo";
	/**
	 * Rules of a rank apply unless rules of a higher rank are in force.
	 */
	private static final int RULES_INITIAL = 1;
	/**
	 * A higher rank wins: cached rules beat initial ones, and downloaded rules beat both.
	 */
	private static final int RULES_CACHED = 2;
	private static final int RULES_DOWNLOADED = 3;

	public interface Delegate {
		void aatkitHaveAd(int placement);

		void aatkitNoAd(int placement);

		void aatkitPauseForAd(int placement);

		void aatkitResumeAfterAd(int placement);

		void aatkitShowingEmpty(int placement);

		void aatkitUserEarnedIncentive(int placement);

		/**
		 * adRulesFound is true when the downloaded rules name at least one placement; unparsable
		 * rules never reach this call.
		 */
		void aatkitObtainedAdRules(boolean adRulesFound);

		void aatkitUnknownBundleId();
	}

	/**
	 * Items are never removed one by one, only cleared by destroy, so an id keeps its index until
	 * then.
	 */
	private static final List<Placement> placements = new ArrayList<Placement>();
	/**
	 * An empty set means every network is enabled.
	 */
	private static final Set<AdNetwork> disabledNetworks = EnumSet.noneOf(AdNetwork.class);
	private static final DebugScreen debugScreen = new DebugScreen();
	private static Application application;
	private static Delegate delegate;
	private static boolean initialized;
	private static AdRequestParams requestParams;
	private static RulesDownloader rulesDownloader;
	/**
	 * Non-null only between onActivityResume and onActivityPause; lets a placement created while
	 * resumed start at once.
	 */
	private static Activity resumedActivity;
	/**
	 * The placement configs of the rules in force, by placement name; null before any rules.
	 */
	private static Map<String, PlacementConfig> placementConfigs;
	/**
	 * Stays 0 until rules first apply, so the first rules of any rank are taken.
	 */
	private static int rulesRank;
	private static boolean ruleCachingEnabled;
	private static FullscreenPlacement promo;
	private static boolean promoEnabled;

	public static void init(Application application, Delegate delegate) {
		AATKit.application = application;
		AATKit.delegate = delegate;
		GlobalPreferences.init(application);
		requestParams = new AdRequestParams(application.getPackageName());
		// The listener reads AATKit.delegate at answer time, so a later init's delegate gets the
		// answer.
		rulesDownloader = new RulesDownloader(requestParams, new RulesDownloader.Listener() {
			@Override
			public void onRulesDownloaded(String rules) {
				try {
					JSONObject json = new JSONObject(rules);
					// If the rules lack "placements", applyRules throws; the answer is then
					// neither cached nor reported, only logged.
					boolean adRulesFound = applyRules(json, RULES_DOWNLOADED);
					// Whether to cache is decided when the answer arrives, not when the download
					// started.
					if (ruleCachingEnabled)
						GlobalPreferences.saveJSONObject(RULES_CACHE_KEY, json);
					AATKit.delegate.aatkitObtainedAdRules(adRulesFound);
				} catch (JSONException e) {
					logRulesError(e);
				}
			}

			@Override
			public void onUnknownBundleId() {
				AATKit.delegate.aatkitUnknownBundleId();
			}
		});
		// Rules, networks and promo state start over, but the placements list is kept; only
		// destroy clears it.
		disabledNetworks.clear();
		placementConfigs = null;
		rulesRank = 0;
		ruleCachingEnabled = false;
		promo = null;
		promoEnabled = false;
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Stops and unloads every placement and forgets them.
	 */
	public static void destroy() {
		for (Placement placement : placements)
			placement.destroy();
		placements.clear();
		debugScreen.disable();
		initialized = false;
	}

	public static String getVersion() {
		return VERSION;
	}

	static Delegate getDelegate() {
		return delegate;
	}

	/* Activity events */

	public static void onActivityResume(Activity activity) {
		resumedActivity = activity;
		for (Placement placement : placements)
			placement.onResume(activity);
		debugScreen.onResume(activity);
		// Does nothing once the server has answered in this run, so a failed download is tried
		// again on each resume.
		rulesDownloader.downloadIfNeeded();
		// Only enablePromo sets promoEnabled, and it creates promo first. show() returns false
		// until an ad has loaded, so the promo appears on a later resume.
		if (promoEnabled)
			promo.show();
	}

	public static void onActivityPause(Activity activity) {
		resumedActivity = null;
		for (Placement placement : placements)
			placement.onPause();
		debugScreen.onPause();
	}

	/* Networks */

	public static void setNetworkEnabled(AdNetwork network, boolean enabled) {
		// Checked at each waterfall step, so an ad that is already loading is not stopped.
		if (enabled)
			disabledNetworks.remove(network);
		else
			disabledNetworks.add(network);
	}

	public static boolean isNetworkEnabled(AdNetwork network) {
		return !disabledNetworks.contains(network);
	}

	/* Placements */

	public static int createPlacement(String name, PlacementSize size) {
		Placement placement;
		// Only Fullscreen gives a FullscreenPlacement; every other size is a banner. Duplicate
		// names get separate ids and the same config.
		if (size == PlacementSize.Fullscreen)
			placement = new FullscreenPlacement(name, size, requestParams, application);
		else
			placement = new BannerPlacement(name, size, requestParams, application);
		// The id is set before the add, so it equals the index; the third placement gets 2.
		placement.id = placements.size();
		placements.add(placement);
		// A placement created after rules applied gets its config now, or null (disabled) if the
		// rules don't name it.
		if (placementConfigs != null)
			placement.onConfigDownloaded(placementConfigs.get(name));
		// loadNextAd needs an activity, so this lets a placement created while resumed load at
		// once.
		if (resumedActivity != null)
			placement.onResume(resumedActivity);
		return placement.id;
	}

	public static View getPlacementView(int placementId) {
		return placements.get(placementId).getPlacementView();
	}

	public static void reloadPlacement(int placementId) {
		placements.get(placementId).reload();
	}

	public static void startPlacementAutoReload(int placementId) {
		placements.get(placementId).startPlacementAutoReload();
	}

	public static void startPlacementAutoReload(int placementId, int seconds) {
		// Seconds; the interval is set before the start so the first scheduled reload already uses
		// it.
		placements.get(placementId).setPlacementAutoreloadInterval(seconds);
		placements.get(placementId).startPlacementAutoReload();
	}

	public static void stopPlacementAutoReload(int placementId) {
		placements.get(placementId).stopPlacementAutoReload();
	}

	public static void setPlacementSubID(int placementId, int subId) {
		placements.get(placementId).setSubId(subId);
	}

	/**
	 * Returns true when an ad was shown.
	 */
	public static boolean showPlacement(int placementId) {
		return placements.get(placementId).show();
	}

	public static void setPlacementDefaultImage(int placementId, Bitmap image) {
		placements.get(placementId).setDefaultImage(image);
	}

	/* Ad rules */

	public static void enableTestMode(int testId) {
		// Sent only with downloads started after this call, and none start once the server has
		// answered.
		requestParams.setTestId(testId);
	}

	public static void setInitialRules(String rules) {
		try {
			// Rank 1: ignored once cached or downloaded rules are in force, but it replaces
			// earlier initial rules.
			applyRules(new JSONObject(rules), RULES_INITIAL);
		} catch (JSONException e) {
			logRulesError(e);
		}
	}

	/**
	 * When enabled, cached rules apply at once and each downloaded rules set is cached.
	 */
	public static void setRuleCachingEnabled(boolean enabled) {
		ruleCachingEnabled = enabled;
		if (enabled) {
			try {
				JSONObject cachedRules = GlobalPreferences.loadJSONObject(RULES_CACHE_KEY);
				// The has check keeps a cache without placements out of applyRules, whose
				// getJSONObject would throw.
				if (cachedRules.has("placements"))
					applyRules(cachedRules, RULES_CACHED);
			} catch (JSONException e) {
				logRulesError(e);
			}
		}
	}

	/**
	 * Gives each placement its config, or null when the rules do not name it, unless rules of a
	 * higher rank are in force. Returns whether the rules name a placement.
	 */
	private static boolean applyRules(JSONObject rules, int rank) throws JSONException {
		// Every config is parsed before any state changes, so one bad entry throws and leaves the
		// rules in force untouched.
		JSONObject placementsJson = rules.getJSONObject("placements");
		Map<String, PlacementConfig> configs = new HashMap<String, PlacementConfig>();
		Iterator<String> names = placementsJson.keys();
		while (names.hasNext()) {
			String name = names.next();
			configs.put(name, new PlacementConfig(placementsJson.getJSONObject(name)));
		}
		// A strict comparison, so equal rank replaces. Example: cached rules (2) while downloaded
		// rules (3) are in force are left; a second download (3) is applied.
		if (rank < rulesRank) {
			if (Logger.isLoggable(Log.DEBUG))
				Logger.d("AATKit", "Rules of rank " + rank + " left: rules of rank " + rulesRank + " are in force.");
		} else {
			rulesRank = rank;
			placementConfigs = configs;
			// Every placement gets its config before any is told the configs are finished.
			for (Placement placement : placements)
				placement.onConfigDownloaded(configs.get(placement.getName()));
			for (Placement placement : placements)
				placement.configsFinishedDownloading();
		}
		// Computed from these rules even when they were left; {"placements":{}} gives false.
		return !configs.isEmpty();
	}

	private static void logRulesError(JSONException e) {
		if (Logger.isLoggable(Log.WARN))
			Logger.w("AATKit", "Can't read the ad rules: " + e.getMessage());
	}

	/* Debugging */

	public static void enableDebugScreen() {
		debugScreen.enable();
	}

	public static void disableDebugScreen() {
		debugScreen.disable();
	}

	static String getDebugInfo() {
		StringBuilder info = new StringBuilder("Version: " + VERSION);
		if (requestParams.getTestId() != null)
			info.append("\nTest ID: ").append(requestParams.getTestId());
		for (Placement placement : placements)
			info.append("\n\n").append(placement.getDebugInfo());
		return info.toString();
	}

	/* Promo */

	public static void preparePromo() {
		// Loads the promo without showing it on resume; showPromo shows it.
		getPromo().reload();
	}

	/**
	 * Loads the promo and shows it, once loaded, on the next onActivityResume.
	 */
	public static void enablePromo() {
		promoEnabled = true;
		getPromo().reload();
	}

	public static void disablePromo() {
		promoEnabled = false;
	}

	public static boolean showPromo() {
		// promo exists only after preparePromo or enablePromo.
		return promo != null && promo.show();
	}

	private static FullscreenPlacement getPromo() {
		if (promo == null)
			promo = (FullscreenPlacement) placements.get(createPlacement(PROMO_PLACEMENT_NAME, PlacementSize.Fullscreen));
		return promo;
	}
}

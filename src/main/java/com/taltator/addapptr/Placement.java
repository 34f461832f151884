package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.AdListener;
import com.taltator.addapptr.banners.MdotMBanner;
import com.taltator.addapptr.banners.MillenialBanner;
import com.taltator.addapptr.banners.MobFoxBanner;
import com.taltator.addapptr.banners.RTB2Banner;
import com.taltator.addapptr.fullscreens.UnityFullscreen;
import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.module.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * A place in the app that shows ads. A load tries the ads of the placement's rules in their order
 * (a waterfall) until one loads; every event reaches the AATKit delegate with the placement's id.
 */
abstract class Placement {
	/**
	 * Given by AATKit.createPlacement.
	 */
	int id;
	private final String name;
	private final PlacementSize size;
	private final Context context;
	private final PlacementStats stats = new PlacementStats();
	private final List<PlacementListener> listeners = new ArrayList<PlacementListener>();
	private Activity activity;
	private PlacementConfig config;
	private boolean enabled = true;
	private boolean pausedForAd;
	private int subId;
	/**
	 * The ad whose answer is awaited; null while no load runs.
	 */
	private Ad loadingAd;
	private AdConfig loadingAdConfig;
	/**
	 * Index into the config's ad list of the next ad to try. Each reload resets it to 0.
	 */
	private int nextAdIndex;

	protected Ad loadedAd;
	protected AdConfig loadedAdConfig;
	protected ImageView defaultImage;
	protected int gravity = Gravity.CENTER;

	private final AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded(Ad ad) {
			// Answers of ads that are no longer loading (unloaded, or replaced by a reload) are
			// dropped.
			if (ad == loadingAd) {
				loadingAd = null;
				handleAdLoad(ad, loadingAdConfig);
			}
		}

		@Override
		public void onAdFailedToLoad(Ad ad, String reason) {
			if (ad == loadingAd) {
				if (Logger.isLoggable(Log.DEBUG))
					Logger.d(Placement.this, loadingAdConfig.getNetwork() + " failed to load: " + reason);
				// Unloaded before the next try, so a failed ad holds nothing while the waterfall
				// goes on.
				ad.unload();
				loadNextAd();
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			// Clicks count only for the loaded ad. A click on an ad still loading is dropped.
			if (ad == loadedAd)
				handleAdClick();
		}

		@Override
		public void onAdShown(Ad ad) {
			// Not checked against loadedAd: any ad of this placement that is shown pauses the app.
			handlePauseForAd();
		}

		@Override
		public void onUserEarnedIncentive(Ad ad) {
			AATKit.getDelegate().aatkitUserEarnedIncentive(id);
		}
	};

	public Placement(String name, PlacementSize size, AdRequestParams requestParams, Context context) {
		this.name = name;
		this.size = size;
		this.context = context;
	}

	public abstract AdType getAdType();

	public abstract void startPlacementAutoReload();

	public abstract void setPlacementAutoreloadInterval(int interval);

	public abstract void stopPlacementAutoReload();

	public abstract boolean isAutoreloaderActive();

	public abstract boolean show();

	public abstract String getLastShownAdName();

	public abstract View getPlacementView();

	public String getName() {
		return name;
	}

	public PlacementSize getSize() {
		return size;
	}

	public PlacementStats getStats() {
		return stats;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public void addListener(PlacementListener listener) {
		listeners.add(listener);
	}

	public void setDefaultImage(Bitmap defaultImage) {
		this.defaultImage = new ImageView(context);
		this.defaultImage.setImageBitmap(defaultImage);
	}

	public void onResume(Activity activity) {
		this.activity = activity;
		if (loadedAd != null)
			loadedAd.resume(activity);
		// Tells the delegate once per ad left for, then clears the flag.
		if (pausedForAd) {
			pausedForAd = false;
			AATKit.getDelegate().aatkitResumeAfterAd(id);
		}
	}

	public void onPause() {
		if (loadedAd != null)
			loadedAd.pause();
	}

	/**
	 * A null config means the rules in force do not name this placement: it is disabled.
	 */
	public void onConfigDownloaded(PlacementConfig placementConfig) {
		this.config = placementConfig;
		if (placementConfig == null)
			disable();
		else
			enable();
	}

	public void configsFinishedDownloading() {
	}

	/**
	 * A reload asked for by the app: a new adspace.
	 */
	void reload() {
		stats.reportAdspace();
		reloadInternal();
	}

	protected void reloadInternal() {
		// The running load is dropped. Its answer no longer matches loadingAd and is ignored.
		if (loadingAd != null)
			loadingAd.unload();
		nextAdIndex = 0;
		loadNextAd();
	}

	/**
	 * Loads the next ad of the waterfall, skipping disabled networks, ads disabled after a click
	 * and networks with no adapter for this placement's ad type.
	 */
	private void loadNextAd() {
		// While disabled, or without a config or an activity, the load fails at once and the
		// delegate hears aatkitNoAd.
		if (enabled && config != null && activity != null) {
			List<AdConfig> adConfigs = config.getAdConfigs();
			while (nextAdIndex < adConfigs.size()) {
				// Advanced before the try, so after a failure the waterfall resumes with the
				// following entry.
				AdConfig adConfig = adConfigs.get(nextAdIndex++);
				// Compares against the current adspace number that reload just raised.
				Ad ad = AATKit.isNetworkEnabled(adConfig.getNetwork()) && !adConfig.isDisabledForAdspace(stats.getTotalAdspacesCount())
						? createAd(adConfig.getNetwork()) : null;
				if (ad != null) {
					if (Logger.isLoggable(Log.DEBUG))
						Logger.d(this, name + " loads " + adConfig.getNetwork());
					loadingAd = ad;
					loadingAdConfig = adConfig;
					ad.setListener(adListener);
					ad.load(activity, adConfig.getAdId(), size);
					return;
				}
			}
		}
		// Reached when the list runs out, including an empty one.
		loadingAd = null;
		handleAdLoadFail();
	}

	private Ad createAd(AdNetwork network) {
		// Fullscreen placements only ever load Unity. Other networks are skipped.
		if (getAdType() == AdType.FULLSCREEN)
			return network == AdNetwork.UNITY ? new UnityFullscreen() : null;
		// Banner adapters exist for four networks. Any other network in the rules is passed over.
		switch (network) {
		case MDOTM:
			return new MdotMBanner();
		case MILLENNIAL:
			return new MillenialBanner();
		case MOBFOX:
			return new MobFoxBanner();
		case RTB2:
			return new RTB2Banner();
		default:
			return null;
		}
	}

	/**
	 * The new ad replaces the one loaded before, which is unloaded.
	 */
	protected void handleAdLoad(Ad ad, AdConfig cfg) {
		// The old ad stays on display until the new one has loaded.
		if (loadedAd != null)
			loadedAd.unload();
		loadedAd = ad;
		loadedAdConfig = cfg;
		AATKit.getDelegate().aatkitHaveAd(id);
		notifyLoadFinished();
	}

	protected void handleAdLoadFail() {
		AATKit.getDelegate().aatkitNoAd(id);
		// Only banners take this path, and their view is cast to ViewGroup. Empty means no default
		// image and no child shown.
		if (getAdType() == AdType.BANNER && defaultImage == null && ((ViewGroup) getPlacementView()).getChildCount() == 0)
			AATKit.getDelegate().aatkitShowingEmpty(id);
		notifyLoadFinished();
	}

	private void notifyLoadFinished() {
		for (PlacementListener listener : listeners)
			listener.onLoadFinished();
	}

	protected void handleAdClick() {
		if (Logger.isLoggable(Log.DEBUG))
			Logger.d(this, name + ": " + loadedAdConfig.getNetwork() + " ad clicked.");
	}

	/**
	 * The app is left for an ad; the next onResume tells the delegate it is back.
	 */
	protected void handlePauseForAd() {
		pausedForAd = true;
		AATKit.getDelegate().aatkitPauseForAd(id);
	}

	protected void enable() {
		enabled = true;
	}

	protected void disable() {
		enabled = false;
	}

	/**
	 * Stops and unloads the placement for good.
	 */
	void destroy() {
		if (isAutoreloaderActive())
			stopPlacementAutoReload();
		if (loadingAd != null)
			loadingAd.unload();
		loadingAd = null;
		if (loadedAd != null)
			loadedAd.unload();
	}

	String getDebugInfo() {
		return name + " (" + size + ")\nSub ID: " + subId
				+ "\nLoaded: " + (loadedAdConfig == null ? "none" : loadedAdConfig.getNetwork())
				+ "\nAdspaces: " + stats.getTotalAdspacesCount()
				+ "\nImpressions: " + stats.getImpressions();
	}
}

package com.taltator.addapptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.http.AdRequestParams;

/**
 * Fullscreen placement: show() shows a loaded ad once. It has no view. With auto-reload on, it
 * loads when started, and again after the interval once an ad was shown or a load failed.
 */
class FullscreenPlacement extends Placement {
	private static final int DEFAULT_AUTORELOAD_INTERVAL = 30000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reloadRunnable = new Runnable() {
		public void run() {
			reload();
		}
	};
	private boolean autoreload;
	private int autoreloadInterval = DEFAULT_AUTORELOAD_INTERVAL;
	/**
	 * The loaded ad until it is shown.
	 */
	private FullscreenAd readyAd;
	private String lastShownAdName;

	public FullscreenPlacement(String name, PlacementSize size, AdRequestParams requestParams, Context context) {
		super(name, size, requestParams, context);
	}

	@Override
	public AdType getAdType() {
		return AdType.FULLSCREEN;
	}

	@Override
	public void startPlacementAutoReload() {
		autoreload = true;
		// An ad already waiting is kept. The timer starts only after that ad is shown or a load
		// fails.
		if (readyAd == null)
			reload();
	}

	@Override
	public void setPlacementAutoreloadInterval(int interval) {
		// Takes seconds and keeps milliseconds: 45 becomes 45000.
		autoreloadInterval = interval * 1000;
	}

	@Override
	public void stopPlacementAutoReload() {
		autoreload = false;
		handler.removeCallbacks(reloadRunnable);
	}

	@Override
	public boolean isAutoreloaderActive() {
		return autoreload;
	}

	@Override
	public boolean show() {
		if (readyAd == null)
			return false;
		FullscreenAd ad = readyAd;
		// Cleared before showing, so the same ad is never shown twice.
		readyAd = null;
		// loadedAdConfig belongs to readyAd, since both are set in handleAdLoad.
		lastShownAdName = loadedAdConfig.getNetwork().name();
		ad.show();
		// The next load waits the interval counted from the show, not from the load.
		scheduleReload();
		return true;
	}

	@Override
	public String getLastShownAdName() {
		return lastShownAdName;
	}

	@Override
	public View getPlacementView() {
		return null;
	}

	@Override
	public void configsFinishedDownloading() {
		super.configsFinishedDownloading();
		// Rules arriving while nothing is ready restart the waterfall at once, without counting a
		// new adspace.
		if (readyAd == null && autoreload)
			reloadInternal();
	}

	@Override
	protected void reloadInternal() {
		// Unity Ads keeps one listener for all its ads, so the ad before is unloaded before the
		// next one loads, not after.
		if (loadedAd != null) {
			loadedAd.unload();
			loadedAd = null;
			readyAd = null;
		}
		super.reloadInternal();
	}

	@Override
	protected void handleAdLoad(Ad ad, AdConfig cfg) {
		super.handleAdLoad(ad, cfg);
		// Set after super, so loadedAd and readyAd name the same ad.
		readyAd = (FullscreenAd) ad;
	}

	@Override
	protected void handleAdLoadFail() {
		super.handleAdLoadFail();
		// Reschedules whether the failure came from the networks or from a disabled placement.
		scheduleReload();
	}

	private void scheduleReload() {
		if (autoreload) {
			handler.removeCallbacks(reloadRunnable);
			handler.postDelayed(reloadRunnable, autoreloadInterval);
		}
	}
}

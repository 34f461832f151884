/*
 * Hosts loaded banner views inside a frame layout sized to the placement, and drives periodic
 * reloading through a BannerAutoReloader that is registered as a listener. Loading an ad replaces
 * the frame's children with the ad's banner view, a failed load falls back to the default image,
 * and a click pauses the placement and notifies the reloader. Impressions are counted once per
 * loaded ad: at load time if the frame is visible, or later when it becomes visible. The inner
 * layout shares the reportedImpression flag for that. Disabling hides the frame and stops
 * reloading, and enabling restores both.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.module.Logger;

import java.util.Locale;

class BannerPlacement extends Placement {

	private FrameLayout placementView;

	private BannerAutoReloader autoreloader;
	/**
	 * Remembers whether the user last started auto-reload, so enable() can restart reloading that
	 * disable() stopped.
	 */
	private boolean autoreloaderWasActive;
	/**
	 * Reset on each load and set when an impression is reported, so the visibility callback
	 * reports at most once per loaded ad.
	 */
	private boolean reportedImpression;


	/* Initialization */

	public BannerPlacement(String name, PlacementSize size, AdRequestParams requestParams, Context context) {
		super(name, size, requestParams, context);
		placementView = new BannerPlacementLayout(context, size);

		// Each reloader tick counts an ad space request before starting the reload.
		autoreloader = new BannerAutoReloader(new Runnable() {
			public void run() {
				getStats().reportAdspace();
				reloadInternal();
			}
		});
		addListener(autoreloader);
	}


	/* Singular functionality */

	@Override
	public AdType getAdType() {
		return AdType.BANNER;
	}

	@Override
	public void startPlacementAutoReload() {
		if (!autoreloader.isActive()) {
			autoreloader.startAutoreload();
			autoreloaderWasActive = true;
		} else {
			if (Logger.isLoggable(Log.WARN))
				Logger.w(this, "Can't start autoreloading - it is already started.");
		}
	}

	@Override
	public void setPlacementAutoreloadInterval(int interval) {
		// The interval arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
		autoreloader.setUserAutoreloadInterval(interval * 1000);
	}

	@Override
	public void stopPlacementAutoReload() {
		if (autoreloader.isActive()) {
			autoreloader.stopAutoreload();
			autoreloaderWasActive = false;
		} else {
			if (Logger.isLoggable(Log.WARN))
				Logger.w(this, "Can't stop autoreloading - it is already stopped.");
		}
	}

	@Override
	public boolean isAutoreloaderActive() {
		return autoreloader.isActive();
	}
	
	@Override
	public boolean show() {
		if (Logger.isLoggable(Log.WARN))
			Logger.w(this, "Can't call show() on banner placement.");
		return false;
	}

	@Override
	public String getLastShownAdName() {
		if (Logger.isLoggable(Log.WARN))
			Logger.w(this, "Can't call getLastShownAdName() on banner placement.");
		return null;
	}

	@Override
	public void setDefaultImage(Bitmap defaultImage) {
		super.setDefaultImage(defaultImage);
		// The default image is added only to an empty frame, so it never covers a banner that is
		// already shown.
		if (placementView.getChildCount() == 0)
			placementView.addView(this.defaultImage);
	}


	/* User behaviour */

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		autoreloader.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		autoreloader.onPause();
	}


	/* Ad logic */

	@Override
	public void onConfigDownloaded(PlacementConfig placementConfig) {
		super.onConfigDownloaded(placementConfig);
		// A null config leaves the server reload interval unchanged.
		if (placementConfig != null)
			autoreloader.onServerReloadIntervalChanged(placementConfig.getRefreshTime());
	}

	@Override
	public void configsFinishedDownloading() {
		super.configsFinishedDownloading();

		// Once all configs have arrived, the first load starts only if no ad is loaded yet and
		// auto-reload is on.
		if (this.loadedAd == null && isAutoreloaderActive()) {
			reloadInternal();
		}
	}

	@Override
	protected void handleAdLoad(Ad ad, AdConfig cfg) {
		// Drops the previous banner or default image so only the new banner remains.
		placementView.removeAllViews();
		super.handleAdLoad(ad, cfg);
		reportedImpression = false;

		View bannerView = ((BannerAd) ad).getBannerView();
		// An Android view can have only one parent, and addView throws if the banner is still
		// attached elsewhere.
		if (bannerView.getParent() != null) {
			ViewGroup parent = (ViewGroup) bannerView.getParent();
			parent.removeView(bannerView);
		}

		int w = getSize().getWidthInPixels(bannerView.getContext());
		int h = getSize().getHeightInPixels(bannerView.getContext());
		int bw = bannerView.getWidth();
		int bh = bannerView.getHeight();

		if (Logger.isLoggable(Log.DEBUG)) {
			Logger.d(this, String.format(Locale.US, "Bannerview size: %d, %d", bw, bh));
			Logger.d(this, String.format(Locale.US, "Placement size: %d, %d", w, h));
		}

		// The banner wraps its content and is positioned by the placement's gravity, while the
		// frame's own size is capped in onMeasure.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);

		placementView.addView(bannerView, params);

		// If the frame is hidden, the impression is deferred to onVisibilityChanged.
		if (placementView.getVisibility() == View.VISIBLE) {
			reportedImpression = true;
			getStats().reportImpression(cfg.getNetwork());
		}
	}

	@Override
	protected void handleAdLoadFail() {
		super.handleAdLoadFail();
		if (defaultImage != null) {
			placementView.removeAllViews();
			placementView.addView(defaultImage);
		}
	}

	@Override
	protected void handleAdClick() {
		super.handleAdClick();
		handlePauseForAd();
		// The clicked ad's config is disabled, using the total ad space count as its reference
		// point.
		this.loadedAdConfig.disableAfterClick(getStats().getTotalAdspacesCount());
		// SMARTAD banners stay attached after a click, while banners from other networks are
		// removed.
		if (loadedAdConfig.getNetwork() != AdNetwork.SMARTAD)
			placementView.removeAllViews();

		autoreloader.onAdClick();
	}

	@Override
	public View getPlacementView() {
		return placementView;
	}

	@Override
	protected void disable() {
		super.disable();
		if (this.autoreloader.isActive())
			this.autoreloader.stopAutoreload();
		this.placementView.setVisibility(View.GONE);
	}

	@Override
	protected void enable() {
		super.enable();
		// Restarts only if the user had started auto-reload before disable() stopped it.
		if (this.autoreloaderWasActive && !this.autoreloader.isActive())
			this.autoreloader.startAutoreload();
		this.placementView.setVisibility(View.VISIBLE);
	}










	class BannerPlacementLayout extends FrameLayout {
		private PlacementSize size;

		public BannerPlacementLayout(Context context, PlacementSize size) {
			super(context);
			this.size = size;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			widthMeasureSpec = adjustDimensionSpec(widthMeasureSpec, size.getWidthInPixels(getContext()));
			heightMeasureSpec = adjustDimensionSpec(heightMeasureSpec, size.getHeightInPixels(getContext()));
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		// Limits the measure spec to the placement's size; unconstrained specs get exactly that size.
		private int adjustDimensionSpec(int spec, int defaultSize) {
			int specSize = MeasureSpec.getSize(spec);
			int specMode = MeasureSpec.getMode(spec);
			switch (specMode) {
			case MeasureSpec.AT_MOST:
				// Example: an AT_MOST spec of 400 with a placement width of 320 becomes AT_MOST
				// 320, and an UNSPECIFIED spec becomes EXACTLY 320.
				specSize = Math.min(specSize, defaultSize);
				break;
			case MeasureSpec.EXACTLY:
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				specSize = defaultSize;
				specMode = MeasureSpec.EXACTLY;
			}
			return MeasureSpec.makeMeasureSpec(specSize, specMode);
		}

		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
			// This callback also fires when an ancestor's visibility changes, and it reports the
			// deferred impression the first time the frame turns visible with an ad loaded.
			if (visibility == View.VISIBLE 
					&& !reportedImpression 
					&& loadedAdConfig != null) {
				reportedImpression = true;
				getStats().reportImpression(loadedAdConfig.getNetwork());
			}
			super.onVisibilityChanged(changedView, visibility);
		}
	}
}

/*
 * Adapts the Millennial Media banner SDK to BannerAd. load configures a view with the placement
 * id, size and an optional user location, registers this object as the request listener and asks
 * for an ad. Completion and failure callbacks are passed on only when their apid matches this
 * banner's id, and a single tap is reported as a click.
 */
package com.taltator.addapptr.banners;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.BannerAd;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class MillenialBanner extends BannerAd implements RequestListener {

	/**
	 * These fixed dimensions are used only for the 320x53 placement, which therefore requests a
	 * 320x50 view; every other placement uses its own width and height.
	 */
	private static final int BANNER_AD_HEIGHT = 50;
	private static final int BANNER_AD_WIDTH = 320;
	private MMAdView millenialAdView;

	@Override
	public void load(Activity activity, String adId, PlacementSize placementSize) {
		super.load(activity, adId, placementSize);

		millenialAdView = new MMAdView(activity);
		millenialAdView.setId(MMSDK.getDefaultAdId());
		if (placementSize == PlacementSize.Banner320x53) {
			millenialAdView.setWidth(BANNER_AD_WIDTH);
			millenialAdView.setHeight(BANNER_AD_HEIGHT);
		} else {
			millenialAdView.setWidth(placementSize.getWidth());
			millenialAdView.setHeight(placementSize.getHeight());
		}
		millenialAdView.setApid(adId);

		MMRequest request = new MMRequest();

		Location location = this.getLocation();
		if (location != null) {
			// The location is set through a static call on MMRequest, not on the request instance;
			// with no location the request goes out without one.
			MMRequest.setUserLocation(location);
		}

		millenialAdView.setMMRequest(request);

		// The listener is set before getAd, so the request's callbacks reach this object.
		millenialAdView.setListener(this);
		millenialAdView.getAd();
	}

	@Override
	public void unload() {
		// Clearing the field makes getBannerView return null after unload.
		millenialAdView = null;
	}

	@Override
	public View getBannerView() {
		return millenialAdView;
	}

	@Override
	public void MMAdOverlayLaunched(MMAd ad) {
	}	

	@Override
	public void MMAdRequestIsCaching(MMAd ad) {
	}

	@Override
	public void requestCompleted(MMAd adDelegate) {
		// A callback whose apid differs from this banner's id is ignored, so only this placement's
		// result is reported; getAdId() must be non-null here or equals throws.
		if (this.getAdId().equals(adDelegate.getApid())) {
			notifyListenerThatAdWasLoaded();
		}
	}

	@Override
	public void requestFailed(MMAd adDelegate, MMException exception) {
		if (this.getAdId().equals(adDelegate.getApid())) {
			// The exception's message becomes the failure reason passed to the base class.
			notifyListenerThatAdFailedToLoad(exception.getMessage());
		}
	}

	@Override
	public void MMAdOverlayClosed(MMAd ad) {
	}

	@Override
	public void onSingleTap(MMAd ad) {
		notifyListenerThatAdWasClicked();
	}

}

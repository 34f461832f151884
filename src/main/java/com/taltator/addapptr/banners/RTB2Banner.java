/*
 * Adapts the Google Mobile Ads publisher banner view to BannerAd. load picks an ad size from the
 * placement, attaches a listener and loads a publisher request that carries the location when one
 * is known. Listener callbacks become failed, loaded and clicked notifications. pause, resume and
 * unload pass to the view while it exists, and unload also clears the field.
 */
package com.taltator.addapptr.banners;

import android.app.Activity;
import android.location.Location;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.BannerAd;

public class RTB2Banner extends BannerAd {
	private PublisherAdView adView;

	@Override
	public void load(Activity activity, String adId, PlacementSize placementSize) {
		super.load(activity, adId, placementSize);
		adView = new PublisherAdView(activity);
		adView.setAdUnitId(adId);

		// Three placement sizes map to a named ad size; any other placement, null included, gets
		// the standard banner size.
		if (placementSize == PlacementSize.Banner300x250) {
			adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
		} else if (placementSize == PlacementSize.Banner768x90) {
			adView.setAdSizes(AdSize.LEADERBOARD);
		} else if (placementSize == PlacementSize.Banner468x60) {
			adView.setAdSizes(AdSize.FULL_BANNER);
		} else {
			adView.setAdSizes(AdSize.BANNER);
		}

		// The listener is attached before loadAd, so the load's result reaches it.
		adView.setAdListener(createAdListener());

		Location location = this.getLocation();

		PublisherAdRequest adRequest;
		// Both branches build the same request except for the location, which is added only when
		// known.
		if (location != null) {
			adRequest = new PublisherAdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).setLocation(location).build();
		} else {
			adRequest = new PublisherAdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).build();
		}
		adView.loadAd(adRequest);
	}

	@Override
	public void unload() {
		if (adView != null) {
			// Detaching the listener before destroy keeps late callbacks from reporting on an
			// unloaded banner.
			adView.setAdListener(null);
			adView.destroy();
		}
		adView = null;
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void resume(Activity activity) {
		// The base class resume runs first with the activity, then the view is resumed if it still
		// exists.
		super.resume(activity);
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public View getBannerView() {
		return adView;
	}

	private AdListener createAdListener() {
		return new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The numeric code is turned into text; for example, code 3 becomes the message
				// "error code 3".
				notifyListenerThatAdFailedToLoad("error code " + errorCode);
			}

			@Override
			public void onAdLoaded() {
				notifyListenerThatAdWasLoaded();
			}

			@Override
			public void onAdOpened() {
				// Opening the ad is reported as a click; closing it and leaving the app are not
				// forwarded.
				notifyListenerThatAdWasClicked();
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		};
	}

}

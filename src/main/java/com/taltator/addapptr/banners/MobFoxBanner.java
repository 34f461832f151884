/*
 * Adapts the MobFox banner view to BannerAd. load creates the view for the placement id and size,
 * attaches a listener and requests one ad. The listener turns no-ad, load-success and click events
 * into the base class notifications. pause and resume pass through to the view while it exists,
 * and unload detaches the listener and releases the view.
 */
package com.taltator.addapptr.banners;

import android.app.Activity;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.BannerAd;

public class MobFoxBanner extends BannerAd {
	private AdView adView;

	@Override
	public void load(Activity activity, String adId, PlacementSize placementSize) {
		super.load(activity, adId, placementSize);
		adView = new AdView(activity, "http://my.mobfox.com/request.php", adId,
				true, true);
		// The ad space width and height are copied from the placement, so the request matches its
		// size.
		adView.setAdspaceWidth(placementSize.getWidth());
		adView.setAdspaceHeight(placementSize.getHeight());
		adView.setAdListener(createAdListener());
		// The reload timer is stopped before the one explicit load call below.
		adView.stopReloadTimer();
		adView.loadNextAd();
	}

	private AdListener createAdListener() {
		return new AdListener() {
			@Override
			public void noAdFound() {
				// No-ad carries no reason text, so null is passed as the message.
				notifyListenerThatAdFailedToLoad(null);
			}

			@Override
			public void adShown(Ad ad, boolean succeeded) {				
			}

			@Override
			public void adLoadSucceeded(Ad ad) {
				notifyListenerThatAdWasLoaded();
			}

			@Override
			public void adClosed(Ad ad, boolean completed) {
			}

			@Override
			public void adClicked() {
				notifyListenerThatAdWasClicked();
			}
		};
	}

	@Override
	public void pause() {
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	public void resume(Activity activity) {
		super.resume(activity);
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public View getBannerView() {
		return adView;
	}

	@Override
	public void unload() {
		if (adView != null) {
			// The listener is removed before release, so no later callback reaches this banner
			// after unload.
			adView.setAdListener(null);
			adView.release();
		}
		adView = null;
	}

}

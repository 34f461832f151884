/*
 * Adapts the MdotM banner SDK to BannerAd. load builds a view and a request keyed by the placement
 * id, with the ad size taken from the placement size. The SDK's banner callbacks are relayed as
 * loaded, failed or clicked notifications. The view lives in one field that getBannerView returns
 * and unload ends and clears.
 */
package com.taltator.addapptr.banners;

import android.app.Activity;
import android.view.View;

import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.BannerAd;
import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;
import com.mdotm.android.utils.MdotMAdSize;
import com.mdotm.android.view.MdotMAdView;

public class MdotMBanner extends BannerAd {

	private MdotMAdView adView;

	@Override
	public void load(Activity activity, String adId, PlacementSize placementSize) {
		super.load(activity, adId, placementSize);

		adView = new MdotMAdView(activity);

		MdotMAdRequest adRequest = new MdotMAdRequest();
		adRequest.setAppKey(adId);
		// Only three placement sizes have their own mapping; any other placement, null included,
		// falls through to the 320x50 banner size.
		if (placementSize == PlacementSize.Banner300x250) {
			adRequest.setAdSize(MdotMAdSize.BANNER_300_250);
		} else if (placementSize == PlacementSize.Banner768x90) {
			adRequest.setAdSize(MdotMAdSize.BANNER_728_90);
		} else if (placementSize == PlacementSize.Banner468x60) {
			adRequest.setAdSize(MdotMAdSize.BANNER_468_60);
		} else {
			adRequest.setAdSize(MdotMAdSize.BANNER_320_50);
		}
		adRequest.setEnableCaching(true);

		// A fresh listener is made for each load; the result arrives later through its callbacks,
		// not from this call.
		adView.loadBannerAd(createListener(), adRequest);
	}

	private MdotMAdEventListener createListener() {
		// Only the banner callbacks forward events; the interstitial and screen callbacks are left
		// empty and ignored.
		return new MdotMAdEventListener() {

			@Override
			public void willShowInterstitial() {
			}

			@Override
			public void onReceiveInterstitialAd() {
			}

			@Override
			public void onReceiveBannerAd() {
				notifyListenerThatAdWasLoaded();
			}

			@Override
			public void onLeaveApplicationFromInterstitial() {
			}

			@Override
			public void onLeaveApplicationFromBanner() {
			}

			@Override
			public void onInterstitialDismiss() {
			}

			@Override
			public void onInterstitialAdClick() {
			}

			@Override
			public void onFailedToReceiveInterstitialAd() {
			}

			@Override
			public void onFailedToReceiveBannerAd() {
				// The SDK callback gives no reason for the failure, so null is passed as the
				// message.
				notifyListenerThatAdFailedToLoad(null);
			}

			@Override
			public void onBannerAdClick() {
				notifyListenerThatAdWasClicked();
			}

			@Override
			public void didShowInterstitial() {
			}

			@Override
			public void onDismissScreen() {
			}
		};
	}

	@Override
	public View getBannerView() {
		return adView;
	}

	@Override
	public void unload() {
		// The null check lets unload run before load or twice; the field is cleared either way, so
		// getBannerView returns null afterwards.
		if (adView != null) {
			adView.endAdSession();
		}
		adView = null;
	}

}

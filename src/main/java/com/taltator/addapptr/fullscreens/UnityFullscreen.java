/*
 * Wraps the Unity Ads SDK as a fullscreen ad: load sets up the SDK and reports loaded or failed to
 * the base listener, show plays the ad, and SDK callbacks pass on shown and reward events. The
 * static initialized flag is shared by all instances, so only the first load relies on fetch
 * callbacks, while later loads check readiness directly.
 */
package com.taltator.addapptr.fullscreens;

import android.app.Activity;
import android.os.Handler;

import com.taltator.addapptr.PlacementSize;
import com.taltator.addapptr.ad.FullscreenAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class UnityFullscreen extends FullscreenAd {
	private static final int AVAILABILITY_CHECK_DELAY = 5000;
	private static boolean initialized;
	private String zone;
	/**
	 * Reset on every load and set by the first loaded-or-failed report, so the fetch callbacks and
	 * the delayed check together produce one report per load.
	 */
	private boolean reportedAvailability;
	
	@Override
	public void load(Activity activity, String key, PlacementSize size) {
		super.load(activity, key, size);
		
		// The key is gameId or gameId:zone, e.g. "1234:video" gives game id "1234" and zone
		// "video", which show hands to the SDK.
		String[] keyParts = key.split(":");
		String gameId = keyParts[0];
		if (keyParts.length > 1) {
			zone = keyParts[1];
		}
		reportedAvailability = false;
		
		UnityAds.init(activity, gameId, createListener());
		
		//if the Unity Ads module was already initialized, report availability now (loaded) or after a delay (loaded or failed to load).
		if (initialized) {
			UnityAds.changeActivity(activity);
			UnityAds.setListener(createListener());
			
			// On a repeat load a ready ad is reported at once; otherwise one check after 5000 ms
			// decides between loaded and failed.
			if (UnityAds.canShowAds() && UnityAds.canShow()) {
				if (!reportedAvailability) {
					reportedAvailability = true;
					notifyListenerThatAdWasLoaded();
				}
			} else {
				// The Handler binds to the calling thread's Looper, so load must run on a thread
				// that has one, and the delayed check runs there.
				Handler availabilityCheckHandler = new Handler();
				availabilityCheckHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (UnityAds.canShowAds() && UnityAds.canShow()) {
							if (!reportedAvailability) {
								reportedAvailability = true;
								notifyListenerThatAdWasLoaded();
							}
						} else {
							if (!reportedAvailability) {
								reportedAvailability = true;
								notifyListenerThatAdFailedToLoad(null);
							}
						}
					}
				}, AVAILABILITY_CHECK_DELAY);
			}
		}
		
		initialized = true;
	}
	
	private IUnityAdsListener createListener() {
		return new IUnityAdsListener() {
			@Override
			public void onHide() {

			}

			@Override
			public void onShow() {
				notifyListenerThatAdIsShown();
			}

			@Override
			public void onVideoStarted() {

			}

			@Override
			public void onVideoCompleted(String itemKey, boolean skipped) {
				// A skipped video grants no incentive.
				if (!skipped) {
					notifyListenerThatUserEarnedIncentive();
				}
			}

			@Override
			public void onFetchCompleted() {
				if (!reportedAvailability) {
					reportedAvailability = true;
					notifyListenerThatAdWasLoaded();
				}
			}

			@Override
			public void onFetchFailed() {
				if (!reportedAvailability) {
					reportedAvailability = true;
					notifyListenerThatAdFailedToLoad(null);
				}
			}
		};
	}
	
	@Override
	public void resume(Activity activity) {
		super.resume(activity);
		UnityAds.changeActivity(activity);
	}

	@Override
	public void show() {
		if (zone != null) {
			UnityAds.setZone(zone);
		}
		
		if (UnityAds.canShow() && UnityAds.canShowAds()) {
			UnityAds.show();
		} else {
			notifyListenerThatAdFailedToLoad("Ad cannot be shown");
		}
	}

	@Override
	public void unload() {
		// Detaching the listener stops SDK callbacks from reaching this instance.
		UnityAds.setListener(null);
	}
}

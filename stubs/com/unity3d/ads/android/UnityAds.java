// Stand-in for the Unity Ads SDK's static entry point: a fetch succeeds for a non-empty game id,
// and show() plays the whole video synchronously.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	private static Activity activity;
	private static String gameId;
	private static String fetchedGameId;
	private static String zone;
	private static IUnityAdsListener listener;

	public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
		UnityAds.activity = activity;
		UnityAds.gameId = gameId;
		UnityAds.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean filled = gameId != null && !gameId.isEmpty();
				if (filled) {
					fetchedGameId = gameId;
				}
				IUnityAdsListener current = UnityAds.listener;
				if (current == null) {
					return;
				}
				if (filled) {
					current.onFetchCompleted();
				} else {
					current.onFetchFailed();
				}
			}
		});
	}

	public static void changeActivity(Activity activity) {
		UnityAds.activity = activity;
	}

	public static void setListener(IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	public static boolean canShowAds() {
		return fetchedGameId != null && fetchedGameId.equals(gameId);
	}

	public static boolean canShow() {
		return activity != null;
	}

	public static void setZone(String zoneId) {
		zone = zoneId;
	}

	public static void show() {
		IUnityAdsListener current = listener;
		if (current == null) {
			return;
		}
		current.onShow();
		current.onVideoStarted();
		// The zone id is passed as the item key and skipped is always false, unlike Unity Ads,
		// which passes the reward item key and whether the viewer skipped.
		current.onVideoCompleted(zone, false);
		current.onHide();
	}
}

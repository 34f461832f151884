// Stand-in for the Google Mobile Ads SDK's publisher ad view: a plain View; an ad loads when the ad unit id
// is non-empty, sizes are accepted and ignored, and performClick() simulates a tap (reported as opened).
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
	private String adUnitId;
	private AdListener listener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... sizes) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * An unset ad unit id only gives no fill here. The SDK throws IllegalStateException instead.
	 */
	public void loadAd(PublisherAdRequest request) {
		final boolean filled = adUnitId != null && !adUnitId.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener current = listener;
				if (current == null) {
					return;
				}
				if (filled) {
					current.onAdLoaded();
				} else {
					current.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			listener.onAdOpened();
		}
		return true;
	}
}

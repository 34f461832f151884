// Stand-in for the MdotM SDK's ad view: a plain View; a banner loads when the request has an app key,
// and performClick() simulates a tap.
package com.mdotm.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mdotm.android.listener.MdotMAdEventListener;
import com.mdotm.android.model.MdotMAdRequest;

public class MdotMAdView extends View {
	private MdotMAdEventListener listener;

	public MdotMAdView(Context context) {
		super(context);
	}

	public void loadBannerAd(MdotMAdEventListener listener, MdotMAdRequest request) {
		this.listener = listener;
		String appKey = request.getAppKey();
		final boolean filled = appKey != null && !appKey.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				MdotMAdEventListener current = MdotMAdView.this.listener;
				if (current == null) {
					return;
				}
				if (filled) {
					current.onReceiveBannerAd();
				} else {
					current.onFailedToReceiveBannerAd();
				}
			}
		});
	}

	public void endAdSession() {
		listener = null;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			listener.onBannerAdClick();
		}
		return true;
	}
}

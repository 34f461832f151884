// Stand-in for the MobFox SDK's banner view: a plain View that never contacts the request URL;
// an ad loads when the publisher id is non-empty, and performClick() simulates a tap.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

public class AdView extends View {
	private final String publisherId;
	private AdListener listener;

	public AdView(Context context, String requestURL, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
		this.publisherId = publisherId;
	}

	public void setAdspaceWidth(int width) {
	}

	public void setAdspaceHeight(int height) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** There is no reload timer in the stand-in; ads load only through loadNextAd(). */
	public void stopReloadTimer() {
	}

	public void loadNextAd() {
		final boolean filled = publisherId != null && !publisherId.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener current = listener;
				if (current == null) {
					return;
				}
				if (filled) {
					current.adLoadSucceeded(new Ad());
				} else {
					current.noAdFound();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void release() {
		listener = null;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			listener.adClicked();
		}
		return true;
	}
}

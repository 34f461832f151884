// Stand-in for the Millennial Media SDK's ad view: a plain View; an ad loads when the apid is non-empty,
// size and request are accepted and ignored, and performClick() simulates a tap.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MMAdView extends View implements MMAd {
	private String apid;
	private RequestListener listener;

	public MMAdView(Context context) {
		super(context);
	}

	public void setWidth(int width) {
	}

	public void setHeight(int height) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	@Override
	public String getApid() {
		return apid;
	}

	public void setMMRequest(MMRequest request) {
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void getAd() {
		final boolean filled = apid != null && !apid.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RequestListener current = listener;
				if (current == null) {
					return;
				}
				if (filled) {
					current.requestCompleted(MMAdView.this);
				} else {
					current.requestFailed(MMAdView.this, new MMException("no ad for apid"));
				}
			}
		});
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			listener.onSingleTap(this);
		}
		return true;
	}
}

/*
 * Ad the placement shows through the view getBannerView returns.
 */
package com.taltator.addapptr.ad;

import android.view.View;

public abstract class BannerAd extends Ad {
	public abstract View getBannerView();
}

/*
 * Ad with no view; FullscreenPlacement calls show once per loaded ad.
 */
package com.taltator.addapptr.ad;

public abstract class FullscreenAd extends Ad {
	public abstract void show();
}

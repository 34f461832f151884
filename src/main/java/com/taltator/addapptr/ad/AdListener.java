package com.taltator.addapptr.ad;

/**
 * How a placement hears the ad it loads.
 */
public interface AdListener {
	/**
	 * The placement ignores calls about an ad it no longer waits on.
	 */
	void onAdLoaded(Ad ad);

	void onAdFailedToLoad(Ad ad, String reason);

	void onAdClicked(Ad ad);

	void onAdShown(Ad ad);

	void onUserEarnedIncentive(Ad ad);
}

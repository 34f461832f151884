package com.taltator.addapptr;

/**
 * Hears a placement's loads: called each time a load ends, with or without an ad.
 */
interface PlacementListener {
	/**
	 * Runs at the end of every load, with or without an ad, after the delegate has heard.
	 */
	void onLoadFinished();
}

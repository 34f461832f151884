package com.taltator.addapptr;

/**
 * One entry of a placement's waterfall in the ad rules: a network and its ad id.
 */
class AdConfig {
	private final AdNetwork network;
	private final String adId;
	private int disabledAdspace = -1;

	AdConfig(AdNetwork network, String adId) {
		this.network = network;
		this.adId = adId;
	}

	public AdNetwork getNetwork() {
		return network;
	}

	public String getAdId() {
		return adId;
	}

	/**
	 * After a click in adspace number adspaceCount, this ad is skipped for the next adspace.
	 */
	public void disableAfterClick(int adspaceCount) {
		// Example: a click in adspace 4 skips this ad in adspace 5 only. From adspace 6 on it is
		// tried again.
		disabledAdspace = adspaceCount + 1;
	}

	public boolean isDisabledForAdspace(int adspace) {
		return adspace == disabledAdspace;
	}
}

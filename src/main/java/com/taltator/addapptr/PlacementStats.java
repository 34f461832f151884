package com.taltator.addapptr;

import java.util.EnumMap;
import java.util.Map;

/**
 * A placement's counts: its adspaces (chances to show an ad) and impressions per network.
 */
class PlacementStats {
	/**
	 * Raised by each app reload, not by retries inside a waterfall, so the first adspace is 1.
	 */
	private int adspaces;
	/**
	 * An EnumMap, so the debug text lists networks in declaration order.
	 */
	private final Map<AdNetwork, Integer> impressions = new EnumMap<AdNetwork, Integer>(AdNetwork.class);

	public void reportAdspace() {
		adspaces++;
	}

	public void reportImpression(AdNetwork network) {
		Integer count = impressions.get(network);
		impressions.put(network, count == null ? 1 : count + 1);
	}

	public int getTotalAdspacesCount() {
		return adspaces;
	}

	public Map<AdNetwork, Integer> getImpressions() {
		return impressions;
	}
}

package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.module.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A placement's part of the ad rules: its refresh time and the ads it tries, in their order.
 */
class PlacementConfig {
	private final int refreshTime;
	private final List<AdConfig> adConfigs = new ArrayList<AdConfig>();

	PlacementConfig(JSONObject json) throws JSONException {
		// optInt gives 0 for a missing or non-numeric field. 30 becomes 30000 ms.
		refreshTime = json.optInt("refreshTime") * 1000;
		// A missing ads array throws, which rejects the whole rules set.
		JSONArray ads = json.getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			try {
				// An unknown network drops only this entry; the order of the rest is kept. A
				// missing network or adId throws.
				adConfigs.add(new AdConfig(AdNetwork.valueOf(ad.getString("network")), ad.getString("adId")));
			} catch (IllegalArgumentException e) {
				if (Logger.isLoggable(Log.WARN))
					Logger.w(this, "Skipping unknown ad network " + ad.getString("network"));
			}
		}
	}

	/**
	 * The rules give seconds; this is milliseconds, 0 when the rules give none.
	 */
	public int getRefreshTime() {
		return refreshTime;
	}

	public List<AdConfig> getAdConfigs() {
		return adConfigs;
	}
}

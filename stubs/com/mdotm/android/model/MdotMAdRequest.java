// Stand-in for the MdotM SDK's ad request: only the app key matters (it decides fill);
// size and caching are accepted and ignored.
package com.mdotm.android.model;

public class MdotMAdRequest {
	private String appKey;

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAdSize(int adSize) {
	}

	public void setEnableCaching(boolean enableCaching) {
	}
}

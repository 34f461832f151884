// Stand-in for the Google Mobile Ads SDK's publisher ad request: the builder accepts test devices and
// a location and ignores them.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

public class PublisherAdRequest {
	private PublisherAdRequest() {
	}

	public static class Builder {
		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}

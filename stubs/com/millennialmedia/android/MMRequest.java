// Stand-in for the Millennial Media SDK's ad request: carries nothing; the user location is accepted and ignored.
package com.millennialmedia.android;

import android.location.Location;

public class MMRequest {
	public MMRequest() {
	}

	public static void setUserLocation(Location location) {
	}
}

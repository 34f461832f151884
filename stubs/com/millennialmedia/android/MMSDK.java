// Stand-in for the Millennial Media SDK's static helper: a fixed view id for ad views.
package com.millennialmedia.android;

public class MMSDK {
	private static final int DEFAULT_AD_ID = 1000;

	public static int getDefaultAdId() {
		return DEFAULT_AD_ID;
	}
}

// Stand-in for the Google Mobile Ads SDK's ad request constants.
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "EMULATOR";
	public static final int ERROR_CODE_NO_FILL = 3;
}

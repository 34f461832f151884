// Stand-in for the MdotM SDK's ad size constants.
package com.mdotm.android.utils;

public class MdotMAdSize {
	public static final int BANNER_320_50 = 1;
	public static final int BANNER_468_60 = 2;
	public static final int BANNER_728_90 = 3;
	public static final int BANNER_300_250 = 4;
}

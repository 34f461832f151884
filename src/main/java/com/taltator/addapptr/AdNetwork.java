package com.taltator.addapptr;

/**
 * The ad networks, named as in the ad rules' "network" field.
 */
public enum AdNetwork {
	/**
	 * Rules are matched with valueOf, so renaming a constant makes rules using the old name skip
	 * that ad.
	 */
	ADMOB,
	APPLIFT,
	APPLOVIN,
	APPRUPT,
	DFP,
	FACEBOOK,
	GROUPM,
	HOUSE,
	INMOBI,
	MDOTM,
	MILLENNIAL,
	MOBFOX,
	PLAYHAVEN,
	RTB1,
	RTB2,
	SMAATO,
	SMARTAD,
	UNITY
}

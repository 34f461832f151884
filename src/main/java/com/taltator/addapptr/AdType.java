/*
 * Placement kinds; Placement.createAd builds fullscreen adapters only for FULLSCREEN.
 */
package com.taltator.addapptr;

public enum AdType {
	BANNER,
	FULLSCREEN
}

package com.taltator.addapptr.module;

import android.util.Log;

/**
 * The SDK's log. Everything goes out under one tag, so 'adb shell setprop log.tag.AATKit VERBOSE'
 * turns it on; callers check isLoggable before building a message.
 */
public class Logger {
	public static final String TAG = "AATKit";

	/**
	 * An unset tag level defaults to INFO, so this is false for DEBUG and VERBOSE until the
	 * property is set.
	 */
	public static boolean isLoggable(int level) {
		return Log.isLoggable(TAG, level);
	}

	public static void d(Object source, String message) {
		Log.d(TAG, prefix(source) + message);
	}

	public static void w(Object source, String message) {
		Log.w(TAG, prefix(source) + message);
	}

	public static void log(Object source, String message) {
		d(source, message);
	}

	private static String prefix(Object source) {
		if (source == null) {
			return "";
		}
		// An anonymous class has an empty simple name, so its prefix is just ": ".
		return (source instanceof String ? source : source.getClass().getSimpleName()) + ": ";
	}
}

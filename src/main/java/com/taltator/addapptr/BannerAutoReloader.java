package com.taltator.addapptr;

import android.os.Handler;
import android.os.Looper;

/**
 * Reloads a banner placement: at once when started, then each time a load ends, again after the
 * interval: the user's, else the rules', else 30 seconds.
 */
class BannerAutoReloader implements PlacementListener {
	/**
	 * Milliseconds, like both intervals. An interval of 0 or less counts as not set.
	 */
	private static final int DEFAULT_INTERVAL = 30000;

	private final Runnable reloadRunnable;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean active;
	private boolean paused;
	private boolean adClicked;
	private int userInterval;
	private int serverInterval;

	BannerAutoReloader(Runnable reloadRunnable) {
		this.reloadRunnable = reloadRunnable;
	}

	public void startAutoreload() {
		active = true;
		// The first reload runs at once. Later ones wait for onLoadFinished.
		reloadRunnable.run();
	}

	public void stopAutoreload() {
		active = false;
		handler.removeCallbacks(reloadRunnable);
	}

	public boolean isActive() {
		return active;
	}

	public void setUserAutoreloadInterval(int interval) {
		userInterval = interval;
	}

	public void onServerReloadIntervalChanged(int interval) {
		serverInterval = interval;
	}

	int getInterval() {
		if (userInterval > 0)
			return userInterval;
		return serverInterval > 0 ? serverInterval : DEFAULT_INTERVAL;
	}

	@Override
	public void onLoadFinished() {
		// Failed loads reschedule too, so the banner keeps trying at the interval.
		if (active && !paused)
			schedule(getInterval());
	}

	/**
	 * Holds the timer until onResume.
	 */
	public void onPause() {
		paused = true;
		handler.removeCallbacks(reloadRunnable);
	}

	/**
	 * Sets the timer again; back from a clicked ad, the reload comes at once.
	 */
	public void onResume() {
		paused = false;
		if (active)
			schedule(adClicked ? 0 : getInterval());
		adClicked = false;
	}

	public void onAdClick() {
		adClicked = true;
	}

	private void schedule(int delay) {
		// Removing first keeps at most one reload pending.
		handler.removeCallbacks(reloadRunnable);
		handler.postDelayed(reloadRunnable, delay);
	}
}

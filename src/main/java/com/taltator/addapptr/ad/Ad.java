package com.taltator.addapptr.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.taltator.addapptr.PlacementSize;

/**
 * An ad of one network. The adapters load it and report what happens through the notify methods,
 * which pass it on to the listener of the placement that loads it.
 */
public abstract class Ad {
	/**
	 * Set by load and replaced on each resume, so getLocation works only after load.
	 */
	private Activity activity;
	private String adId;
	private AdListener listener;

	/**
	 * Overrides should call super, since getLocation needs the activity kept here.
	 */
	public void load(Activity activity, String adId, PlacementSize placementSize) {
		this.activity = activity;
		this.adId = adId;
	}

	public String getAdId() {
		return adId;
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void pause() {
	}

	public void resume(Activity activity) {
		this.activity = activity;
	}

	public abstract void unload();

	/**
	 * The newest last known location, or null when the app holds no location permission.
	 */
	protected Location getLocation() {
		// Either permission is enough. Without both, there is no location.
		if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location latest = null;
		// Only enabled providers are listed. The fix with the latest time wins.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (latest == null || location.getTime() > latest.getTime())) {
				latest = location;
			}
		}
		return latest;
	}

	/**
	 * The listener must be set before load answers. Placement sets it just before calling load.
	 */
	protected void notifyListenerThatAdWasLoaded() {
		listener.onAdLoaded(this);
	}

	protected void notifyListenerThatAdFailedToLoad(String reason) {
		listener.onAdFailedToLoad(this, reason);
	}

	protected void notifyListenerThatAdWasClicked() {
		listener.onAdClicked(this);
	}

	protected void notifyListenerThatAdIsShown() {
		listener.onAdShown(this);
	}

	protected void notifyListenerThatUserEarnedIncentive() {
		listener.onUserEarnedIncentive(this);
	}
}

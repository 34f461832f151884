/*
 * enable and onResume both call startListening, which registers only while enabled and with an
 * activity resumed. disable and onPause unregister under the same guard, so listening covers
 * exactly that overlap. AATKit forwards its activity events and its enable and disable calls here.
 */
package com.taltator.addapptr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * While enabled and resumed, listens to the accelerometer; a shake opens a dialog with what
 * AATKit.getDebugInfo() tells.
 */
class DebugScreen implements SensorEventListener {
	/**
	 * The magnitude includes gravity: a phone at rest reads about 9.8 m/s² against a threshold of
	 * about 24.5.
	 */
	private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;

	private boolean enabled;
	private Activity activity;
	private AlertDialog dialog;

	void enable() {
		enabled = true;
		startListening();
	}

	/**
	 * stopListening runs before enabled is cleared because its guard needs enabled to still be
	 * true.
	 */
	void disable() {
		stopListening();
		enabled = false;
	}

	void onResume(Activity activity) {
		this.activity = activity;
		startListening();
	}

	/**
	 * activity is cleared only after unregistering, since stopListening needs it to reach the
	 * sensor service.
	 */
	void onPause() {
		stopListening();
		activity = null;
	}

	private void startListening() {
		if (enabled && activity != null) {
			SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
		}
	}

	private void stopListening() {
		if (enabled && activity != null)
			((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// At most one dialog is open; shakes while it shows open no more.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && (dialog == null || !dialog.isShowing())) {
			// The message is built at shake time, so it shows the current state.
			dialog = new AlertDialog.Builder(activity)
					.setTitle("AATKit")
					.setMessage(AATKit.getDebugInfo())
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

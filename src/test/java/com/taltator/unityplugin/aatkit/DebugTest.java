/*
 * Checks that, with debug and debug shake on, a shake opens a dialog describing the placement's
 * state, and that turning shake off stops it. An accelerometer is added to Robolectric's
 * SensorManager before init so the bridge can find one. Events are delivered by hand through
 * sendSensorEventToListeners.
 */
package com.taltator.unityplugin.aatkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

public class DebugTest extends BridgeTest {

	@Test
	public void shakeOpensTheDebugScreenUntilDisabled() {
		SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
		// An x reading of 30 on top of gravity on z is taken as a shake; the resting {0, 0, 9.81}
		// reading below is not.
		SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 0, 9.81f}).build();
		init();
		bridge.aatkitSetDebugEnabled();
		bridge.aatkitSetInitialRules(RULES);
		bridge.aatkitCreatePlacement("banner", 0);
		bridge.aatkitSetPlacementSubId("banner", 42);
		bridge.aatkitReloadPlacement("banner");
		idle();
		bridge.aatkitSetDebugShakeEnabled(true);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.81f}).build());
		assertEquals("no shake, no dialog", 0, ShadowDialog.getShownDialogs().size());
		shadowOf(sensorManager).sendSensorEventToListeners(shake);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String text = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// The impressions count one MdotM banner, from the single reload that 'm1' in RULES fills.
		assertTrue(text, text.contains("banner (Banner320x53)\nSub ID: 42\nLoaded: MDOTM\nAdspaces: 1\nImpressions: {MDOTM=1}"));
		dialog.dismiss();
		bridge.aatkitSetDebugShakeEnabled(false);
		shadowOf(sensorManager).sendSensorEventToListeners(shake);
		// The count stays at one because the first, dismissed dialog still counts and the shake
		// after disabling adds none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertTrue("the bridge's own log is on", ShadowLog.getLogsForTag("AATKitUnity").stream().anyMatch(log -> log.msg.equals("setDebugShakeEnabled = true")));
	}
}

package com.taltator.unityplugin.aatkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does a Unity game's part, no more: builds the game's Activity and calls the bridge as the game
 * does. Every message that the bridge sends to Unity is printed by the UnityPlayer stand-in.
 * Run with: mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	private static final String RULES = "{\"placements\": {"
			+ "\"banner\": {\"refreshTime\": 30, \"ads\": [{\"network\": \"MDOTM\", \"adId\": \"example-app-key\"}]},"
			+ "\"video\": {\"ads\": [{\"network\": \"UNITY\", \"adId\": \"1234:video\"}]}}}";

	@Test
	public void playTheGame() {
		// The bridge reads the Activity from UnityPlayer, so it must be set before init.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Unlike BridgeTest, no rules server is started and output is not captured, so messages go
		// to the console.
		AATKitActivity bridge = AATKitActivity.instance();
		bridge.aatkitInit("AATKitManager");
		bridge.aatkitSetInitialRules(RULES);
		System.out.println("banner: " + bridge.aatkitCreatePlacement("banner", 0));
		System.out.println("video: " + bridge.aatkitCreatePlacement("video", 3));
		bridge.aatkitStartPlacementAutoReload("banner");
		bridge.aatkitStartPlacementAutoReload("video");
		// Delivers the loads that auto-reload started, so the video is ready to show.
		idle();
		System.out.println("show video: " + bridge.aatkitShowPlacement("video"));
		bridge.aatkitOnPause();
		idle();
		bridge.aatkitOnResume();
		idle();
		// There is no @After here, so the run has to end the SDK itself.
		bridge.aatkitOnDestroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

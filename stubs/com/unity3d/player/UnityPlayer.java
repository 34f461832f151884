// Stand-in for the Unity engine host: holds the current activity and prints the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Unity delivers the message to that object's method instead.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
	}
}

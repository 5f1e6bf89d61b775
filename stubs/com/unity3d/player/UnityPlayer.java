package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which can't be had here: the game's activity and the delivery of a
 * message to a game object, written to the log so a run or a test reads what the object received.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * Accepts any object name; Unity warns when none matches.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}

/*
 * Calls GooglePlusPlugin's static hooks in step with the activity lifecycle: after the superclass
 * on the way up (create, start, activity result) and before it on the way down (stop).
 */
package com.calrotec.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrotec.GooglePlusPlugin;
import com.unity3d.player.UnityPlayer;

/** Does what a Unity game's activity does for the plug-in: it is Unity's current activity and forwards its lifecycle. */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the plug-in's onCreate runs, so that call already finds this activity as
		// the current one.
		UnityPlayer.currentActivity = this;
		GooglePlusPlugin.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GooglePlusPlugin.onStart();
	}

	@Override
	protected void onStop() {
		GooglePlusPlugin.onStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GooglePlusPlugin.onActivityResult(requestCode, resultCode, data);
	}
}

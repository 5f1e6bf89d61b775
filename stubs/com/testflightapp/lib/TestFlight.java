package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the TestFlight SDK, which can't be had here. Where the SDK sends its session and
 * checkpoints to its server, this reports them to the log.
 */
public class TestFlight {

	private static final String TAG = "TestFlight";
	private static String sSession;

	public static void takeOff(Application application, String appToken) {
		sSession = application.getPackageName() + " with token " + appToken;
		Log.i(TAG, "took off: " + sSession);
	}

	public static void passCheckpoint(String checkpointName) {
		Log.i(TAG, "checkpoint " + checkpointName + " passed in " + sSession);
	}
}

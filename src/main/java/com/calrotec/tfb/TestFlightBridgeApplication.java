/*
 * Starts the TestFlight library when the application is created and exposes a static checkpoint
 * call to callers.
 */
package com.calrotec.tfb;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

public class TestFlightBridgeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// TestFlight app token
		TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");
	}

	public static void TestFlightCheckpoint(String name) {
		TestFlight.passCheckpoint(name);
	}
}

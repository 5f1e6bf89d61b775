/*
 * Checks the TestFlight bridge through the TestFlight log tag. Robolectric creates a fresh
 * application for each test and it takes off at once, so its take-off is the first entry and
 * checkpoints follow it.
 */
package com.calrotec.tfb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestFlightBridgeApplicationTest {

	private static String session() {
		// The session text mirrors what the stub's takeOff logs: the package name and the token
		// the application took off with.
		return RuntimeEnvironment.getApplication().getPackageName() + " with token YOUR_TESTFLIGHT_APP_TOKEN";
	}

	private static List<String> reports() {
		List<String> reports = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TestFlight"))
			reports.add(item.msg);
		return reports;
	}

	@Test
	public void takesOffAtAppStart() {
		assertEquals(List.of("took off: " + session()), reports());
	}

	@Test
	public void reportsCheckpointsInOrder() {
		TestFlightBridgeApplication.TestFlightCheckpoint("Level 1");
		TestFlightBridgeApplication.TestFlightCheckpoint("Level 2");
		// subList(1, 3) skips the take-off entry at index 0 and keeps the two checkpoints.
		assertEquals(List.of("checkpoint Level 1 passed in " + session(),
				"checkpoint Level 2 passed in " + session()), reports().subList(1, 3));
	}
}

/*
 * Drives the plug-in under Robolectric. prepareDevice builds the device and the in-memory Google+
 * data, and the activity is brought up through resume. Each plug-in call that starts the chooser
 * or share screen is answered with answer. The main looper is idled wherever the stub client posts
 * its reply, and the Unity and TestFlight log entries are printed at the end.
 */
package com.calrotec.example;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calrotec.GooglePlusPlugin;
import com.calrotec.tfb.TestFlightBridgeApplication;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Plays Unity's part in one game session under Robolectric: start it with
 * mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	public static final String ACCOUNT = "player@example.com";

	/** A device with Play services and one Google account, whose Google+ profile has two people. */
	public static void prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// An installed package with this name is all GooglePlayServicesUtil checks to decide that
		// Play services are available.
		shadowOf(app.getPackageManager()).installPackage(playServices);
		// With one account on the device, the chooser stub always grants this one.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		// PROFILES is static and outlives each test, so it is cleared before it is filled;
		// VISIBLE_PEOPLE is only overwritten for this account.
		PlusClient.PROFILES.clear();
		PlusClient.PROFILES.put(ACCOUNT, new Person("101", "Player One", null));
		PlusClient.VISIBLE_PEOPLE.put(ACCOUNT, List.of(
				new Person("102", "Ada", "https://example.com/ada.png"), new Person("103", "Bob", null)));
	}

	/** Answers the activity that the plug-in started last with the given result code. */
	public static void answer(ActivityController<GameActivity> game, int resultCode) {
		ShadowActivity activity = shadowOf(game.get());
		// getNextStartedActivityForResult consumes the recorded start, so each call answers a
		// different one; if nothing was started it returns null and reading .intent throws.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, resultCode, null);
		// Runs whatever was posted to the main looper, where the stub client delivers its answers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsOneSession() {
		prepareDevice();
		// setup() runs create, start, postCreate, resume and visible, so the plug-in's onCreate
		// and onStart hooks have already run.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		GooglePlusPlugin plugin = GooglePlusPlugin.instance();
		plugin.signIn();
		answer(game, Activity.RESULT_OK);
		TestFlightBridgeApplication.TestFlightCheckpoint("Signed in");
		plugin.loadVisiblePeople();
		// The people arrive on the main looper, so they are delivered here, before the share
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
		plugin.shareGame("Come and play!", "https://example.com/game");
		answer(game, Activity.RESULT_OK);
		TestFlightBridgeApplication.TestFlightCheckpoint("Shared");
		plugin.signOut();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the Unity and TestFlight tags are printed: what the game object received and the
		// checkpoints passed.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("Unity") || item.tag.equals("TestFlight"))
				System.out.println(item.tag + ": " + item.msg);
		}
	}
}

/*
 * Tests GooglePlusPlugin through GameActivity's hooks against the stubbed Play services. Each test
 * resets the singleton, prepares the device and starts the activity without idling, so the first
 * connect is still queued. Messages to Unity are read from the Unity log tag and cleared on each
 * read. Where a test idles the main looper decides what state signIn or signOut meets.
 */
package com.calrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrotec.example.GameActivity;
import com.calrotec.example.UnityExample;
import com.google.android.gms.plus.PlusClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusPluginTest {

	private static final String SIGNED_IN =
			"GooglePlusManager.loginSucceeded({\"email\":\"player@example.com\",\"id\":\"101\"})";

	private ActivityController<GameActivity> game;
	private GooglePlusPlugin plugin;

	@Before
	public void startGame() throws Exception {
		// The singleton outlives each test's app, so each test starts a new one.
		Field instance = GooglePlusPluginBase.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// The first null is the receiver, which a static field does not need.
		instance.set(null, null);
		UnityExample.prepareDevice();
		// Started but not idled: the background connect from onStart is still pending.
		game = Robolectric.buildActivity(GameActivity.class).create().start();
		plugin = GooglePlusPlugin.instance();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached GooglePlusManager since the last call, in order. */
	private static List<String> received() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		// Clearing the log makes the next call return only newer messages, so each assertion sees
		// one step.
		ShadowLog.clear();
		return messages;
	}

	private IntentForResult started() {
		// peek leaves the start recorded, so UnityExample.answer can still consume it afterwards.
		return shadowOf(game.get()).peekNextStartedActivityForResult();
	}

	private void signInThroughChooser() {
		plugin.signIn();
		idle();
		UnityExample.answer(game, Activity.RESULT_OK);
	}

	@Test
	public void signInResolvesStoredFailureThroughGameActivityHooks() {
		// The queued connect fails for want of a granted account, and nothing reaches Unity from
		// that failure.
		idle();
		assertEquals(List.of(), received());
		plugin.signIn();
		// The chooser starts at once, with no idle, because the failure was already stored.
		assertEquals(9000, started().requestCode);
		UnityExample.answer(game, Activity.RESULT_OK);
		assertEquals(List.of(SIGNED_IN), received());
		assertTrue(plugin.isSignedIn());

		// A second signIn while connected reports the same account again.
		plugin.signIn();
		assertEquals(List.of(SIGNED_IN), received());
	}

	@Test
	public void signInFailsWithoutPlayServices() {
		// With the Play services package gone, the availability check fails before any chooser is
		// started.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.deletePackage("com.google.android.gms");
		plugin.signIn();
		assertEquals(List.of("GooglePlusManager.loginFailed(Google+ is unavailable on this device.)"),
				received());
		assertNull(started());
	}

	@Test
	public void cancelledChooserFailsSignIn() {
		plugin.signIn();
		idle();
		UnityExample.answer(game, Activity.RESULT_CANCELED);
		assertEquals(List.of("GooglePlusManager.loginFailed()"), received());
		// The progress dialog is closed on a cancel as well as on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(plugin.isSignedIn());
	}

	@Test
	public void signInDuringPendingConnectClosesDialogAndSignOutStartsNoChooser() {
		// signIn before the queued connect has run shows a progress dialog instead of starting the
		// chooser.
		plugin.signIn();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Idling lets the connect fail, and the chooser is started from that failure.
		idle();
		assertEquals(9000, started().requestCode);
		UnityExample.answer(game, Activity.RESULT_OK);
		assertEquals(List.of(SIGNED_IN), received());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		plugin.signOut();
		idle();
		assertEquals(List.of("GooglePlusManager.signedOut()"), received());
		assertFalse(plugin.isSignedIn());
		assertNull(started());
	}

	@Test
	public void accountWithoutProfileIsSignedOut() {
		// With no profile, getCurrentPerson gives null, so the plug-in reports signedOut and then
		// loginFailed, in that order.
		PlusClient.PROFILES.clear();
		signInThroughChooser();
		assertEquals(List.of("GooglePlusManager.signedOut()",
				"GooglePlusManager.loginFailed(Error querying user data.)"), received());
	}

	@Test
	public void revokeAccessSignsOutAndReconnects() {
		signInThroughChooser();
		plugin.revokeAccess();
		// Idling delivers the revoke answer and runs the reconnect that follows it.
		idle();
		assertFalse(plugin.isSignedIn());
		// The reconnect failed and stored its failure, so signIn starts the chooser at once.
		plugin.signIn();
		assertEquals(9000, started().requestCode);
	}

	@Test
	public void loadVisiblePeopleSendsNameIdAndImage() {
		signInThroughChooser();
		// Discards the sign-in message so only the load result is compared.
		received();
		plugin.loadVisiblePeople();
		idle();
		// Ada's URL has its slashes escaped as \/, and Bob, with no photo, gets an empty image
		// string.
		assertEquals(List.of("GooglePlusManager.loadFriendsSucceeded(["
				+ "{\"name\":\"Ada\",\"id\":\"102\",\"image\":\"https:\\/\\/example.com\\/ada.png\"},"
				+ "{\"name\":\"Bob\",\"id\":\"103\",\"image\":\"\"}])"), received());
	}

	@Test
	public void loadVisiblePeopleFailsWhenAccountLeftDevice() {
		signInThroughChooser();
		received();
		// With the account gone, grantedAccount returns null and the stub's load fails with
		// SIGN_IN_REQUIRED, which the plug-in reports as not signed in.
		AccountManager.get(RuntimeEnvironment.getApplication())
				.removeAccountExplicitly(new Account(UnityExample.ACCOUNT, "com.google"));
		plugin.loadVisiblePeople();
		idle();
		assertEquals(List.of("GooglePlusManager.loadFriendsFailed(Not signed in.)"), received());
	}

	@Test
	public void shareGameStartsShareForResultAndLogsFailure() {
		// Shares without signing in; only the queued connect is run first.
		idle();
		plugin.shareGame("Come and play!", "https://example.com/game");
		IntentForResult share = started();
		assertEquals(2341, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		assertEquals("Come and play!", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		UnityExample.answer(game, Activity.RESULT_CANCELED);
		assertEquals("Failed to create interactive post",
				ShadowLog.getLogsForTag("GooglePlusPlugin").get(0).msg);
	}

	@Test
	public void onStopDisconnects() {
		signInThroughChooser();
		// game.stop() runs GameActivity.onStop, whose hook disconnects the client.
		game.stop();
		assertFalse(plugin.isSignedIn());
	}

	@Test
	public void idForResourceFindsOnlyKnownResources() {
		// A name that carries its package and type needs no type argument; an unknown name gives
		// 0.
		assertTrue(GooglePlusPlugin.idForResource("android:drawable/ic_menu_share", null) != 0);
		assertEquals(0, GooglePlusPlugin.idForResource("no_such_picture", "drawable"));
	}
}

/*
 * The first account is granted as the chooser starts, before any result, so it stays granted even
 * if the player cancels, unlike Play services.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' ConnectionResult, which can't be had here: an error code
 * and, for a sign-in failure, the account chooser that resolves it.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	/**
	 * Starts the account chooser for result and grants the device's first Google account, as the
	 * player's pick; the result code sent back to the activity says whether the player went through.
	 */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		if (mResolution == null)
			throw new IntentSender.SendIntentException("no resolution for " + this);
		activity.startActivityForResult(mResolution, requestCode);
		Account[] accounts = AccountManager.get(activity)
				.getAccountsByType(GooglePlayServicesUtil.GOOGLE_ACCOUNT_TYPE);
		if (accounts.length > 0)
			GooglePlayServicesUtil.grantAccount(activity, accounts[0].name);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + mErrorCode + ", resolution=" + mResolution + "}";
	}
}

/*
 * Availability only checks that the package is installed, where Play services also checks its
 * version; the granted account is a shared-preferences entry.
 */
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services on the device, which can't be had here: whether they are
 * installed, and the Google account that the app was granted (none at first).
 */
public final class GooglePlayServicesUtil {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	private static final String PACKAGE = "com.google.android.gms";
	private static final String GRANTED_ACCOUNT = "granted_account";

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PACKAGE, 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/** The granted account while it is still one of the device's Google accounts, else null. */
	public static String grantedAccount(Context context) {
		String name = context.getSharedPreferences(PACKAGE, 0).getString(GRANTED_ACCOUNT, null);
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(name))
				return name;
		}
		return null;
	}

	/** Grants the named account to the app; null forgets the grant. */
	public static void grantAccount(Context context, String name) {
		context.getSharedPreferences(PACKAGE, 0).edit().putString(GRANTED_ACCOUNT, name).apply();
	}
}

/*
 * connect never reaches a server: it succeeds exactly when the granted account is still on the
 * device, and otherwise fails with SIGN_IN_REQUIRED and an account chooser as the resolution.
 */
package com.google.android.gms.plus;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google+ client of Google Play services, which can't be had here. It signs in
 * with the account that the app was granted and answers later on the main thread, as the real
 * client does. Profiles and the people in each account's circles are the server's data, kept in
 * memory and filled by the host.
 */
public class PlusClient {

	/** The Google+ profile of each account name. */
	public static final Map<String, Person> PROFILES = new HashMap<>();
	/** The people that each account's circles show. */
	public static final Map<String, List<Person>> VISIBLE_PEOPLE = new HashMap<>();

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener listener) {
			mContext = context;
			mCallbacks = callbacks;
			mListener = listener;
		}

		/** Scopes and activity types are the server's concern; the stand-in grants them all. */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public Builder setVisibleActivities(String... activityTypes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Context mContext;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccountName;

	private PlusClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mListener = builder.mListener;
	}

	public void connect() {
		mHandler.post(() -> {
			String account = GooglePlayServicesUtil.grantedAccount(mContext);
			if (account == null) {
				mListener.onConnectionFailed(signInRequired());
			} else {
				mAccountName = account;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mAccountName = null;
	}

	public boolean isConnected() {
		return mAccountName != null;
	}

	public String getAccountName() {
		return mAccountName;
	}

	public void clearDefaultAccount() {
		GooglePlayServicesUtil.grantAccount(mContext, null);
	}

	/** The signed-in account's profile, or null when it has none. */
	public Person getCurrentPerson() {
		return PROFILES.get(mAccountName);
	}

	/** There is one page of people, so the page token is not read. */
	public void loadVisiblePeople(OnPeopleLoadedListener listener, String pageToken) {
		mHandler.post(() -> {
			// Loading goes by the granted account, not by this client's connection, so it answers
			// even after disconnect, where the real client must be connected.
			String account = GooglePlayServicesUtil.grantedAccount(mContext);
			if (account == null) {
				listener.onPeopleLoaded(signInRequired(), null, null);
			} else {
				List<Person> people = VISIBLE_PEOPLE.getOrDefault(account, new ArrayList<>());
				listener.onPeopleLoaded(new ConnectionResult(ConnectionResult.SUCCESS, null),
						new PersonBuffer(people), null);
			}
		});
	}

	public void revokeAccessAndDisconnect(OnAccessRevokedListener listener) {
		clearDefaultAccount();
		disconnect();
		mHandler.post(() -> listener.onAccessRevoked(
				new ConnectionResult(ConnectionResult.SUCCESS, null)));
	}

	private ConnectionResult signInRequired() {
		return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
				AccountManager.newChooseAccountIntent(null, null,
						new String[] {GooglePlayServicesUtil.GOOGLE_ACCOUNT_TYPE}, null, null, null, null));
	}
}

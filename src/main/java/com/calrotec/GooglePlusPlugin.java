/*
 * Connects a Unity game to Google+ through a PlusClient and reports every outcome back to Unity as
 * UnitySendMessage calls such as loginSucceeded, loginFailed, loadFriendsSucceeded or signedOut.
 * The static lifecycle hooks forward to the singleton from instance(), so _onCreate must run
 * before anything else, because it builds mPlusClient and the progress dialog. Connecting starts
 * in _onStart and ends in _onStop, and the result arrives in onConnected or onConnectionFailed. A
 * failed connection is kept in mConnectionResult until signIn or onConnectionFailed launches its
 * resolution, whose result returns through onActivityResult.
 */
package com.calrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePlusPlugin extends GooglePlusPluginBase implements
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, PlusClient.OnPeopleLoadedListener {
	
	private static final String TAG = "GooglePlusPlugin";
	
	/**
	 * Results only reach _onActivityResult if the host activity forwards its onActivityResult to
	 * the static hook below, and these codes tell the two kinds of result apart.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final int REQUEST_CODE_INTERACTIVE_POST = 2341;
	
	private ProgressDialog mConnectionProgressDialog;
	private PlusClient mPlusClient;
	/**
	 * Last failed connection. Null means no failure is pending, so signIn just shows the dialog
	 * and waits for the connection already under way.
	 */
	private ConnectionResult mConnectionResult;

	public static void onCreate(Bundle savedInstanceState) {
		instance()._onCreate(savedInstanceState);
	}

	public static void onStart() {
		instance()._onStart();
	}

	public static void onStop() {
		instance()._onStop();
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		instance()._onActivityResult(requestCode, resultCode, data);
	}
	
	public void _onCreate(Bundle savedInstanceState) {
		Activity activity = getActivity();
		
		// Both connection callbacks point to this object, so onConnected and onConnectionFailed
		// below receive the outcome of every connect().
		mPlusClient = new PlusClient.Builder(activity, this, this)
				.setScopes("https://www.googleapis.com/auth/plus.login",
						"https://www.googleapis.com/auth/plus.me")
				.setVisibleActivities("http://schemas.google.com/AddActivity",
						"http://schemas.google.com/BuyActivity").build();
		
		mConnectionProgressDialog = new ProgressDialog(activity);
		mConnectionProgressDialog.setMessage("Signing in...");
	}
	
	public void _onStart() {
	    // connect() is asynchronous. It returns at once, and the outcome arrives later in
	    // onConnected or onConnectionFailed.
	    mPlusClient.connect();
	  }

	  public void _onStop() {
	    mPlusClient.disconnect();
	  }
	  
	  public void _onActivityResult(int requestCode, int resultCode, Intent intent) {
		  switch (requestCode) {
		    case REQUEST_CODE_RESOLVE_ERR: {
		      // Clearing the stored failure keeps a later signIn from launching the same
		      // resolution again before this reconnect reports back.
		      if (resultCode == Activity.RESULT_OK) {
		        mConnectionResult = null;
		        mPlusClient.connect();
		      }
		      else {
		        // A cancelled or failed resolution is reported with an empty error message.
		        triggerLoginFailure("");
		      }
		      break;
		    }
		    case GooglePlusPlugin.REQUEST_CODE_INTERACTIVE_POST: {
		    	if(resultCode != Activity.RESULT_OK) {
		    		Log.e(TAG, "Failed to create interactive post");
		    	}
		    }
		  }
	  }
	  
	  // -------------------------------------------------------------------------------------
	  // ------------------------------------ ConnectionCallbacks ----------------------------
	  // -------------------------------------------------------------------------------------
	  @Override
	  public void onConnectionFailed(ConnectionResult result) {
		  // The dialog is showing only after signIn asked for a login. A failure from the
		  // automatic connect in _onStart is therefore stored silently for signIn to resolve
		  // later.
		  if (mConnectionProgressDialog.isShowing()) {
		    if (result.hasResolution()) {
		    	try {
		    		Activity activity = getActivity();
		    		result.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
		    	} catch (IntentSender.SendIntentException e) {
		    		// If the resolution intent cannot be sent, the code retries the connection
		    		// instead of reporting a failure.
		    		mPlusClient.connect();
		    	}
		    } else {
		    	triggerLoginFailure("There was an error signing in.");
		    }
		}

		// The failure is stored even when a resolution was just launched. _onActivityResult clears
		// it again on success.
		mConnectionResult = result;
	  }

	  @Override
	  public void onConnected(Bundle connectionHint) {
	    mConnectionProgressDialog.dismiss();
	    // This runs on every successful connection, including the automatic one from _onStart and
	    // the reconnects in signOut and revokeAccess, so Unity may get loginSucceeded without
	    // calling signIn.
	    triggerLoginSuccess();
	  }

	  @Override
	  public void onDisconnected() {
	    Log.d(TAG, "disconnected");
	  }
	  
	  @Override
	  public void onPeopleLoaded(ConnectionResult status,
	          PersonBuffer personBuffer, String nextPageToken) {
	      switch (status.getErrorCode()) {
	          case ConnectionResult.SUCCESS:
					boolean hadError = false;
					JSONArray json = new JSONArray();
					try {
						int count = personBuffer.getCount();
						for (int i = 0; i < count; i++) {
							Person person = personBuffer.get(i);
							Person.Image image = person.getImage();
							// A person without an image gets an empty string, so each entry has
							// the same three keys, e.g. {"name":"Ann","id":"7","image":""}.
							String imageUrl = image.hasUrl() ? image.getUrl() : "";
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("name", person.getDisplayName());
							jsonObj.put("id", person.getId());
							jsonObj.put("image", imageUrl);
							json.put(jsonObj);
						}
					} catch (Exception e) {
						Log.d(TAG, "Error loading Google+ people. " + e.toString());
						hadError = true;
					} finally {
						// The buffer is closed whether or not the conversion threw. The JSON
						// already holds plain strings, so nothing reads the buffer after it is
						// closed.
						personBuffer.close();
					}
					// Any exception fails the whole list; a partially built array is never sent.
					if (hadError) {
						UnitySendMessage("loadFriendsFailed", "Error loading friends list.");
					} else {
						UnitySendMessage("loadFriendsSucceeded", json.toString());
					}
	              break;
	          case ConnectionResult.SIGN_IN_REQUIRED:
	              UnitySendMessage("loadFriendsFailed", "Not signed in.");
	              // Restarting the connection sends its failure through onConnectionFailed, where
	              // it is stored for the next signIn.
	              mPlusClient.disconnect();
                  mPlusClient.connect();
	              break;
	          default:
	              // Unknown status code.
	        	  Log.e(TAG, "Error when listing people: " + status);
	              UnitySendMessage("loadFriendsFailed", "Error loading people in your circles.");
	      }
	  }

	  // -------------------------------------------------------------------------------------
	  // ----------------------------------- Public Methods ----------------------------------
	  // -------------------------------------------------------------------------------------
	  public void signIn() {
		  int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		  // Play Services availability is checked before the client is touched, and a missing
		  // service ends the attempt with loginFailed.
		  if (available != ConnectionResult.SUCCESS) {
			  triggerLoginFailure("Google+ is unavailable on this device.");
			  return;
		  }
		  
		  if(isSignedIn()) {
		    triggerLoginSuccess();
		  } else if(!mPlusClient.isConnected()) {
			if (mConnectionResult == null) {
				// A connect is normally already pending from _onStart. Once the dialog is showing,
				// either onConnected dismisses it or onConnectionFailed launches the resolution.
				mConnectionProgressDialog.show();
			} else {
				try {
					Activity activity = getActivity();
					// A failure stored earlier is resolved at once instead of waiting for another
					// connection attempt.
					mConnectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mConnectionResult = null;
					mPlusClient.connect();
				}
			}
		  }
	  }
	  
	  public void signOut() {
		  if(mPlusClient.isConnected()) {
			  // The default account is cleared before reconnecting, so the next connection has to
			  // pick an account again. When not connected, nothing happens and no signedOut
			  // message is sent.
			  mPlusClient.clearDefaultAccount();
			  mPlusClient.disconnect();
			  mPlusClient.connect();
			  UnitySendMessage("signedOut", "");
		  }
	  }
	  
	  public boolean isSignedIn() {
		  // A connection alone is not enough; an account name is also required.
		  return mPlusClient.isConnected() && mPlusClient.getAccountName() != null;
	  }
	  
	  public void loadVisiblePeople() {
		  if (mPlusClient.isConnected()) {
			  // The results arrive in onPeopleLoaded. When not connected, Unity gets no reply at
			  // all.
			  mPlusClient.loadVisiblePeople(this, null);
		  }
	  }
	  
	  public void revokeAccess() {
		  if(isSignedIn()) {
			mPlusClient.clearDefaultAccount();
		    // The listener reconnects after the revoke whatever its status, and Unity is not
		    // notified.
		    mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {
		        @Override
		        public void onAccessRevoked(ConnectionResult status) {
		            Log.d(TAG, "onAccessRevoked");
		            mPlusClient.connect();
		        }
		    });
		  }
	  }
	  
	  public void shareGame(String text, String link) {
		  Activity activity = getActivity();
		  Intent shareIntent = new PlusShare.Builder(activity)
		     .setText(text)
		     .setType("image/png")
		     .setContentUrl(Uri.parse(link))
		     .getIntent();
		  // The share result comes back as REQUEST_CODE_INTERACTIVE_POST, and a result other than
		  // OK is only logged.
		  activity.startActivityForResult(shareIntent, REQUEST_CODE_INTERACTIVE_POST);
	  }
	  
	  // -------------------------------------------------------------------------------------
	  // ---------------------------------- Private Methods ----------------------------------
	  // -------------------------------------------------------------------------------------
	  private void triggerLoginFailure(String error) {
		  // The dialog is dismissed first so that a failed sign-in never leaves it on screen.
		  mConnectionProgressDialog.dismiss();
		  UnitySendMessage("loginFailed", error);
	  }
	  
	  private void triggerLoginSuccess() {
		  Person currentUser = mPlusClient.getCurrentPerson();
		  // Without a current person, the code signs out (which sends signedOut when connected)
		  // and then reports loginFailed.
		  if(currentUser == null) {
			  signOut();
			  triggerLoginFailure("Error querying user data.");
		  } else {
			  String email = mPlusClient.getAccountName();
			  String id = currentUser.getId();
			  // For account name N and id 42 this yields {"email":"N","id":"42"}.
			  String json = "{\"email\":\"" + email + "\",\"id\":\"" + id + "\"}";
			  UnitySendMessage("loginSucceeded", json);
		  }
	  }
}

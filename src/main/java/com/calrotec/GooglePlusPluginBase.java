/*
 * Finds Unity's UnityPlayer by reflection and gives the plugin its shared plumbing: a lazily
 * created singleton, the current Activity, messages to the GooglePlusManager object, UI-thread
 * execution and resource-ID lookup. The constructor resolves the class, its currentActivity field
 * and the UnitySendMessage method once. When any of these is missing, the failure is only logged,
 * getActivity falls back to the public _activity field, and UnitySendMessage shows a Toast instead
 * of calling Unity.
 */
package com.calrotec;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GooglePlusPluginBase {
	
	protected static final String MANAGER_NAME = "GooglePlusManager";
	protected static final String TAG = "GooglePlusPlugin";
	
	private static GooglePlusPlugin _instance;
	private static Class<?> _unityPlayerClass;
	private static Field _unityPlayerActivityField;
	private static Context _applicationContext;

	private Method _unitySendMessageMethod;
	
	public static Activity _activity;
	
	public static GooglePlusPlugin instance() {
		if (_instance == null)
			_instance = new GooglePlusPlugin();
		return _instance;
	}
	
	public GooglePlusPluginBase() {
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass
					.getField("currentActivity");
			_unitySendMessageMethod = _unityPlayerClass
					.getMethod("UnitySendMessage", String.class, String.class,
							String.class);
			
			// If no activity exists yet, getActivity returns null and the resulting exception
			// lands in the last catch. _applicationContext then stays null, and idForResource
			// falls back to getActivity.
			_applicationContext = getActivity().getApplicationContext();
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
	}
	
	protected static Activity getActivity() {
		Activity activity;

		if (_unityPlayerActivityField != null) {
			try {
				activity = (Activity) _unityPlayerActivityField
						.get(_unityPlayerClass);

				if (activity == null)
					Log.e(TAG,
							"Something has gone terribly wrong. The Unity Activity does not exist. This could be due to a low memory situation");

				// A null activity is returned as is. The _activity fallback is used only when the
				// field is missing or reading it throws.
				return activity;
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}

		return _activity;
	}

	protected void UnitySendMessage(String method, String message) {
		if (message == null)
			message = "";

		if (_unitySendMessageMethod != null) {
			try {
				// The target is null because the method is static. Unity receives the object name,
				// the method name and the message.
				_unitySendMessageMethod.invoke(null, MANAGER_NAME, method,
						message);
			} catch (IllegalArgumentException e) {
				Log.i(TAG, "could not find UnitySendMessage method: "
						+ e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i(TAG, "could not find UnitySendMessage method: "
						+ e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i(TAG, "could not find UnitySendMessage method: "
						+ e.getMessage());
			}
		} else {
			// Without Unity, each message is shown on screen and logged so the callbacks can still
			// be observed.
			Toast toast = Toast.makeText(
					getActivity(),
					"UnitySendMessage:\n" + method + "\n" + message,
					Toast.LENGTH_LONG);
			toast.show();
			Log.i(TAG, "UnitySendMessage: " + MANAGER_NAME + ", " + method + ", "
					+ message);
		}
	}
	
	/**
	 * Runs the given Runnable on the UI thread. Catches any exception that might occur during
	 * execution and prevents the caller from having to try/catch the code themselves.
	 * 
	 * @param runnableCode
	 */
	protected void runSafelyOnUiThread(final Runnable runnableCode) {
		// With no prefix, exceptions are only logged and never reported to Unity.
		runSafelyOnUiThread(runnableCode, null);
	}

	protected void runSafelyOnUiThread(final Runnable runnable,
			final String methodPrefix) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					runnable.run();
				} catch (Exception e) {
					if (methodPrefix != null)
						UnitySendMessage(methodPrefix, e.getMessage());

					Log.e(TAG, "Exception running command on UI thread: "
							+ e.getMessage());
				}
			}
		});
	}
	
	public static int idForResource(String resourceName, String idType) {
		// Zero is returned when there is no context or the lookup throws. getIdentifier itself
		// also returns 0 for an unknown name.
		int retVal = 0;
		Context ctx = null;

		if (_applicationContext != null) {
			ctx = _applicationContext;
		} else {
			ctx = getActivity();
		}

		if (ctx == null) {
			Log.e(TAG,
					"applicationContext and UnityPlayer.currentActivity are null. Cannot find resource ID dynamically.");
		} else {
			try {
				retVal = ctx.getResources().getIdentifier(resourceName, idType,
						ctx.getPackageName());
			} catch (Exception e) {
				Log.e(TAG, "Exception trying to getIdentifier: " + e);
			}
		}

		return retVal;
	}
}

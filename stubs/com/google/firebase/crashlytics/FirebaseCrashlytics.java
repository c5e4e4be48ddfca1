// Stand-in for Firebase Crashlytics, which needs the vendor's project and servers: it only logs
// what the app hands it.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setUserId(String id) {
		Log.i(TAG, "setUserId: " + id);
	}

	public void setCustomKey(String key, String value) {
		Log.i(TAG, "setCustomKey: " + key + " = " + value);
	}
}

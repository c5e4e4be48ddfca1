// Stand-in for Firebase Cloud Messaging, which needs the vendor's project and servers: it only logs
// what the app hands it.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

	private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return INSTANCE;
	}

	public void setAutoInitEnabled(boolean enabled) {
		Log.i("FirebaseMessaging", "setAutoInitEnabled: " + enabled);
	}
}

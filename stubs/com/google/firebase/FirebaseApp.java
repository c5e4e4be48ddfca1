// Stand-in for Firebase's FirebaseApp, which needs the vendor's project and servers: it only logs
// what the app hands it.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

	public static FirebaseApp initializeApp(Context context) {
		Log.i("FirebaseApp", "initializeApp: " + context.getPackageName());
		return new FirebaseApp();
	}
}

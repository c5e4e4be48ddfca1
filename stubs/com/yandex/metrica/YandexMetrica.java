// Stand-in for Yandex Metrica, which needs the vendor's servers: it only logs what the app hands it.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class YandexMetrica {

	private static final String TAG = "YandexMetrica";

	public static void activate(Context context, YandexMetricaConfig config) {
		Log.i(TAG, "activate: " + config.apiKey);
	}

	public static void enableActivityAutoTracking(Application application) {
		Log.i(TAG, "enableActivityAutoTracking: " + application.getPackageName());
	}
}

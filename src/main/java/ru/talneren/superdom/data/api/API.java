/*
 * Builds server URLs from the host stored in MyApplication, so getBaseUrl and getAdvertsPolicyUrl
 * follow setAPI at call time, while the constant URLs copy fixed values from Env.
 */
package ru.talneren.superdom.data.api;

import ru.talneren.superdom.core.MyApplication;

public final class API {
	public static final String POLICY_URL = Env.API_AGREEMENT_URL;
	public static final String ADVERTS_URL = Env.API_ADVERTS_URL;
	public static final String UPLOAD_URL = Env.API_UPLOAD_URL;
	public static final String SOCKET_URL = Env.API_SOCKET_URL;
	public static final String TALNEREN_APPS_URL = "https://play.google.com/store/apps/developer?id=APPVENDOR";

	public static String getBaseUrl() {
		// The trailing slash is kept because Retrofit's baseUrl requires it.
		return "https://" + MyApplication.getInstance().getAPI() + "/";
	}

	public static String getAdvertsPolicyUrl() {
		return "https://" + MyApplication.getInstance().getAPI() + "/" + ADVERTS_URL;
	}
}

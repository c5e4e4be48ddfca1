/*
 * Checks the application as Robolectric starts it: what startup sets up, how setAPI rebuilds the
 * graph, the headers the shared client adds, saved flags, the customer id, the debug string,
 * logout and crash-report user details. State is read through the LocalPrefs file the app writes,
 * through the log lines the app's library calls leave in ShadowLog, and through reflection.
 * AppTest resets Picasso after each test.
 */
package ru.talneren.superdom.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.talneren.superdom.AppTest;
import ru.talneren.superdom.R;
import ru.talneren.superdom.core.http.CustomHurlStack;
import ru.talneren.superdom.data.api.API;
import ru.talneren.superdom.data.api.Env;
import ru.talneren.superdom.di.component.AppComponent;

public class MyApplicationTest extends AppTest {

	/**
	 * The same file User reads, so writing here changes what the app's getters and the header
	 * interceptor see without calling setters.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);
	private final List<String> events = new ArrayList<>();

	/**
	 * Collects string events from the default EventBus while this object is registered; only the
	 * logout test registers it.
	 */
	@Subscribe
	public void onEvent(String event) {
		events.add(event);
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	/**
	 * Looks only at the owner's own class, so the name must be declared there and not in a
	 * superclass.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void startsWholeFromTheManifest() throws Exception {
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertNotNull(app.getUser());
		assertEquals(app.getString(R.string.app_key), app.getAppKey());
		assertTrue(Picasso.with(app).isLoggingEnabled());
		RequestQueue queue = app.getQueue();
		// Reaches through the queue's network to its stack to show the queue was built on
		// CustomHurlStack.
		assertTrue(field(field(queue, "mNetwork"), "mBaseHttpStack") instanceof CustomHurlStack);
		assertTrue(Fresco.hasBeenInitialized());
		assertNotNull(MyApplication.getAppComponent().retrofit());
		// Each list must equal all the lines logged under its tag, so an extra startup call fails
		// the test as surely as a missing one.
		assertEquals(Collections.singletonList("initializeApp: ru.talneren.superdom"), logs("FirebaseApp"));
		assertEquals(Collections.singletonList("setAutoInitEnabled: true"), logs("FirebaseMessaging"));
		assertEquals(Arrays.asList("activate: YOUR_APPMETRICA_API_KEY", "enableActivityAutoTracking: ru.talneren.superdom"), logs("YandexMetrica"));
	}

	@Test
	public void setApiRebuildsTheGraphOnTheNewHost() {
		assertEquals(Env.API_URL, app.getAPI());
		assertEquals("https://" + Env.API_URL + "/", MyApplication.getAppComponent().retrofit().baseUrl().toString());
		AppComponent before = MyApplication.getAppComponent();

		// A new component is expected, whose Retrofit base URL and every URL that API derives use
		// the new host with https and a trailing slash.
		app.setAPI("api.local.test:8443");

		assertNotSame(before, MyApplication.getAppComponent());
		assertEquals("https://api.local.test:8443/", API.getBaseUrl());
		assertEquals(API.getBaseUrl(), MyApplication.getAppComponent().retrofit().baseUrl().toString());
		assertEquals("https://api.local.test:8443/adverts/rules/placement?appName=", API.getAdvertsPolicyUrl());
	}

	@Test
	public void requestsCarryTheCurrentUsersHeaders() throws Exception {
		MockWebServer server = apiServer();
		server.enqueue(new MockResponse());
		server.enqueue(new MockResponse());
		OkHttpClient client = MyApplication.getAppComponent().okHttpClient();
		Request request = new Request.Builder().url(API.getBaseUrl()).build();

		// With no user values set, the headers are empty rather than null, and the request goes out.
		client.newCall(request).execute().close();
		RecordedRequest anonymous = server.takeRequest();
		// Unset preferences give an empty header value rather than no header, matching User's
		// empty-string defaults.
		assertEquals("", anonymous.getHeader("Authorization"));
		assertEquals("", anonymous.getHeader("placeId"));
		assertEquals("", anonymous.getHeader("buildingId"));
		assertEquals("light", anonymous.getHeader("AppTheme"));

		prefs.edit().putString("token", "Bearer abc").putString("currentPlace", "5").putString("currentBuilding", "9").apply();
		app.setIsNightModeEnabled(true);
		client.newCall(request).execute().close();
		RecordedRequest signedIn = server.takeRequest();
		server.shutdown();
		assertEquals(TimeZone.getDefault().getID(), signedIn.getHeader("TimeZone"));
		assertEquals("comfort_city", signedIn.getHeader("AppName"));
		assertEquals("2.82.0", signedIn.getHeader("AppVersion"));
		assertEquals("dark", signedIn.getHeader("AppTheme"));
		assertEquals("5", signedIn.getHeader("placeId"));
		assertEquals("9", signedIn.getHeader("buildingId"));
		assertEquals(app.getCustomerExtId(), signedIn.getHeader("customerExtId"));
		assertEquals("Bearer abc", signedIn.getHeader("Authorization"));
	}

	@Test
	public void customerIdIsMadeOnceAndKept() {
		String id = app.getCustomerExtId();

		// Expects 32 letters or digits and the same value on the second call. The preference shows
		// the id is stored under customerExtId, not kept only in memory.
		assertTrue(id, id.matches("[a-zA-Z0-9]{32}"));
		assertEquals(id, app.getCustomerExtId());
		// What the next start reads.
		assertEquals(id, prefs.getString("customerExtId", null));
	}

	@Test
	public void flagsAreSavedUnderTheirKeys() {
		assertFalse(app.wasSelectPlaceAlertShowed() || app.wasProfileOnboardingShowed() || app.wasRebrendingViewShowed() || app.isNightModeEnabled());

		app.setSelectPlaceAlertShowed(true);
		app.setProfileOnboardingShowed(true);
		app.setRebrendingViewShowed(true);
		app.setIsNightModeEnabled(true);
		app.setIsRateDialogAllowed(true);
		// Stored as an int under start_date; 1700000000 fits, being below 2147483647.
		app.setStartDate(1700000000);

		assertTrue(prefs.getBoolean("wasSelectPlaceAlertShowed", false));
		assertTrue(prefs.getBoolean("wasProfileOnboardingShowed", false));
		assertTrue(prefs.getBoolean("wasRebrendingViewShowed", false));
		assertTrue(prefs.getBoolean("NIGHT_MODE", false));
		assertTrue(prefs.getBoolean("rate_dialog_allowed", false));
		assertEquals(1700000000, prefs.getInt("start_date", 0));
		assertTrue(app.wasSelectPlaceAlertShowed() && app.wasProfileOnboardingShowed() && app.wasRebrendingViewShowed() && app.isNightModeEnabled());
	}

	@Test
	public void debugInfoDescribesDeviceAppAndUser() {
		prefs.edit().putString("phone", "+79990001122").apply();
		Point size = new Point();
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

		// The expected string is built from the Build fields, the default display's size and the
		// phone preference, joined by " | ".
		assertEquals("Device Model: " + Build.MODEL + " | API Level: 35 | Android Version: " + Build.VERSION.RELEASE
			+ " | App Version: 2.82.0 | Screen Size: " + size.x + " x " + size.y + " | User Phone: +79990001122", app.getDebugInfo());
	}

	@Test
	public void logOutTellsTheMainScreenAndClearsTheUser() {
		prefs.edit().putString("token", "Bearer abc").putString("phone", "+79990001122").apply();
		// Unregistered in finally so that a failure in logOut doesn't leave this instance
		// subscribed.
		EventBus.getDefault().register(this);
		try {
			app.logOut();
		} finally {
			EventBus.getDefault().unregister(this);
		}

		// Exactly one MAIN_LOGIN event is expected. The token goes back to empty and the phone to
		// null, as User's getters give after clearUser.
		assertEquals(Collections.singletonList("MAIN_LOGIN"), events);
		assertEquals("", app.getUser().getToken());
		assertNull(app.getUser().getPhone());
	}

	@Test
	public void crashReportsNameTheUserOnlyWithAToken() {
		prefs.edit().putString("id", "42").putString("phone", "+79990001122").putString("firstName", "Иван").putString("lastName", "Петров").apply();

		// With customer fields but no token nothing is logged; once a token is set, the same call
		// sends the id, the phone and the first and last names joined by a space.
		app.updateCrashlyticsUser();
		assertEquals(Collections.emptyList(), logs("FirebaseCrashlytics"));

		prefs.edit().putString("token", "Bearer abc").apply();
		app.updateCrashlyticsUser();
		assertEquals(Arrays.asList("setUserId: 42", "setCustomKey: Phone = +79990001122", "setCustomKey: User name = Иван Петров"),
			logs("FirebaseCrashlytics"));
	}
}

/*
 * Central application object that sets up the process once at startup and then acts as a global
 * access point for preferences, the logged-in User, the HTTP queue and the dependency graph.
 * onCreate first stores the singleton, then creates the User and opens the "LocalPrefs"
 * preferences. It then configures the image loaders, the Volley queue, analytics and finally the
 * Dagger component, whose network classes read the API host and customer id back from these
 * preferences. The remaining getters and setters persist one-shot UI flags in the same
 * preferences, and setAPI rebuilds the component so that a host change reaches new network
 * objects.
 */
package ru.talneren.superdom.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import org.greenrobot.eventbus.EventBus;

import ru.talneren.superdom.BuildConfig;
import ru.talneren.superdom.R;
import ru.talneren.superdom.core.http.CustomHurlStack;
import ru.talneren.superdom.data.api.Env;
import ru.talneren.superdom.data.db.User;
import ru.talneren.superdom.di.component.AppComponent;
import ru.talneren.superdom.di.component.DaggerAppComponent;
import ru.talneren.superdom.di.module.AppModule;

public class MyApplication extends MultiDexApplication {

	private RequestQueue queue;

	private static AppComponent appComponent;

	private SharedPreferences mPrefs;

	private User user;

	private static MyApplication instance;

	private static final String CRASHLYTICS_KEY_PHONE = "Phone";
	private static final String CRASHLYTICS_KEY_USER_NAME = "User name";

	private boolean isNightModeEnabled = false;

	private int startDate = 0;

	static {
		// Runs when the class loads, before any activity inflates layouts, so that vector
		// drawables referenced from resources work through AppCompat.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so that classes in secondary dex files can
		// be loaded for the rest of startup.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that getInstance and getContext, which API and the Retrofit
		// interceptor use, return this object; both return null before this point.
		instance = this;
		// Forces dark mode for AppCompat; the NIGHT_MODE preference read below only feeds
		// isNightModeEnabled and does not change this setting here.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		FirebaseApp.initializeApp(MyApplication.this);
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    
		// Created before initAppComponent because AppModule receives this same User, so the
		// component and this class share one instance.
		user = new User();

		// Must be set before anything calls getAPI or getCustomerExtId, and the component's
		// network classes call both.
		mPrefs = getSharedPreferences("LocalPrefs", Context.MODE_PRIVATE);

		Picasso.Builder builder = new Picasso.Builder(this);
		// Integer.MAX_VALUE is passed as the downloader's maximum cache size in bytes.
		builder.downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE));
		Picasso picasso = builder.build();
		picasso.setIndicatorsEnabled(false);
		picasso.setLoggingEnabled(true);
		// Picasso accepts a singleton only once per process, so this must run before any other
		// code obtains the default instance.
		Picasso.setSingletonInstance(picasso);

		queue = Volley.newRequestQueue(this);

		// On API levels above 19 the default queue is stopped and replaced by one built on
		// CustomHurlStack; on level 19 and below the default stack stays.
		if (Build.VERSION.SDK_INT > 19) {
			queue.stop();
			queue = Volley.newRequestQueue(this, new CustomHurlStack());
		}

		Fresco.initialize(this);

		isNightModeEnabled = mPrefs.getBoolean("NIGHT_MODE", false);

		// startDate is 0 in every new process, so this records the launch time in whole seconds;
		// for example, 12345678 ms becomes 12345.
		if (startDate == 0) {
			startDate = (int) (System.currentTimeMillis() / 1000L);
		}

		// Runs after the preferences and the user exist, since the modules depend on both.
		initAppComponent();

		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(this, config);
        YandexMetrica.enableActivityAutoTracking(this);
	}

	/**
	 * Returns a persistent 32-character identifier. On the first call, when the stored value is
	 * missing or empty, it builds the identifier from 62 letters and digits and saves it with
	 * apply; later calls return the saved value. For example, a Math.random() result of 0.5 gives
	 * index 31, which appends 'F'. The interceptor sends this identifier on every request.
	 */
	public String getCustomerExtId() {
		String cust_ext_id = mPrefs.getString("customerExtId", "");
		if (cust_ext_id == null || cust_ext_id.isEmpty()) {
			String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			int n = 32;
			StringBuilder builder = new StringBuilder();
			// n-- tests the value before decrementing it, so the body runs exactly 32 times.
			while (n-- != 0) {
				int index = (int) (Math.random() * symbols.length());
				builder.append(symbols.charAt(index));
			}
			cust_ext_id = builder.toString();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("customerExtId", cust_ext_id);
			editor.apply();
		}
		return  cust_ext_id;
	}

	/**
	 * Builds a new component on each call; objects taken from the previous component keep their
	 * old configuration.
	 */
	private void initAppComponent() {
		appComponent = DaggerAppComponent.builder()
			.appModule(new AppModule(this, user))
			.build();
	}
	public static AppComponent getAppComponent() {
		return appComponent;
	}

	/**
	 * Persists the host and rebuilds the component, so the Retrofit instance, which reads the base
	 * URL only when it is built, uses the new host.
	 */
	public void setAPI(String API) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("api", API);
		editor.apply();

		initAppComponent();
	}

	/**
	 * Falls back to the default host in Env when no host has been saved.
	 */
	public String getAPI() {
		return mPrefs.getString("api", Env.API_URL);
	}

	public User getUser() {
		return user;
	}

	public RequestQueue getQueue() {
		return queue;
	}

	public String getAppKey() {
		return getString(R.string.app_key);
	}

	/**
	 * Posts the plain string "MAIN_LOGIN" on the default EventBus so subscribers can react, then
	 * marks the shared User as unauthorized and clears its data.
	 */
	public void logOut() {
		EventBus.getDefault().post("MAIN_LOGIN");
		user.setAuthorized(false);
		user.clearUser();
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public boolean isNightModeEnabled() {
		return isNightModeEnabled;
	}

	public void updateCrashlyticsUser() {
		// Skips reporting while the token is empty.
		if (!user.getToken().isEmpty()) {
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.setUserId(user.getId());
			crashlytics.setCustomKey(CRASHLYTICS_KEY_PHONE, user.getPhone());
			crashlytics.setCustomKey(CRASHLYTICS_KEY_USER_NAME, user.getFirstName() + " " + user.getLastName());
		}
	}

	public boolean wasSelectPlaceAlertShowed() {
		return mPrefs.getBoolean("wasSelectPlaceAlertShowed", false);
	}

	public boolean wasProfileOnboardingShowed() {
		return  mPrefs.getBoolean("wasProfileOnboardingShowed", false);
	}

	public boolean wasRebrendingViewShowed() {
		return  mPrefs.getBoolean("wasRebrendingViewShowed", false);
	}

	/**
	 * The one-shot flag setters take Boolean, so passing null fails on unboxing.
	 */
	public void setRebrendingViewShowed(Boolean wasShowed) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putBoolean("wasRebrendingViewShowed", wasShowed);
		editor.apply();
	}

	public void setSelectPlaceAlertShowed(Boolean wasShowed) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putBoolean("wasSelectPlaceAlertShowed", wasShowed);
		editor.apply();
	}

	public void setProfileOnboardingShowed(Boolean wasShowed) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putBoolean("wasProfileOnboardingShowed", wasShowed);
		editor.apply();
	}

	/**
	 * Persists the value and updates the in-memory flag, which the authorization interceptor reads
	 * on each request for the AppTheme header.
	 */
	public void setIsNightModeEnabled(Boolean enabled) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putBoolean("NIGHT_MODE", enabled);
		editor.apply();

		isNightModeEnabled = enabled;
	}

	public void setIsRateDialogAllowed(boolean isAllowed) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putBoolean("rate_dialog_allowed", isAllowed);
		editor.apply();
	}

	public void setStartDate(int date) {
		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putInt("start_date", date);
		editor.apply();
	}

	/**
	 * Joins the fields with " | ", giving for example "Device Model: X | API Level: 30 | … |
	 * Screen Size: 1080 x 2340 | User Phone: …".
	 */
	public String getDebugInfo() {
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return "Device Model: " + Build.MODEL + " | " +
			"API Level: " + Build.VERSION.SDK_INT + " | " +
			"Android Version: " + Build.VERSION.RELEASE + " | " +
			"App Version: " + getAppVersion() + " | " +
			"Screen Size: " + width + " x " + height + " | " +
			"User Phone: " + user.getPhone();
	}

	public String getAppVersion() {
		return BuildConfig.VERSION_NAME;
	}

}

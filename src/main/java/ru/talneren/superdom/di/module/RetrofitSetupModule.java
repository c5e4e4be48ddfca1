/*
 * Provides the network stack as singletons wired in a chain: the authorization interceptor feeds
 * the OkHttpClient, the client feeds the Retrofit instance, and ApiErrorHandler receives that
 * Retrofit along with the application. Singleton scope lasts per component, and
 * MyApplication.setAPI builds a new component, which is how a host change reaches a new Retrofit.
 * The interceptor reads the theme, place, building, customer id and token each time a request
 * runs, so changes to the shared User apply to later requests without a rebuild.
 */
package ru.talneren.superdom.di.module;

import dagger.Module;
import dagger.Provides;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.talneren.superdom.BuildConfig;
import ru.talneren.superdom.R;
import ru.talneren.superdom.core.MyApplication;
import ru.talneren.superdom.data.api.API;
import ru.talneren.superdom.data.db.User;
import ru.talneren.superdom.data.http.base.ApiErrorHandler;

@Module
public class RetrofitSetupModule {

	@Singleton
	@Provides
	public ApiErrorHandler provideApiErrorHandler(MyApplication application, Retrofit retrofit) {
		return new ApiErrorHandler(application, retrofit);
	}

	@Singleton
	@Provides
	public Retrofit provideRetrofit(OkHttpClient okHttpClient) {
		// The base URL is read only once, here; requests keep this host until a new component is
		// built.
		return new Retrofit.Builder()
			.baseUrl(API.getBaseUrl())
			.addConverterFactory(GsonConverterFactory.create())
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.client(okHttpClient)
			.build();
	}

	@Named("interceptor_authorization")
	@Singleton
	@Provides
	public Interceptor provideInterceptorAuthorization(MyApplication application, final User user) {
		// Adds the headers to a copy of the request; OkHttp rejects null header values, so the
		// User getters used here must return non-null strings.
		return chain -> {
			String appThemeVersion = MyApplication.getInstance().isNightModeEnabled() ? "dark" : "light";

			Request.Builder builder = chain.request().newBuilder();
			builder.addHeader("TimeZone", TimeZone.getDefault().getID());
			builder.addHeader("AppName", application.getResources().getString(R.string.app_key));
			builder.addHeader("AppVersion", BuildConfig.VERSION_NAME);
			builder.addHeader("AppTheme", appThemeVersion);
			builder.addHeader("placeId", user.getCurrentPlace());
			builder.addHeader("buildingId", user.getCurrentBuilding());
			builder.addHeader("customerExtId", application.getCustomerExtId());
			builder.addHeader("Authorization", user.getToken());
			Request request = builder.build();

			return chain.proceed(request);
		};
	}

	@Singleton
	@Provides
	public OkHttpClient provideOkHttpClient(@Named("interceptor_authorization") Interceptor interceptor) {
		// Only the read and write timeouts are set, to 15 seconds each; the connect timeout stays
		// at OkHttp's default.
		return new OkHttpClient.Builder()
			.addInterceptor(interceptor)
			.readTimeout(15, TimeUnit.SECONDS)
			.writeTimeout(15, TimeUnit.SECONDS)
			.build();
	}
}

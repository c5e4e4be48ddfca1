package ru.talneren.superdom.di.component;

import javax.inject.Singleton;

import dagger.Component;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import ru.talneren.superdom.di.module.AppModule;
import ru.talneren.superdom.di.module.RetrofitSetupModule;

@Singleton
@Component(modules = {AppModule.class, RetrofitSetupModule.class})
public interface AppComponent {

	Retrofit retrofit();

	/**
	 * The client behind the Retrofit, with the header interceptor; SimpleRequest sends through it.
	 */
	OkHttpClient okHttpClient();
}

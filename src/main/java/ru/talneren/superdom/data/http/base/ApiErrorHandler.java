package ru.talneren.superdom.data.http.base;

import retrofit2.Retrofit;

import ru.talneren.superdom.core.MyApplication;

/**
 * Provided by RetrofitSetupModule for the graph; this commit's code calls no member of it.
 */
public class ApiErrorHandler {

	public ApiErrorHandler(MyApplication application, Retrofit retrofit) {
	}
}

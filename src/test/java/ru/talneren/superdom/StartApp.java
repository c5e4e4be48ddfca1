package ru.talneren.superdom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talneren.superdom.core.MyApplication;
import ru.talneren.superdom.data.api.API;

/**
 * Not a test: the README's start command. Robolectric creates MyApplication from the manifest, and
 * this prints what the started app reports.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MyApplication app = MyApplication.getInstance();
		System.out.println("Started: " + app.getClass().getName() + " (" + app.getAppKey() + ")");
		System.out.println("Debug info: " + app.getDebugInfo());
		System.out.println("API base URL: " + API.getBaseUrl());
		System.out.println("Customer id: " + app.getCustomerExtId());
	}
}

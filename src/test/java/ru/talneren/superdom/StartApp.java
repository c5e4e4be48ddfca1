package ru.talneren.superdom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			if (log.tag.startsWith("Firebase") || log.tag.startsWith("Yandex")) {
				System.out.println("Stand-in " + log.tag + ": " + log.msg);
			}
		}
	}
}

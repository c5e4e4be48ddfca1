/*
 * Supplies the graph with the application and User passed to the constructor. Each provider hands
 * back the same stored object, so every injection shares one User.
 */
package ru.talneren.superdom.di.module;

import dagger.Module;
import dagger.Provides;

import ru.talneren.superdom.core.MyApplication;
import ru.talneren.superdom.data.db.User;

/**
 * Hands the application and its one User to the graph.
 */
@Module
public class AppModule {

	private final MyApplication application;
	private final User user;

	public AppModule(MyApplication application, User user) {
		this.application = application;
		this.user = user;
	}

	@Provides
	public MyApplication provideApplication() {
		return application;
	}

	@Provides
	public User provideUser() {
		return user;
	}
}

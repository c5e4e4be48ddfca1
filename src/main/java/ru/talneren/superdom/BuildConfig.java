package ru.talneren.superdom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.talneren.comfort_city";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comfort_city";
  public static final int VERSION_CODE = 10820000;
  public static final String VERSION_NAME = "2.82.0";
  public static final boolean HAS_DARK_THEME = true;
}

package com.syvibex;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.syvibex";
  public static final String VERSION_NAME = "1.0.8";
  public static final int VERSION_CODE = 39;
  public static final String WEB_URL = "https://www.homestore.example/en-uae/";
  public static final String USER_AGENT = "MarinaAndroidApp/1.0";
}

package com.dortedex.acc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.dortedex.acc.debug";
  public static final String BUILD_TYPE = "debug";
  public static final boolean LOGS_ON = true;
  public static final int VERSION_CODE = 50010;
  public static final String VERSION_NAME = "5.0.10-M5.0.10";
  public static final boolean DEV_FEATURES_ON = false;
}

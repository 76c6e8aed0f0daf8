package com.meldelix.sdk.mobileads;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.meldelix.sdk.mobileads";
  public static final String BUILD_TYPE = "release";
  // Fields from the variant
  public static final String RADX_INTEGRATION_VERSION = "1.13.0";
  public static final String PREBID_MOBILE_SDK_VERSION = "1.12.0";
  // Fields from default config.
  @Deprecated
  public static final String APPLICATION_ID = "com.meldelix.sdk.mobileads";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "10.0.2";
  // Custom fields from build
  public static final String FLAVOR = "";
}

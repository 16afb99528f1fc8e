package com.allevex.busimobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.allevex.busimobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "9.2.0";
  // Fields from the variant
  public static final boolean buildRelease = true;
  public static final int buildNetworkType = 0;
}

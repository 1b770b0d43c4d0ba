package com.syrovik.samtools;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  // Field from build type: release
  public static final String LIBRARY_PACKAGE_NAME = "com.syrovik.samtools";
  @Deprecated
  public static final String APPLICATION_ID = "com.syrovik.samtools";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tenantEdition";
  public static final int VERSION_CODE = 2014;
  public static final String VERSION_NAME = "2.0.14";
  // Fields from product flavor: tenantEdition
  public static final String BASE_URL = ".prod.tenant.vendor.example";
  public static final boolean FALLBACK_LAN = true;
}

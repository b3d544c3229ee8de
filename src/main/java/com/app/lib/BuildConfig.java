package com.app.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "alice.dont.touchphone.theme";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dtmp";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.8";
  public static final String MAIN_AD_ID = "YOUR_MAIN_AD_ID";
}

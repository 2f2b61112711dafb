package me.freecall.callindia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.whatscall.freecall";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "whatscall";
  public static final int VERSION_CODE = 200049;
  public static final String VERSION_NAME = "1.3.4";
}

package com.dravonor.keyboardplugin;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.dravonor.keyboardplugin";
  public static final String BUILD_TYPE = "debug";
}

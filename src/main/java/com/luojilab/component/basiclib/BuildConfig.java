package com.luojilab.component.basiclib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.luojilab.component.basiclib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "student";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}

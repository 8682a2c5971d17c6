package com.mellelia.captain283.global;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String BUILD_TYPE = "release";

  public static final String APPLICATION_ID = "com.mellelia.captain283.global";
  public static final int VERSION_CODE = 274;
  public static final String VERSION_NAME = "10.3.0";
}

package com.rensara.sky;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rensara.sky";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 2020011702;
  public static final String VERSION_NAME = "1.3.1";
  public static final String API_BASE = "http://203.0.113.10:8082";
  public static final String API_RC_BASE = "http://203.0.113.11:224";
}

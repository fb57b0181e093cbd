package com.garreto.blood;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garreto.blood";
  public static final String BUILD_TYPE = "release";
  public static final String SERVER_URL = "https://app.example";

  public static final int VERSION_CODE = 128;
  public static final String VERSION_NAME = "2.40.0";
  public static final String STORE = "web";
  public static final String FB_APP_ID = "";
  public static final String FB_CLIENT_TOKEN = "";
  public static final boolean FIREBASE_ANALYTICS = false;
  public static final String AUTH_EMULATOR = "";
  public static final String RELEASE_CERT_SHA256 = "076E13D0F90A228186AE53155455FDC6A048729B758EDAAF5232A3F92C196943";
  public static final String SENTRY_DSN = "YOUR_SENTRY_DSN";
  public static final boolean LOCAL = false;
}

package com.zalrabex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zalrabex.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "china";
    public static final int VERSION_CODE = 866;
    public static final String VERSION_NAME = "4.11.3";
}

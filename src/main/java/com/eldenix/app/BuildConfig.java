package com.eldenix.app;

/**
 * Auto-generated BuildConfig class
 * Contains app configuration constants
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.eldenix.app";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.0.1";
    public static final String DEFAULT_SERVER_URL = "http://192.168.0.164:5000";
    public static final String UPDATE_URL = "https://app-updates.example/version.json";
}

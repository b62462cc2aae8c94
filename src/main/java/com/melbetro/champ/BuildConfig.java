package com.melbetro.champ;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.melbetro.champ";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.32";
}

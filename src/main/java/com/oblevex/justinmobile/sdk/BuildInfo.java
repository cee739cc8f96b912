/*
 * Holds fixed build constants for the SDK: a non-debug release build named 3.1.0 with version code
 * 30100900 and no flavor.
 */
package com.oblevex.justinmobile.sdk;

/**
 * Build constants of the SDK
 */

public final class BuildInfo {
    public static final int VERSION_CODE = 30100900;
    public static final String APPLICATION_ID = "com.oblevex.justinmobile.sdk";
    public static final boolean DEBUG = false;
    @Deprecated
    public static final String LIBRARY_PACKAGE_NAME = "com.oblevex.justinmobile.sdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final String VERSION_NAME = "3.1.0";
}

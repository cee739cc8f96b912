/*
 * Compile-time constants for the library build: package name, version code and name, an empty
 * flavor, a release build type and DEBUG set to false.
 */
package com.fennoto.sdk;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.fennoto.sdk";
  public static final String BUILD_FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BUILD_TYPE = "release";
}

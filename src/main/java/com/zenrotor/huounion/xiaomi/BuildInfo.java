/*
 * Compile-time constants for a release build of the Xiaomi channel library: debug off, version
 * name 1.0.8 with code 1008.
 */
package com.zenrotor.huounion.xiaomi;

public final class BuildInfo {
  public static final boolean debug = false;
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 1008;
  public static final String versionName = "1.0.8";
  public static final String libraryPackageName = "com.zenrotor.huounion.xiaomi";
}

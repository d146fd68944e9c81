/*
 * Compile-time build constants: a debug flag, an application id and a build type.
 */
package app.base.dataview;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.dataview";
  public static final String BUILD_TYPE = "release";
}

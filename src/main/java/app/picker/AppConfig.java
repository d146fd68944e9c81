/*
 * Holds build constants: a debug flag that is off, the application id and the release build type.
 */
package app.picker;

public final class AppConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.quavatro.imagepicker";
  public static final String BUILD_TYPE = "release";
}

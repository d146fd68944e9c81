package app.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class UiConfig {
  /**
   * DEBUG is false because these are the release build type's fields.
   */
  public static final boolean DEBUG = false;
  /**
   * This is the library module's package, distinct from AppConfig.PACKAGE_NAME.
   */
  public static final String LIBRARY_PACKAGE_NAME = "cn.quavatro.ui";
  // Fields from build type: release
  public static final String BUILD_TYPE = "release";
}

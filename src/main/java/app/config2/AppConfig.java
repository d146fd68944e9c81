/*
 * Build-time constants for the app: debug flag, package name, build type, and version code and
 * name, read as static fields.
 */
package app.config2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.fenlazo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20220425;
  public static final String VERSION_NAME = "1.3.2";
}

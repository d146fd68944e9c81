/*
 * Build-time constants fixing a release build type, the app id and debug output switched off.
 */
package app.drawing;

public final class AppConstants {
    public static final String BUILD_TYPE = "release";
    public static final String APP_ID = "com.example.drawing";
    public static final boolean DEBUG = false;
}

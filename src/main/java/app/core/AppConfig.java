/*
 * Holds compile-time constants for the library package name, build type and debug flag.
 */
package app.core;

public final class AppConfig {

    public static final String LIBRARY_PACKAGE = "cn.quavatro.core";

    public static final String BUILD_TYPE = "release";
    
    public static final boolean DEBUG = false;
    
}

/*
 * Holds one static Resolver that turns resource names into download URLs; until setResolver is
 * called, resolve returns the name unchanged.
 */
package app.image3;

import app.registry.Resolver;

public class ResourceConfig {

    public static final int VERSION = 20220101;

    public static final String SEPARATOR = "_&%", SEPARATOR_REVERSE = "%&_";
    public static final String USER_TOKEN = "_USER" + SEPARATOR_REVERSE;
    private static Resolver resolver;

    public static String resolve(String uri, String type) {
        if (resolver != null) {
            return resolver.resolve(uri, type);
        }
        return uri;
    }

    public static void setResolver(Resolver resolver) {
        ResourceConfig.resolver = resolver;
    }
}

/*
 * Turns a token and an argument into a resolved string.
 */
package app.registry;

public interface Resolver {

    String resolve(String token, String arg);
}

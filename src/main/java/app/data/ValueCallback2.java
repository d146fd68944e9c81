/*
 * Takes one value; UserManager passes rules or null through it.
 */
package app.data;

public interface ValueCallback2<T> {
    void accept(T json);
}

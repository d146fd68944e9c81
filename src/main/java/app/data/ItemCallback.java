/*
 * Receives a single result of type T through onResult.
 */
package app.data;

public interface ItemCallback<T> {
    void onResult(T data);
}

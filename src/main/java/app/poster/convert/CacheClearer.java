/*
 * Passes each item on unchanged, after resetting the component registry and releasing the
 * singleton cache as a side effect inside a stream.
 */
package app.poster.convert;

import app.drawing.SingletonCache;
import app.registry.ComponentRegistry;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class CacheClearer<T> implements Function<T, T> {

    @Override
    public T apply(@NonNull T data) throws Exception {
        ComponentRegistry.reset();
        SingletonCache.release();
        return data;
    }
}

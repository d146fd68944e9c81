/*
 * Passes each item through unchanged after blocking the calling thread for the given milliseconds.
 * An interrupted or failed sleep is swallowed, and the item is still returned.
 */
package app.cache.size;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

public class DelayFunction implements Function {

    private final long delayMillis;

    public DelayFunction(final long delayMillis){
        this.delayMillis = delayMillis;
    }

    @Override
    public Object apply(@NonNull Object o) throws Exception {
        try {
            Thread.sleep(delayMillis);
        }catch (Exception ignored){}
        return o;
    }

}

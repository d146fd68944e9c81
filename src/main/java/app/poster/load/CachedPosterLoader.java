/*
 * Memoizes the parent loader's result per source key in a concurrent map, and goes back to the
 * parent on a miss.
 */
package app.poster.load;

import com.fenlazo.module.bean.PosterData;
import com.fenlazo.module.bean.PosterSource;

import io.reactivex.annotations.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CachedPosterLoader extends PosterLoader {

    private final Map<String, PosterData> cache = new ConcurrentHashMap<>();

    @Override
    public PosterData apply(@NonNull PosterSource source) throws Exception {
        PosterData data = cache.get(source.key());
        // A cached entry whose project is null counts as a miss and is overwritten.
        if (data == null || data.data() == null) {
            data = super.apply(source);
            cache.put(source.key(), data);
        }
        return data;
    }

    public void clearCache() {
        this.cache.clear();
    }
}

/*
 * Reads the locally stored work data for an id from the poster database, with no network call.
 * Null or negative ids are rejected with an exception.
 */
package app.poster.convert;

import app.poster.db.PosterDatabase;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

/**
 * 加载本地元素 json 数据
 */
public class ElementJsonLoader implements Function<Long,String> {

    @Override
    public String apply(@NonNull Long id) throws Exception {
        if(id == null || id < 0){
            throw new Exception("Invalid ID");
        }
        return PosterDatabase.getInstance().getWorkData(id);
    }
}

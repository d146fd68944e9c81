/*
 * Adapts a ContentConverter to an RxJava map function used by ShareHandler.doShare.
 */
package app.share.convert;

import app.share.content.ShareContent;

import io.reactivex.functions.Function;

public class ContentMapper<T> implements Function<ShareContent, T> {
    private final ContentConverter<T> converter;

    public ContentMapper(ContentConverter<T> converter){
        this.converter = converter;
    }

    @Override
    public T apply(ShareContent content) throws Exception {
        // A null converter, or a null result from convert, yields null. RxJava 2 map rejects null
        // with a NullPointerException, which ends in the observer's onError.
        if(this.converter == null){
            return null;
        }
        return this.converter.convert(content);
    }
}

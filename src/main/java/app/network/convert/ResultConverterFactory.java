/*
 * Retrofit converter factory that claims only response types whose class is assignable to
 * ResultItemsModel and hands them to a ResultItemsConverter. For every other type it returns null,
 * so Retrofit moves on to the next factory. The application fills the item-type registry during
 * construction, and that registry is shared with each converter the factory creates.
 */
package app.network.convert;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.bean.BaseBean;
import cn.quavatro.core.bean.ResultItemsModel;

import com.google.gson.Gson;

import app.data.KeyedLoader;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ResultConverterFactory extends Converter.Factory {
    private Gson gson;
    /**
     * The synchronized list is passed by reference to each converter, so later registrations are
     * visible to converters already created.
     */
    private final List<KeyedLoader<Integer, Class<? extends BaseBean>>> itemTypes;

    public static ResultConverterFactory create() {
        return new ResultConverterFactory(new Gson());
    }

    public ResultConverterFactory(Gson gson) {
        // A null Gson falls back to a default instance.
        this.gson = gson == null ? new Gson() : gson;
        this.itemTypes = Collections.synchronizedList(new ArrayList<>());
        BaseApplication.getInstance().registerBeanTypes(this.itemTypes);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // A parameterized type is not a Class, so it is never claimed even if its raw type is a
        // ResultItemsModel.
        if ((type instanceof Class) && ResultItemsModel.class.isAssignableFrom((Class<?>) type)) {
            return new ResultItemsConverter(this.gson, this.itemTypes);
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodannotations, Retrofit retrofit) {
        // The base Converter.Factory returns null, which leaves request bodies to other factories.
        return super.requestBodyConverter(type, annotations, methodannotations, retrofit);
    }
}

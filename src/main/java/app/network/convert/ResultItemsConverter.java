/*
 * Turns a JSON response envelope into a ResultItemsModel. The fields code, msg, has and base are
 * read with defaults. When code is 0, the "extend" object and the "data" and "header" arrays
 * become BaseBean subclasses, each chosen from the object's "cate" value through the registered
 * loaders. A body that cannot be read or parsed as a JSON object yields null.
 */
package app.network.convert;

import cn.quavatro.core.bean.BaseBean;
import cn.quavatro.core.bean.ResultItemsModel;

import com.google.gson.Gson;

import app.data.KeyedLoader;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;

public class ResultItemsConverter implements Converter<ResponseBody, ResultItemsModel> {
    private Gson gson;
    private List<KeyedLoader<Integer, Class<? extends BaseBean>>> itemTypes;

    public ResultItemsConverter(Gson gson, List<KeyedLoader<Integer, Class<? extends BaseBean>>> itemTypes) {
        this.gson = gson;
        this.itemTypes = itemTypes;
    }

    @Override
    public ResultItemsModel convert(ResponseBody value) {
        ResultItemsModel model;
        try {
            // string() reads the whole body into memory; any failure is logged and null is
            // returned as the converted body.
            model = parseItemsModel(new JSONObject(value.string()));
        } catch (Exception e) {
            Logger.error("数据转换失败:"+e.getLocalizedMessage());
            model = null;
        }
        return model;
    }

    private ResultItemsModel parseItemsModel(JSONObject object) {
        ResultItemsModel result = new ResultItemsModel();
        // A missing code becomes -1, which skips item parsing; a missing "has" counts as true.
        result.setCode(object.optInt("code", -1));
        result.setMsg(object.optString("msg", "服务数据获取失败"));
        result.setHasData(object.optBoolean("has", true));
        result.setBase(object.optString("base", ""));
        // Items are parsed only when code is exactly 0, at least one loader is registered and Gson
        // is present; otherwise extend, data and header are never set.
        if (result.getCode() == 0 &&
                itemTypes != null && itemTypes.size() > 0 &&
                gson != null) {
            result.setExtend(parseBean(object.optJSONObject("extend")));
            result.setData(parseBeanList(object.optJSONArray("data")));
            result.setHeader(parseBeanList(object.optJSONArray("header")));
        }
        return result;
    }

    // The bean class is chosen by the "cate" field via the registered item types
    private BaseBean parseBean(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("cate") && itemTypes != null) {
            Class impl = null;
            // Loaders are tried in registration order and the first non-null class wins; a
            // non-integer "cate" is looked up as -1.
            for (KeyedLoader<Integer, Class<? extends BaseBean>> type : itemTypes) {
                if (type == null) {
                    continue;
                }
                impl = type.get(jsonObject.optInt("cate", -1));
                if (impl != null) {
                    break;
                }
            }
            if (impl == null) {
                return null;
            }
            BaseBean bean;
            try {
                // The object is serialized back to a string so Gson can bind it to the chosen
                // class; a binding error logs and yields null.
                bean = (BaseBean) gson.fromJson(jsonObject.toString(), impl);
            } catch (Exception exception) {
                bean = null;
                Logger.error("数据解析失败:" + impl.getSimpleName() + " - " + exception.getLocalizedMessage());
            }
            return bean;
        }
        return null;
    }

    /**
     * Never returns null: a missing array gives an empty list.
     */
    private ArrayList<BaseBean> parseBeanList(JSONArray array) {
        ArrayList<BaseBean> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        BaseBean bean;
        for (int i = 0, len = array.length(); i < len; i++) {
            bean = parseBean(array.optJSONObject(i));
            // Entries with no matching class, a failed binding or isValid() false are dropped,
            // e.g. three entries with one unknown "cate" give a list of two.
            if (bean != null && bean.isValid()) {
                result.add(bean);
            }
        }
        return result;
    }

}

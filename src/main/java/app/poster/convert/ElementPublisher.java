/*
 * Publishes a layer as a reusable element and returns a map describing the action. It copies the
 * layer and hashes the copy. If the hash equals the md5 given at construction, it returns at once
 * without contacting the server. Otherwise it refuses content already known, renders and uploads a
 * 220-pixel-wide thumbnail, gathers text for a description, and posts everything with the extras.
 * Finally it records the hash locally. The extras map belongs to the instance and is changed by
 * both apply and putExtra, so reusing an instance carries earlier values forward.
 */
package app.poster.convert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;

import app.cache.CacheStore;
import app.cache.files.ImageCache;
import app.core.AppContext;
import app.design.layer.TextElement;
import app.device.util.StorageDirs;
import app.image3.ImageUtils;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.network.RetrofitManager;
import app.network.api.PosterApi;
import app.upload.UploadHelper;
import com.fenlazo.R;
import data.cache.CacheDatabase;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Response;

// 元素发布
public class ElementPublisher implements Function<app.layer2.Layer, Map> {

    private final long tid; // 元素id
    private final String previousMd5; // 元素数据编辑保存的的 md5,如果与当前一致则不重新发布
    private final Map<String, Object> extras; // 必要的参数(如果有)

    public ElementPublisher(long tid, String md5, Map<String,Object> extra){
        this.tid = tid;
        this.previousMd5 = md5;
        // A private copy, so later puts never touch the caller's map; a null argument gives an
        // empty map.
        this.extras = extra == null ? new HashMap<>():new HashMap<>(extra);
    }

    /**
     * 创建缩略图
     */
    private String createThumb(app.layer2.Layer layer){
        if(layer == null){
            return null;
        }
        String uri = null;
        Layer draw = layer.getContent();
        int size = 220;
        // The zoom fits the width to 220 pixels and keeps the aspect ratio: a 1100x1650 layer
        // gives zoom 0.2 and a 220x330 bitmap.
        float zoom = size * 1.0f / draw.getW();
        int height = (int)(draw.getH() * zoom);
        Bitmap thumb = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(thumb);
        Matrix matrix = new Matrix();
        matrix.setScale(zoom, zoom);
        canvas.setMatrix(matrix);
        layer.draw(canvas, false, false, null);

        StorageDirs dirs = CacheStore.getByClass(StorageDirs.class);
        // The name joins the current time with a random number from 1000 to 9998 (nextInt(8999)
        // plus 1000), so thumbnails made in the same millisecond rarely share a name.
        File file = new File(dirs.getCacheDir(AppContext.getContext(), "thumb"), System.currentTimeMillis() + "_" +(1000+(new Random().nextInt(8999))) + ".png");
        if(ImageUtils.saveBitmap(file, thumb, 80, Bitmap.CompressFormat.PNG)){
            ImageCache cache = new ImageCache();
            // 上传图片并得到图片地址
            uri = cache.uploadImage(UploadHelper.getUploader("poster"), file, 1, "image/png", ".png", "poster", -1, true, null);
        }
        // The bitmap and the temporary file are discarded whether or not saving and uploading
        // succeeded; only the returned address is kept.
        if(!thumb.isRecycled()){
            thumb.recycle();
        }
        if(file.exists()){
            file.delete();
        }
        // An empty address is turned into null, so callers only need to test for null.
        if(uri != null && uri.isEmpty()){
            uri = null;
        }
        return uri;
    }

    /**
     * Joins the layer's name with a text element's value, or recursively with the text of every
     * child of a group, then strips whitespace and <br/> tags. A null layer gives an empty string.
     */
    private String collectText(Layer layer){
        StringBuffer sb = new StringBuffer();
        if(layer == null){
            return "";
        }
        if(!TextUtils.isEmpty(layer.getName())){
            sb.append(layer.getName());
        }
        if(layer instanceof TextElement){
            sb.append(((TextElement)layer).getVal());
        }else if(layer instanceof LayerGroup){
            List<Layer> layers = ((LayerGroup)layer).getLayers();
            final int count = layers.size();
            for (int i = 0; i < count; i++){
                sb.append(collectText(layers.get(i)));
            }
        }
        return sb.toString().replaceAll("\\s|<br/>", "");
    }

    // md5 是否已经存在服务器上
    private boolean existsOnServer(String md5){
        // An entry written after an earlier successful publish answers true without any network
        // call.
        if(CacheDatabase.getInstance().hasEntry("publish_element_" + md5)){
            return true;
        }
        boolean muid = false;
        Map<String,String> params = new HashMap<>();
        params.put("type", "element");
        params.put("md5", md5);
        try {
            PosterApi api = RetrofitManager.createService(PosterApi.class);
            Response<ResultModel<Long>> response = api.postPosterCommand("exist", new JSONObject(params).toString()).execute();
            ResultModel<Long> result = null;
            if(response != null && response.isSuccessful()){
                result = response.body();
            }
            // The content counts as existing only with code 0 and a positive data value. Any
            // exception during the request or while reading the result is swallowed and read as
            // not existing.
            if(result != null && result.getCode() == 0 && result.getData() > 0){
                muid = true;
            }
        }catch (Exception ignored){
        }
        return muid;
    }

    @Override
    public Map apply(@NonNull app.layer2.Layer group) throws Exception {
        // 复制
        Layer data = group.copy();
        // 对象的md5用于判断是否进行了变更, 是否需要重新处理
        String md5 = ImageUtils.digestSerializable(data);

        // 需要发布的数据
        Map<String, Object> result = new HashMap<>();
        // 标记为元素
        result.put("action", "publish_element");
        result.put("tid", this.tid);
        // Status is 12 when extras hold "publish" equal to 1, otherwise 10; the cast needs that
        // value to be an Integer.
        result.put("status", extras.containsKey("publish") && (int)extras.get("publish") == 1 ? 12 : 10);

        // 记录过了检查通过不再请求接口
        if(previousMd5 != null && previousMd5.equals(md5)){
            // This early return skips the thumbnail, the upload and the server post, so "tid"
            // stays the constructor's value rather than a server-assigned one.
            return result;
        }
        // 判断是否能发布
        if(existsOnServer(md5)){
            // 重复的存在
            throw new Exception(AppContext.getString(R.string.string_design_publish_exist_check_msg));
        }

        // 发送到指定接口
        Gson gson = new Gson();
        // 封面
        String thumb = createThumb(group);
        // 描述
        String descr = collectText(data);
        if(group.getParent() == null){
            group.detach(null);
        }
        // 将生成的内容添加到 extra 覆盖传递的值
        if(this.tid > 0){
            // "id" is sent only when the constructor's tid is positive.
            extras.put("id", this.tid);
        }
        if(thumb != null){
            extras.put("thumb", thumb);
        }
        if(descr != null){
            // collectText never returns null, so this always runs; the text is cut to its first
            // 220 characters.
            extras.put("descr", descr.length() > 220 ? descr.substring(0, 220) : descr);
        }
        extras.put("md5", md5);
        // Width over height as a truncated percentage: 1100x1650 gives 1100 * 100 / 1650 = 66.
        extras.put("ratio", (int)(data.getW() * 100f / data.getH()));
        // The copy is serialized, not the original layer, so the posted data matches what was
        // hashed.
        extras.put("data", gson.toJson(data));

        // 同步提交
        PosterApi api = RetrofitManager.createService(PosterApi.class);
        Response<ResultModel<Long>> response = api.postPosterCommand("element", gson.toJson(extras)).execute();
        ResultModel<Long> respModel = null;
        if(response != null && response.isSuccessful()){
            respModel = response.body();
        }
        // Both a failed HTTP response and an empty body end up here.
        if(respModel == null){
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }
        if(respModel.getCode() != 0){
            throw new Exception(respModel.getMsg());
        }
        // The id returned by the server replaces the constructor's tid in the result.
        result.put("tid", respModel.getData());
        // 记录本次检查通过
        CacheDatabase.getInstance().putData("publish_element_" + md5, "ok", 0L);
        // 返回记录的 id 与 md5
        return result;
    }

    // 有额外的参数添加使用
    public ElementPublisher putExtra(String key, Object value){
        // A null or empty key is ignored, and a null value removes the key. Returning this allows
        // calls to be chained before apply.
        if(key != null && !key.isEmpty()){
            if(value == null){
                this.extras.remove(key);
            }else{
                this.extras.put(key, value);
            }
        }
        return this;
    }
}

/*
 * Publishes a page as a template and returns a map with the action, draft id, template id, status
 * and md5. The page is converted to a project and hashed. When a positive draft id is given and
 * the hash differs from the saved md5, the draft is first saved locally with a new cover image,
 * and the old cover file is removed. The template is then posted with an uploaded thumbnail, a
 * text description and the extras. After that, cached entries for the returned id are cleared and
 * the hash is recorded locally. Unlike the element publisher, a matching md5 does not skip the
 * server post.
 */
package app.poster.convert;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.Gson;

import app.cache.CacheStore;
import app.cache.files.ImageCache;
import app.core.AppContext;
import app.design.layer.TextElement;
import design.page.PageModel;
import app.device.util.StorageDirs;
import app.drawing.project.Project;
import app.image3.ImageUtils;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.network.RetrofitManager;
import app.network.api.PosterApi;
import app.poster.db.PosterDatabase;
import app.upload.UploadHelper;
import com.fenlazo.R;
import data.cache.CacheDatabase;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 发布模板并返回记录的 id 与 md5
 */
public class TemplatePublisher implements Function<PageModel, Map> {

    private final long id; // 草稿中对象的 id

    private final long templateId;  // 模板ID
    private final String previousMd5; // 模板数据记录上修改后保存的 md5,如果与当前一致则不更新草稿
    private final Map<String, Object> extras; // 必要的参数(如果有)

    public TemplatePublisher(long id, long tid, String md5, Map<String,Object> extra){
        this.id = id;
        this.templateId = tid;
        this.previousMd5 = md5;
        // A private copy of the caller's map; a null argument gives an empty map.
        this.extras = extra == null ? new HashMap<>():new HashMap<>(extra);
    }

    /**
     * Exports the page as an RGB_565 bitmap with size argument 720, saves it as a JPEG named after
     * the md5, and uploads it. The bitmap and the file are then discarded. A missing bitmap, a
     * failed save or an empty address gives null.
     */
    private String createThumb(PageModel data, String md5){
        String uri = null;
        Bitmap bitmap = data.exportBitmap(Bitmap.Config.RGB_565, 720, null);
        if(bitmap != null){
            StorageDirs dirs = CacheStore.getByClass(StorageDirs.class);
            File file = new File(dirs.getCacheDir(AppContext.getContext(), "thumb"), md5 + ".jpg");
            if(ImageUtils.saveBitmap(file, bitmap, 80, Bitmap.CompressFormat.JPEG)){
                ImageCache cache = new ImageCache();
                // 上传图片并得到图片地址
                uri = cache.uploadImage(UploadHelper.getUploader("poster"), file, 1, "image/jpeg", ".jpg", "poster", -1, true, null);
            }
            if(!bitmap.isRecycled()){
                bitmap.recycle();
            }
            if(file.exists()){
                file.delete();
            }
        }
        if(uri != null && uri.isEmpty()){
            uri = null;
        }
        return uri;
    }

    /**
     * descr 描述
     */
    private String buildDescription(Project template){
        StringBuffer descr = new StringBuffer();
        if(template == null){
            return "";
        }
        descr.append(collectText(template.getBackground()));
        descr.append(collectText(template.getAddress()));
        List<Layer> layers = template.getLayers();
        final int number = layers.size();
        for(int i = 0; i< number; i++){
            descr.append(collectText(layers.get(i)));
            // The length check runs after each whole layer, so the text can go past 220
            // characters. Stripping may then shorten it, and apply cuts the final text to 220.
            if(descr.length() > 220){
                break;
            }
        }
        return descr.toString().replaceAll("\\s|<br/>", "");
    }

    /**
     * Gathers text recursively like the element publisher but does not strip; buildDescription
     * strips once at the end.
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
        return sb.toString();
    }

    @Override
    public Map apply(@NonNull PageModel data) throws Exception {
        if(data == null || !data.hasSize()){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_helper));
        }
        Project template = data.toTemplate();
        if(template == null){
            throw new Exception(AppContext.getString(R.string.string_msg_drawing_export_failure));
        }
        // Rejects a page with no layers and no address whose background is transparent and has no
        // image.
        if(template.getLayers().size() < 1 && (template.getBackground().getBackground() == Color.TRANSPARENT && TextUtils.isEmpty(template.getBackground().getUri())) && template.getAddress() == null){
            // 什么都没有
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_data));
        }
        Map<String, Object> result = new HashMap<>();
        // 标记为模板
        result.put("action", "publish_template");
        result.put("id", id);
        result.put("tid", templateId);
        // Status is 12 when extras hold "publish" as the Integer 1, otherwise 10.
        result.put("status", extras.containsKey("publish") && (int)extras.get("publish") == 1 ? 12 : 10);

        // 对象的md5用于判断是否进行了变更, 是否需要重新处理
        String md5 = ImageUtils.digestSerializable(template);
        // The md5 goes into the result even when no draft is saved.
        result.put("md5", md5);

        // 需要保存为草稿
        if(id > 0 && (previousMd5 == null || previousMd5.isEmpty() || !previousMd5.equals(md5))){
            File thumbFile = null;
            // The draft cover uses size argument 600, separate from the 720 thumbnail that is
            // uploaded.
            Bitmap thumb = data.exportBitmap(Bitmap.Config.RGB_565, 600, null);
            if(thumb != null){
                StorageDirs dirs = CacheStore.getByClass(StorageDirs.class);
                File tdir = dirs.getExternalFilesDir(AppContext.getContext(), "poster", "thumb");
                // The cover named after the previous md5 is removed before the new one is written.
                if(previousMd5 != null && !previousMd5.isEmpty()){
                    File pf = new File(tdir, previousMd5 + ".jpg");
                    if(pf.exists()){
                        pf.delete();
                    }
                }
                thumbFile = new File(tdir, md5 + ".jpg");
                // If the save fails, any partial file is deleted and the draft is saved with no
                // cover.
                if(!ImageUtils.saveBitmap(thumbFile, thumb, 80, Bitmap.CompressFormat.JPEG)){
                    if(thumbFile.exists()){
                        thumbFile.delete();
                    }
                    thumbFile = null;
                }
                if(!thumb.isRecycled()){
                    thumb.recycle();
                }
            }
            // The stored cover is read before saving, so it can be compared with the new one
            // afterwards.
            String cover = PosterDatabase.getInstance().getWorkCover(id, true);
            // The ratio is width over height, so 1080x1920 gives 0.5625. The template is stored as
            // Gson JSON together with its md5.
            long wid = PosterDatabase.getInstance().saveWork(id, 0, this.templateId, template.getWidth() * 1.0f / template.getHeight(), thumbFile == null ? null: thumbFile.toURI().toString(), new Gson().toJson(template), md5, true);
            // A positive id from the save replaces the draft id in the result.
            if(wid > 0){
                result.put("md5", md5);
                result.put("id", wid);
            }
            // 移除原有封面
            if(cover != null && !cover.equals(thumbFile == null ? null: thumbFile.toURI().toString())){
                File cf = new File(URI.create(cover));
                cf.delete();
            }
        }
        // 发送到指定接口
        Gson gson = new Gson();
        // 封面
        String thumb = createThumb(data, md5);
        // 描述
        String descr = buildDescription(template);
        // 将生成的内容添加到 extra 覆盖传递的值
        if(this.templateId > 0){
            // The template id is sent as "id", not the draft id, and only when it is positive.
            extras.put("id", this.templateId);
        }
        if(thumb != null){
            extras.put("thumb", thumb);
        }
        if(descr != null){
            // buildDescription never returns null; the text is cut to its first 220 characters.
            extras.put("descr", descr.length() > 220 ? descr.substring(0, 220) : descr);
        }
        extras.put("md5", md5);
        // An integer percentage: 1080x1920 gives 108000 / 1920 = 56.
        extras.put("ratio", (int)(template.getWidth() * 100f / template.getHeight()));
        extras.put("data", gson.toJson(template));
        // 同步提交
        PosterApi api = RetrofitManager.createService(PosterApi.class);
        Response<ResultModel<Long>> response = api.postPosterCommand("template", gson.toJson(extras)).execute();
        ResultModel<Long> respModel = null;
        if(response != null && response.isSuccessful()){
            respModel = response.body();
        }
        if(respModel == null){
            throw new Exception(AppContext.getString(R.string.string_msg_connect_server_error));
        }
        if(respModel.getCode() != 0){
            throw new Exception(respModel.getMsg());
        }
        // The template id returned by the server replaces the constructor's value.
        result.put("tid", respModel.getData());
        // 清理缓存
        PosterDatabase.getInstance().deleteTemplateCache(respModel.getData(), "tid");
        PosterDatabase.getInstance().deleteTemplateCache(respModel.getData(), "urid");
        // 记录本次检查通过
        CacheDatabase.getInstance().putData("publish_template_" + md5, "ok", 0L);
        // 返回记录的 id 与 md5
        return result;
    }

    // 有额外的参数添加使用
    public TemplatePublisher putExtra(String key, Object value){
        // A null or empty key is ignored, and a null value removes the key. Values computed in
        // apply still overwrite keys with the same name.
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

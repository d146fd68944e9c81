/*
 * Builds PosterData for a PosterSource, choosing where the project comes from by the source type.
 * The options are remote templates with a database cache, saved works from the local database,
 * downloaded zipped contributions whose relative paths are rewritten to the extracted folder, an
 * image URI measured for its size, or a blank project of a given size. A valid preset content
 * project bypasses all of this and is deep-copied instead. The result must be valid; the optional
 * style builder is then applied, and the project is wrapped together with its digest.
 */
package app.poster.load;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterData;
import com.fenlazo.module.bean.PosterSource;
import com.google.gson.Gson;

import app.cache.CacheStore;
import app.cache2.ExpiringValue;
import app.core.AppContext;
import app.design.layer.BackgroundElement;
import app.design.layer.ImageElement;
import app.design.layer.ShapeElement;
import app.device.util.StorageDirs;
import app.device.util.ZipExtractor;
import app.drawing.SingletonCache;
import app.drawing.panel.style.StyleBuilder;
import app.drawing.project.Project;
import app.file.FileUtils;
import app.image3.ImageUtils;
import app.image3.ValueParser;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.network.RetrofitManager;
import app.parse.TemplateParser;
import app.poster.db.PosterDatabase;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PosterLoader implements Function<PosterSource, PosterData> {

    /**
     * When set and valid, apply ignores the source's type and id and works from a deep copy of
     * this project.
     */
    private Project content;
    /**
     * Applied to the project that apply produces, after validation.
     */
    private StyleBuilder callback;

    public PosterLoader() {
    }

    public PosterLoader(Project content) {
        this.content = content;
    }

    /**
     * Example: "./img/a.png" with parent "/d/7/" becomes the file URI of "/d/7/img/a.png".
     */
    private String getDefaultPath(String path, String parent) {
        // Paths not starting with "./", including null, pass through unchanged; parent must end
        // with a separator because it is joined by string concatenation.
        return path != null && path.startsWith("./")
                ? Uri.fromFile(new File(parent + path.substring(2))).toString()
                : path;
    }

    /**
     * Parses JSON into a Project in one of two forms. A non-empty "ct" field marks a single layer,
     * which is wrapped in a new project sized to the layer; anything else is parsed as a full
     * template. Null or empty JSON, or an invalid result, throws an exception.
     */
    private Project makeContent(String json) throws Exception {
        if (json == null || json.isEmpty()) {
            throw new Exception(AppContext.getString(R.string.string_exception_load_failure));
        }
        JSONObject jsonObject = new JSONObject(json);
        Project project;
        if (!TextUtils.isEmpty(jsonObject.optString("ct"))) {
            Layer layer = SingletonCache.get(TemplateParser.class).parseLayer(new JSONObject(json), new Gson());
            if (layer == null || !layer.isValid()) {
                throw new Exception("Invalid layer content!");
            }
            project = new Project();
            project.setWidth((int) layer.getW());
            project.setHeight((int) layer.getH());
            if (layer instanceof LayerGroup) {
                // The group's position is zeroed and its children become the project's top-level
                // layers; a non-group layer is added as is.
                layer.setX(0);
                layer.setY(0);
                project.setLayers(((LayerGroup) layer).getLayers());
            } else {
                project.getLayers().add(layer);
            }
        } else {
            project = SingletonCache.get(TemplateParser.class).parseTemplate(jsonObject, new Gson());
        }
        if (project == null || !project.isValid()) {
            throw new Exception(AppContext.getString(R.string.string_exception_convert_failure));
        }
        return project;
    }

    /**
     * Loads a contributed work from poster/data/<id>/data.json in the external cache. Only when
     * that JSON is absent or empty does it download <id>.zip and unzip it into that folder.
     * Relative "./" paths are then resolved against the folder.
     */
    private Project loadContribution(long id, String path) throws Exception {
        if (TextUtils.isEmpty(path) || id < 1) {
            throw new Exception("Invalid data url or id！");
        }
        StorageDirs dirs = CacheStore.getByClass(StorageDirs.class);
        final File folder = dirs.getExternalCacheDir(AppContext.getContext(), "poster", "data");
        final File targetFolder = new File(folder, "" + id);
        final File targetFile = new File(targetFolder, "data.json");

        String data = null;

        if (targetFile.exists()) {
            data = FileUtils.readFileToString(targetFile);
        }
        if (data == null || data.isEmpty()) {
            // 需要从远程下载内容
            final String source = path.toLowerCase().startsWith("http") ? path : "https://cdn.example/" + path;
            final File saveFile = new File(folder, id + ".zip");
            File target = RetrofitManager.getInstance().downloadFile(source, saveFile);
            if (target == null) {
                throw new Exception("Data file download failure！");
            }
            targetFolder.mkdirs();
            if (!CacheStore.getByClass(ZipExtractor.class).unzipTo(
                    target,
                    targetFolder.getAbsolutePath())) {
                throw new Exception("Data unzip failure！");
            }
            // If the archive had no data.json, data stays null and makeContent throws its
            // load-failure exception.
            if (targetFile.exists()) {
                data = FileUtils.readFileToString(targetFile);
            }
        }
        Project project = makeContent(data);
        // The trailing separator lets getDefaultPath concatenate the parent and the relative path
        // directly.
        resolveLayerPaths(project, targetFolder.getAbsolutePath() + File.separator);
        return project;
    }

    /**
     * Returns template JSON for an id and type. It uses the database copy when
     * isValidFor(60*60*24*5 = 432000) holds; otherwise it requests the poster REST endpoint with
     * the type and, if non-empty, the md5.
     */
    private String fetchRemoteData(long id, String type, String md5) {
        ExpiringValue<String> remote = PosterDatabase.getInstance().getCachedTemplate(id, type, md5);
        String data;
        if (remote != null && remote.isValidFor(60 * 60 * 24 * 5)) {
            data = remote.getValue();
        } else {
            data = null;
            String params = "?type=" + type;
            if (md5 != null && !md5.isEmpty()) {
                params += "&md5=" + md5;
            }
            Response response = null;
            try {
                response = RetrofitManager.getInstance().getClient().newCall(
                        new Request.Builder()
                                .url("https://cdn.example/api/rest/app/poster/" + id + params)
                                .build()).execute();
                JSONObject object = response.isSuccessful() ? new JSONObject(response.body().string()) : null;
                if (object != null) {
                    // With a null fallback, a missing "data" field yields null; the reply is saved
                    // to the database only when it also has an "md5" field.
                    data = object.optString("data", null);
                    if (data != null && object.has("md5")) {
                        PosterDatabase.getInstance().saveTemplateCache(type, id, object.optString("md5"), data);
                    }
                }
            } catch (Exception e) {
                // Network and parse errors are logged and fall through to the stored copy below.
                e.printStackTrace();
            } finally {
                if (response != null) {
                    // Closing in finally releases the response whether or not parsing succeeded.
                    response.close();
                }
            }
        }
        // Fresh data wins; otherwise any stored value is returned, even an expired one, and null
        // only when neither exists.
        return data != null && !data.isEmpty() ? data : (remote != null && remote.getValue() != null ? remote.getValue() : null);
    }

    /**
     * Builds an empty project from "width,height": "1280,720" gives 1280x720. Null input or a part
     * count other than two gives 1080x1080, and a part ValueParser cannot read becomes 1080.
     */
    private Project parseSize(String size) throws Exception {
        final String[] sizes = size == null
                ? null
                : size.split(",");
        int width = 1080;
        int height = 1080;
        if (sizes != null && sizes.length == 2) {
            width = ValueParser.parseInt(sizes[0], 1080);
            height = ValueParser.parseInt(sizes[1], 1080);
        }
        Project project = new Project();
        project.setWidth(width);
        project.setHeight(height);
        return project;
    }

    /**
     * Reads only the image bounds at the URI and creates a project of that size with the URI as
     * its background element.
     */
    private Project loadUriContent(String uri) throws Exception {
        if (uri == null || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream stream = AppContext.getContext().getContentResolver().openInputStream(Uri.parse(uri));
        BitmapFactory.decodeStream(stream, null, options);
        // openInputStream can return null; otherwise the stream is closed quietly once the bounds
        // are read.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        Project project = new Project();
        project.setWidth(options.outWidth);
        project.setHeight(options.outHeight);
        BackgroundElement element = new BackgroundElement(
                options.outWidth,
                options.outHeight);
        element.setUri(uri);
        project.setBackground(element);
        return project;
    }

    /**
     * Rewrites relative resource paths on the background, the address layer and each top-level
     * layer, and returns false if any top-level layer returned false.
     */
    private boolean resolveLayerPaths(Project project, String parent) {
        if (project == null) {
            return true;
        }
        boolean state = true;
        if (TextUtils.isEmpty(project.getBackground().getUri())) {
            // use a white background when no background image is set.
            project.getBackground().setBackground(Color.WHITE);
        }
        resolveLayerPath(project.getBackground(), parent);
        resolveLayerPath(project.getAddress(), parent);
        List<Layer> layers = project.getLayers();
        int size = layers.size();
        for (int i = 0; i < size; i++) {
            if (!resolveLayerPath(layers.get(i), parent)) {
                state = false;
            }
        }
        return state;
    }

    /**
     * Image elements get their URI and shade rewritten, shape elements only when they have a URI,
     * and groups recurse into their children. Null and other layer types are left untouched and
     * return true.
     */
    private boolean resolveLayerPath(Layer layer, String parent) {
        boolean state = true;
        if (layer == null) {
            return true;
        }
        if (layer instanceof ImageElement) {
            ImageElement element = (ImageElement) layer;
            element.setUri(getDefaultPath(element.getUri(), parent));
            element.setShade(getDefaultPath(element.getShade(), parent));
        } else if (layer instanceof ShapeElement && !TextUtils.isEmpty(((ShapeElement) layer).getUri())) {
            ShapeElement element = (ShapeElement) layer;
            element.setUri(getDefaultPath(element.getUri(), parent));
        } else if (layer instanceof LayerGroup) {
            List<Layer> layers = ((LayerGroup) layer).getLayers();
            int size = layers.size();
            for (int i = 0; i < size; i++) {
                if (!resolveLayerPath(layers.get(i), parent)) {
                    state = false;
                }
            }
        }
        return state;
    }

    /**
     * The type defaults to "tid". tid, urid, gid and ugid fetch remote templates; udid and did
     * read saved works; contribute downloads the package named by the param; uri and size use the
     * param directly. Any other type, a non-positive id for an id-based type, or an invalid
     * project throws the unsupported-data-type exception.
     */
    @Override
    public PosterData apply(@NonNull PosterSource source) throws Exception {
        Project project;
        if (content == null || !content.isValid()) {
            String type = TextUtils.isEmpty(source.getType()) ? "tid" : source.getType();
            if (source.getId() > 0 && ("tid".equals(type) || "urid".equals(type) || "gid".equals(type) || "ugid".equals(type))) {
                // 网络下载
                project = makeContent(fetchRemoteData(source.getId(), type, source.getMd5()));
            } else if (source.getId() > 0 && ("udid".equals(type) || "did".equals(type))) {
                // 从本地数据库加载作品数据
                project = makeContent(PosterDatabase.getInstance().getWorkData(source.getId()));
            } else if (source.getId() > 0 && "contribute".equals(type) && !TextUtils.isEmpty(source.getParam())) {
                // 远程作品。同模板处理，但是需要在原有路径进行地址补完
                project = loadContribution(source.getId(), source.getParam());
            } else if ("uri".equals(type) && !TextUtils.isEmpty(source.getParam())) {
                project = loadUriContent(source.getParam());
            } else if ("size".equals(type) && !TextUtils.isEmpty(source.getParam())) {
                project = parseSize(source.getParam());
            } else {
                project = null;
            }
        } else {
            // The callback below runs on the object deepCopy returns, not on the stored content.
            project = ImageUtils.deepCopy(content);
        }
        if (project == null || !project.isValid()) {
            throw new Exception(AppContext.getString(R.string.string_unsupported_data_type));
        }

        if (callback != null) {
            callback.applyTo(project);
        }

        // The digest is taken after styling, so it reflects the final project.
        PosterData data = new PosterData(source, ImageUtils.digestSerializable(project), project);
        return data;
    }

    /**
     * Setting content makes later apply calls ignore the source's id and type; both setters return
     * this for chaining.
     */
    public PosterLoader setContent(Project content) {
        this.content = content;
        return this;
    }

    public PosterLoader setCallback(StyleBuilder callback) {
        this.callback = callback;
        return this;
    }
}

/*
 * Loads a poster project for an id from a zip package. A non-empty data.json already extracted
 * under the external cache folder poster/data/<id> is reused. Otherwise the zip is downloaded from
 * the configured url, extracted into that folder, and read. The JSON is parsed into a project.
 * Every resource path starting with ./ is then rewritten to a file URI inside the same folder.
 */
package app.poster.convert;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import app.cache.CacheStore;
import app.convert.CanvasJsonParser;
import app.core.AppContext;
import app.design.layer.ImageElement;
import app.design.layer.ShapeElement;
import app.device.util.StorageDirs;
import app.device.util.ZipExtractor;
import app.drawing.project.Project;
import app.file.FileUtils;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.network.RetrofitManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.List;

public class PosterDataLoader implements Function<Long, Project> {

    /**
     * A value that does not start with http, in any letter case, is treated as a path on a fixed
     * asset host.
     */
    private final String url;

    public PosterDataLoader(String url){
        this.url = url;
    }

    private String resolvePath(String path, String target){
        String file = path;
        // Only paths starting with ./ change: with target /x/12/, the path ./img/a.png becomes the
        // file URI of /x/12/img/a.png. Null and other paths are returned as they are.
        if(file != null && file.startsWith("./")){
            file = Uri.fromFile(new File(target + file.substring(2))).toString();
        }
        return file;
    }

    /**
     * Rewrites both the uri and the shade of image elements, and the uri of shape elements that
     * have one. Groups are handled by recursing into each child; a null layer counts as success.
     */
    private boolean resolvePaths(Layer layer, String target){
        if(layer == null){
            return true;
        }
        boolean status = true;
        if(layer instanceof ImageElement){
            ImageElement image = (ImageElement)layer;
            image.setUri(resolvePath(image.getUri(), target));
            image.setShade(resolvePath(image.getShade(), target));
        }else if(layer instanceof ShapeElement && !TextUtils.isEmpty(((ShapeElement)layer).getUri())){
            ShapeElement shape = (ShapeElement)layer;
            shape.setUri(resolvePath(shape.getUri(), target));
        }else if(layer instanceof LayerGroup){
            List<Layer> layers = ((LayerGroup)layer).getLayers();
            final int count = layers.size();
            for (int i = 0; i < count; i++){
                if(!resolvePaths(layers.get(i), target)){
                    status = false;
                }
            }
        }
        return status;
    }

    private boolean resolvePaths(Project project, String target){
        if(project == null){
            return true;
        }
        boolean status = true;
        // A background with no image uri is given solid white before its paths are resolved.
        if(TextUtils.isEmpty(project.getBackground().getUri())){
            project.getBackground().setBackground(Color.WHITE);
        }
        resolvePaths(project.getBackground(), target);
        resolvePaths(project.getAddress(), target);
        List<Layer> layers = project.getLayers();
        final int count = layers.size();
        for (int i = 0; i < count; i++){
            if(!resolvePaths(layers.get(i), target)){
                status = false;
            }
        }
        return status;
    }

    @Override
    public Project apply(@NonNull Long id) throws Exception {
        // id is unboxed here, so it must be non-null; ids below 1 are rejected.
        if(url == null || url.isEmpty() || id < 1){
            throw new Exception("Invalid data url or id！");
        }
        StorageDirs dir = CacheStore.getByClass(StorageDirs.class);
        File zipTarget = dir.getExternalCacheDir(AppContext.getContext(), "poster", "data");
        File unzip = new File(zipTarget, "" + id);
        String data = null;
        File json = new File(unzip, "data.json");
        if(json.exists()){
            data = FileUtils.readFileToString(json);
        }
        // Once a package is extracted, every later call with the same id reads it from disk and
        // does not download again.
        if(data != null && !data.isEmpty()){
            // 本地读取
        }else{
            // 云端下载
            File zip = new File(zipTarget, id + ".zip");
            // A null return from the download is treated as a download failure below.
            zip = RetrofitManager.getInstance().downloadFile((this.url.toLowerCase().startsWith("http") ? this.url : "https://poster.assets.example/" + this.url), zip);
            if(zip != null){
                // The id folder must exist before extraction; the json file path already points
                // inside it.
                unzip.mkdirs();
                // 解压缩文件
                if(CacheStore.getByClass(ZipExtractor.class).unzipTo(zip, unzip.getAbsolutePath())){
                    // If extraction succeeds but data.json is absent, data stays null and the read
                    // failure below is thrown.
                    if(json.exists()){
                        data = FileUtils.readFileToString(json);
                    }
                }else{
                    throw new Exception("Data unzip failure！");
                }
            }else{
                throw new Exception("Data file download failure！");
            }
        }
        if(data == null || data.isEmpty()){
            throw new Exception("json read failure！");
        }
        Project project = new CanvasJsonParser().apply(data);
        // The target ends with a separator, so the text after the ./ prefix can be appended
        // directly.
        resolvePaths(project, unzip.getAbsolutePath() + File.separator);
        return project;
    }
}

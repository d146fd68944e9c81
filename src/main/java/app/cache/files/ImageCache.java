/*
 * Uploads local images and SVG files, referenced by scheme URIs, to cloud storage and returns
 * remote URLs for them; http URIs pass through unchanged. resolveImageUrl chooses the SVG or
 * raster path from the extension, or else from the leading bytes. The cache methods validate the
 * source and then copy or compress it into a temp file in cacheDir named from the URI hash.
 * uploadImage deduplicates by file hash, first against the local database and then against the
 * server. It then uploads the file, records it on the server and caches the URL. Every uploadImage
 * path that reaches its hash check deletes the temp file.
 */
package app.cache.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.bean.ResultModel;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ImageCompressor;
import app.device.util.StorageDirs;
import app.file.HashUtil;
import app.network.RetrofitManager;
import app.upload.UploadFileUtils;
import app.upload.model.UploadResult;
import app.upload.uploader.Uploader;
import app.drawing.SingletonCache;
import app.image3.ImageUtils;
import app.shape.PathFrame;
import app.image2.SvgPathParser;
import app.network.api.PosterApi;
import app.poster.db.PosterDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import retrofit2.Response;

public class ImageCache {


    /**
     * Values are passed as the type argument of uploadImage and sent to the server with the
     * storage record; this class itself passes only TYPE_IMAGE and TYPE_SVG.
     */
    public static class ImageType{

        public static final int TYPE_FILE = 0;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_GIF = 2;
        public static final int TYPE_SVG = 3;
        public static final int TYPE_OTHER = 4;
    }

    /**
     * Directory that holds the temporary copies made before upload; uploadImage deletes them once
     * they are no longer needed.
     */
    private final File cacheDir;

    public ImageCache(){
        // Uses the app cache directory that StorageDirs returns for an empty subpath.
        this(CacheStore.getByClass(StorageDirs.class).getCacheDir(AppContext.getContext(), ""));
    }

    public ImageCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Decodes only the header of the stream, filling outWidth, outHeight and outMimeType without
     * allocating pixels. Returns null for a null URI, an unopenable URI or undecodable content.
     */
    private BitmapFactory.Options readBoundsFromUri(Uri uri){
        BitmapFactory.Options options = null;
        if(uri != null){
            InputStream in = null;
            try {
                in = AppContext.getContext().getContentResolver().openInputStream(uri);
                options = new BitmapFactory.Options();
                // 设置只是解码图片边沿部分。
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }finally {
                if(in != null){
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            // BitmapFactory leaves outWidth at -1 when it cannot decode the data, so -1 marks the
            // input as not an image.
            if(options != null && options.outWidth == -1){
                options = null;
            }
        }
        return options;
    }

    /**
     * Same bounds-only decode as readBoundsFromUri but from a file path; returns null when the
     * file is null or cannot be decoded.
     */
    private BitmapFactory.Options readBoundsFromFile(File file){
        BitmapFactory.Options options = null;
        if(file != null){
            options = new BitmapFactory.Options();
            // 设置只是解码图片边沿部分。
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if(options != null && options.outWidth == -1){
                options = null;
            }
        }
        return options;
    }


    /**
     * 上传指定的文件
     */
    public String uploadImage(@NonNull Uploader uploader, @NonNull File file, @NonNull int type, @NonNull String mime, @NonNull String ext
            , @Nullable String folder, long sId, boolean isId, JSONObject extras){
        // Returns the remote URL or null. Before returning, every path past this check deletes the
        // given file, whether the URL came from the cache, the server or a new upload.
        if(file == null || uploader == null){
            return null;
        }
        long filesize = file.length();
        String md5 = HashUtil.fileHash(file);
        // The suffix keeps id-scoped and URI-scoped uploads of identical content apart; the same
        // bytes uploaded with isId true and false get separate cache entries.
        String cacheKey = md5+(isId?"_id":"_uri");
        // A local hit skips all network calls.
        String url = PosterDatabase.getInstance().getCachedUrl(cacheKey);
        if(url != null && !url.isEmpty()){
            if(file != null && file.exists()){
                file.delete();
            }
            return url;
        }
        //检查文件是否已经上传
        try {
            Response<ResultModel<String>> response = null;
            // The server is asked whether it already stores this hash; a result code of 0 means it
            // does, and its data is used as the URL. Any exception falls through to a normal
            // upload.
            if(md5 != null && !md5.isEmpty() ){
                response = RetrofitManager.createService(PosterApi.class).reportStorage(md5, sId, isId).execute();
            }
            ResultModel<String> resultModel = response != null && response.isSuccessful()?response.body():null;
            if(resultModel != null && resultModel.getCode() == 0){
                if(file != null && file.exists()){
                    file.delete();
                }
                return resultModel.getData();
            }
        }catch (Exception e){

        }
        //开始上传

        UploadResult uploadResult = null;
        try{
            // The remote name is the content hash plus the given extension, e.g. hash "ab12" and
            // ".png" give "ab12.png". If hashing produced nothing, the local file name is used
            // instead.
            uploadResult = uploader.upload(file,folder,
                    TextUtils.isEmpty(md5)?file.getName():(md5+ext),
                    mime
            );
        }catch (Exception e){
            e.printStackTrace();
            uploadResult = null;
        }
        if(extras == null){
            extras = new JSONObject();
        }
        // Image dimensions and MIME type are read from the file here, because the file is deleted
        // just below.
        if(type == ImageType.TYPE_IMAGE){
            BitmapFactory.Options options = readBoundsFromFile(file);
            if(options != null){
                try {
                    extras.put("w", options.outWidth).put("h", options.outHeight).put("type", options.outMimeType);
                }catch (Exception e){
                }
            }
        }
        if(file != null && file.exists()){
            file.delete();
        }
        // A failed upload returns null, but the bounds are still read and the file deleted first.
        if(uploadResult == null){
            return null;
        }

        // Without a successful storage record, this uploader URL is the result and it is not
        // cached locally.
        url = uploadResult.getUrl();
        //记录上传记录
        try {
            Response<ResultModel<String>> response = RetrofitManager.createService(PosterApi.class).addStorage(
                    md5,
                    type,
                    url,
                    mime,
                    filesize,
                    uploadResult.getParam("scene",""),
                    uploadResult.getParam("bucket",""),
                    uploadResult.getName(),
                    extras.toString(),
                    sId,
                    isId
            ).execute();
            ResultModel<String> resultModel = response != null && response.isSuccessful()?response.body():null;
            // Only a server result code of 0 replaces the URL with the server's value and stores
            // it under cacheKey, so later calls with the same content hit the local cache.
            if(resultModel != null && resultModel.getCode() == 0){
                url = resultModel.getData();
                PosterDatabase.getInstance().cacheUrl(cacheKey, url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 缓存图片类型的源文件到云存储，并用此云端地址替换本地url
     */
    public String resolveImageUrl(Uploader uploader,String uri, ImageCompressor compressor){
        if(uri != null && !uri.isEmpty()){
            // Matching is by substring anywhere in the lowercased URI, not only at the end, so a
            // path with ".png" in a directory name also counts as an image. SVG is checked first.
            if(uri.toLowerCase().contains(".svg")){
                uri = cacheSvg(uploader, uri);
            }else if(uri.toLowerCase().contains(".png")
                    || uri.toLowerCase().contains(".jpeg")
                    || uri.toLowerCase().contains(".jpg")){
                uri = cacheImage(uploader, uri, compressor);
            }else{
                // With no known extension, the first bytes of the content are read as a hex string
                // and compared with fixed prefixes; unmatched content leaves the URI unchanged.
                String local = ImageUtils.readUriHeader(Uri.parse(uri), 10);
                if(local.startsWith("3c3f786d6c")){
                    uri = cacheSvg(uploader, uri);
                }else if(local.startsWith("ffd8ff") || local.startsWith("89504e47")){
                    uri = cacheImage(uploader, uri, compressor);
                }
            }
        }
        // May be null when the chosen cache path failed.
        return uri;
    }

    /**
     * 缓存图片类型的源文件到云存储，并用此云端地址替换本地url
     */
    public String cacheImage(Uploader uploader,String uri, ImageCompressor compressor){
        // Uploads into the "images" folder with id 0 and isId true.
        return cacheImageInFolder(uploader, uri, compressor, "images", 0, true);
    }

    /**
     * 缓存图片类型的源文件到云存储，并用此云端地址替换本地url
     */
    public String cacheImageInFolder(Uploader uploader, String uri, ImageCompressor compressor, String folderName, long id, boolean isId){
        if(uri != null && uri.startsWith("http")){
            return uri;
        }
        // After the http check above, a URI needs a scheme separator to be opened; bare paths
        // return null.
        if(uploader == null || uri == null || !uri.contains("://") || uri.startsWith("http")){
            return null;
        }
        // The bounds decode both rejects non-images and supplies the MIME type used for the file
        // name, the compression format and the upload.
        BitmapFactory.Options options = readBoundsFromUri(Uri.parse(uri));
        if(options == null){
            return null;
        }
        //获取mime和后缀名
        String mime = options.outMimeType;
        if(mime == null){
            mime = "image/jpg";
        }
        //复制文件到缓存目录
        File tmp = new File(cacheDir, HashUtil.hash(uri)+mime.replace("image/","."));
        // Non-GIF images are recompressed when a compressor is given, passing 2560, 2560 and 80
        // with PNG format for PNG types and JPEG otherwise. On failure the partial file is removed
        // and null is returned. GIFs, or any image without a compressor, are copied byte for byte.
        if(!mime.contains("/gif") && compressor != null){
            boolean result = compressor.compressToFile(Uri.parse(uri), tmp, 2560, 2560, 80, mime.contains("/png")?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.JPEG);
            if(!result){
                if(tmp.exists()){
                    tmp.delete();
                }
                tmp = null;
            }

        }else{

            tmp = UploadFileUtils.copyUriToFile(Uri.parse(uri), tmp);
        }

        if(tmp == null){
            return null;
        }
        // The same MIME-derived extension is passed so the remote name matches the temp file's
        // extension.
        return uploadImage(uploader, tmp, ImageType.TYPE_IMAGE, mime, mime.replace("image/","."), folderName, id, isId, null);
    }

    /**
     * 缓存图片类型的源文件到云存储，并用此云端地址替换本地url
     */
    public String cacheSvg(Uploader uploader, String uri){
        // Uploads into the "svg" folder with id 0 and isId false, so its cache keys use the "_uri"
        // suffix.
        return cacheSvgInFolder(uploader, uri, "svg", 0,false);
    }

    /**
     * 缓存图片类型的源文件到云存储，并用此云端地址替换本地url
     */
    public String cacheSvgInFolder(Uploader uploader, String uri, String folderName, long id, boolean isId){
        if(uri != null && uri.startsWith("http")){
            return uri;
        }
        if(uploader == null || uri == null || !uri.contains("://") || uri.startsWith("http")){
            return null;
        }
        Uri uriRes = Uri.parse(uri);
        // Parsing the SVG both validates it and provides width and height for the storage record;
        // unparseable content returns null before any copy.
        PathFrame frame = SingletonCache.get(SvgPathParser.class).parseFromUri(AppContext.getContext(), uriRes);
        if(frame == null){
            return null;
        }
        //复制文件到缓存目录
        File tmp = new File(cacheDir, HashUtil.hash(uri)+".svg");
        // The SVG is copied unchanged; copyUriToFile returns null on failure.
        tmp = UploadFileUtils.copyUriToFile(uriRes, tmp);
        if(tmp == null){
            return null;
        }
        // Extras are built here rather than in uploadImage, whose bounds decode runs only for
        // TYPE_IMAGE.
        JSONObject extras = new JSONObject();
        try {
            extras.put("w", frame.getWidth()).put("h", frame.getHeight()).put("type", "image/svg+xml");
        }catch (Exception e){

        }
        return uploadImage(uploader, tmp, ImageType.TYPE_SVG, "image/svg+xml", ".svg", folderName, id, isId, extras);
    }
}

/*
 * Turns a media reference into a decoded bitmap, a local cached copy or PNG bytes. loadBitmap and
 * resolveCachedFile use the same source order: an existing local path first, then an http URL
 * downloaded through downloadFile into the "temp" cache, and otherwise the string parsed as a URI.
 * Large sources go through the ImageCompressor obtained from CacheStore with a 2400 by 2400 bound.
 * readBytes chains decodeCenterSquare and toPngBytes. Failures are reported by returning null
 * rather than by throwing.
 */
package app.image4;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import app.cache.CacheStore;
import app.core.AppContext;
import app.device.util.ImageCompressor;
import app.device.util.StorageDirs;
import app.file.HashUtil;
import app.network.RetrofitManager;
import app.share.content.MediaFile;
import app.upload.UploadFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Returns null for a null bitmap. With clear true the bitmap is recycled after encoding, so
     * the caller must not use it again. PNG is lossless, so the quality value 100 has no effect.
     */
    public static byte[] toPngBytes(Bitmap bitmap, boolean clear){
        if(bitmap == null) return null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if(clear) bitmap.recycle();
        byte[] result = outputStream.toByteArray();
        try {
            outputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap decodeCenterSquare(File file, int maxWidth){
        Bitmap result = null;
        FileInputStream input = null;
        BitmapRegionDecoder decoder = null;
        try {
            input = new FileInputStream(file);
            decoder = BitmapRegionDecoder.newInstance(input, false);
            int w = decoder.getWidth();
            int h = decoder.getHeight();
            // Crops the largest centered square. For a 4000x3000 image the extra 1000 pixels are
            // split evenly, which gives the rectangle from 500,0 to 3500,3000.
            Rect center;
            //获取可裁剪区域
            if (w > h){
                center = new Rect((w - h) / 2, 0, w - (w - h) / 2, h);
            }else {
                center = new Rect(0, (h - w) / 2, w, h - (h - w) / 2);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while half the remaining width still exceeds maxWidth,
            // starting from half the crop width. Example: a crop of 3000 with maxWidth 800 gives p
            // 1500 and sample size 2. Then p drops to 750 and the loop stops, so the region
            // decodes at 1500 pixels wide.
            if(center.width() > maxWidth){
                int p = center.width()/2;
                while(p > maxWidth){
                    options.inSampleSize *= 2;
                    p /= 2;
                }
            }
            result = decoder.decodeRegion(center, options);
        }catch (Exception ignored){
        }finally {
            // Runs on success and on failure. Any decoding or I/O error leaves result null.
            if(decoder != null){
                decoder.recycle();
            }
            if(input != null){
                try {
                    input.close();
                }catch (Exception ignored){
                }
            }
        }
        return result;
    }

    public static Uri getFileUri(File u){
        return AppContext.getUriForFile(u);
    }

    /**
     * Returns null when the media file is null or invalid, or when no source can be resolved.
     * Otherwise the compressor's result is returned unchanged.
     */
    public static Bitmap loadBitmap(MediaFile file, long limit){
        if(file != null && file.isValid()){
            Uri uri = null;
            if(file.getPath() != null && !file.getPath().isEmpty()){
                File u = new File(file.getPath());
                if(u.exists() && u.isFile()){
                    uri = getFileUri(u);
                }
            }
            if(uri == null && file.getUri() != null && !file.getUri().isEmpty()){
                if (file.getUri().toLowerCase().startsWith("http")) {
                    File u = downloadFile(file.getUri(), "temp");
                    if(u != null && u.exists() && u.isFile()){
                        uri = getFileUri(u);
                    }
                }else {
                    uri = Uri.parse(file.getUri());
                }
            }
            if(uri == null){
                return null;
            }
            ImageCompressor compressor = CacheStore.getByClass(ImageCompressor.class);
            Bitmap result = compressor.compressToSize(uri, 2400, 2400, limit);
            return result;
        }
        return null;
    }

    public static File resolveCachedFile(MediaFile file, long limit){
        if(file == null || !file.isValid()){
            return null;
        }
        StorageDirs storageDirs = CacheStore.getByClass(StorageDirs.class);
        File cacheDir = storageDirs.getExternalCacheDir(AppContext.getContext(), "share");
        // The cache name is a hash of the media file's string form, so repeated calls for the same
        // media reuse one target path.
        File targetFile = new File(cacheDir, HashUtil.hash(file.toString()));
        Uri uri = null;
        // The size is measured only when limit is positive. Otherwise it stays 0 and the source is
        // always copied, never compressed.
        long size = 0;
        if(file.getPath() != null && !file.getPath().isEmpty()){
            File source = new File(file.getPath());
            if(source.exists() && source.isFile()){
                uri = getFileUri(source);
                if(limit > 0){
                    size = source.length();
                }
            }
        }
        if(uri == null && file.getUri() != null && !file.getUri().isEmpty()){
            if (file.getUri().toLowerCase().startsWith("http")) {
                File source = downloadFile(file.getUri(), "temp");
                if(source != null && source.exists() && source.isFile()){
                    uri = getFileUri(source);
                    if(limit > 0){
                        size = source.length();
                    }
                }
            }else {
                uri = Uri.parse(file.getUri());
                if(limit > 0){
                    InputStream inputStream = null;
                    try {
                        // A content URI gives no direct length here, so the size is found by
                        // reading the whole stream in 8 KB chunks. A read failure keeps the count
                        // reached so far.
                        inputStream = AppContext.getContext().getContentResolver().openInputStream(uri);
                        byte[] buffer = new byte[8192];
                        int read;
                        while((read = inputStream.read(buffer)) != -1){
                            size += read;
                        }
                    }catch (Exception ignored){
                    }finally {
                        if(inputStream != null){
                            try {
                                inputStream.close();
                            }catch (Exception ignored){

                            }
                        }
                    }
                }
            }
        }
        if(uri == null){
            return null;
        }
        // Compression writes into targetFile, and a false result ends with null. Otherwise the
        // copy helper's returned file replaces targetFile, and the final existence check covers a
        // null or missing result.
        if(limit > 0 && size > limit){
            ImageCompressor compressor = CacheStore.getByClass(ImageCompressor.class);
            if(!compressor.compressToFileBySize(uri, targetFile, 2400, 2400, limit)){
                return null;
            }
        }else {
            targetFile = UploadFileUtils.copyUriToFile(uri, targetFile);
        }
        return targetFile != null && targetFile.exists() ? targetFile : null;
    }

    public static String getCachedPath(MediaFile file, long limit) {
        File result = resolveCachedFile(file, limit);
        return result == null ? null : result.getAbsolutePath();
    }

    public static byte[] readBytes(String path, int maxWidth){
        File file = new File(path);
        if(!file.exists()){
            return null;
        }
        Bitmap bitmap = decodeCenterSquare(file, maxWidth);
        if(bitmap == null){
            return null;
        }
        byte[] bytes = toPngBytes(bitmap, true);
        return bytes;
    }

    public static File downloadFile(String url, String local){
        // Accepts only strings that start with http. The file name is a hash of the URL inside the
        // named cache subfolder, so the same URL always maps to the same local path.
        if(TextUtils.isEmpty(url) || !url.startsWith("http")) return null;
        StorageDirs storageDirs = CacheStore.getByClass(StorageDirs.class);
        File cache = storageDirs.getCacheDir(AppContext.getContext(), local);
        if(cache == null) return null;
        return RetrofitManager.getInstance().downloadFile(url, new File(cache, HashUtil.hash(url)));
    }

    /**
     * Downloads into the "share" cache instead of "temp". Returns null when the URL is rejected or
     * no file comes back.
     */
    public static String getShareFilePath(String url){
        File file = downloadFile(url, "share");
        return file == null ? null : file.getAbsolutePath();
    }
}

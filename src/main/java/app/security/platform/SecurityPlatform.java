/*
 * Base for content-check platforms. It stores the server-provided parameters, lets the subclass
 * reject them in validateParams during construction, and prepares a "security" external cache
 * directory. downloadToCache compresses an image from a URI into a uniquely named temporary file
 * that the caller then owns.
 */
package app.security.platform;

import android.net.Uri;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ImageCompressor;
import app.device.util.StorageDirs;

import java.io.File;
import java.util.Map;
import java.util.Random;

public abstract class SecurityPlatform {

    private final Map<String,String> params;
    private File cacheDir;

    public SecurityPlatform(Map<String,String> params)throws Exception {
        this.params = params;
        // validateParams runs before cacheDir is set, so a throwing subclass aborts construction.
        validateParams(params);
        cacheDir = CacheStore.getByClass(StorageDirs.class).getExternalCacheDir(AppContext.getContext(),"security");
    }

    public String getParam(String key){
        return params == null ? null : params.get(key);
    }

    public Map<String,String> getParams(){
        return this.params;
    }

    public abstract boolean checkText(String text);

    public abstract boolean checkImage(Uri uri);

    public abstract void validateParams(Map<String,String> params) throws Exception;



    public File downloadToCache(Uri uri, int width, int height, long size){
        if(uri == null){
            return null;
        }
        // The name joins the current millis with a random suffix from 100 to 999, making
        // collisions within one millisecond unlikely.
        File output = new File(cacheDir,System.currentTimeMillis()+"_"+(new Random().nextInt(900) + 100));
        if(CacheStore.getByClass(ImageCompressor.class).compressToFileBySize(uri,output,width,height,size)){
            return output;
        }else {
            // A failed compression may leave a partial file, so it is removed and null returned.
            if(output.exists()){
                output.delete();
            }
        }
        return null;
    }

}

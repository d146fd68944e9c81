/*
 * Publishes a local file into the shared media store and reads a file's MIME type from its
 * metadata. publishFile picks a collection Uri and a default directory from the type constant,
 * then branches by SDK level. Below Q it copies the file under external storage and indexes it by
 * path. From Q on it inserts a pending MediaStore row, streams the file into it and then clears
 * the pending flag. After a successful copy the source is deleted unless it already is the target.
 * The publish overloads only default arguments and turn exceptions into null.
 */
package app.device.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.core.AppContext;
import app.file.FileUtils;
import app.log.Logger;

import java.io.File;

public class MediaHelper {

    public static final int TYPE_DEFAULT=0;
    public static final int TYPE_IMAGE=1;
    public static final int TYPE_VIDEO=2;
    public static final int TYPE_AUDIO=3;

    /**
     * TYPE_DEFAULT and any unrecognised value map to the Downloads collection from Q on. Before Q
     * they map to the generic external files table.
     */
    private Uri getContentUri(int type) {
       return type == TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
               : type == TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
               : type == TYPE_AUDIO ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
               : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
               : MediaStore.Files.getContentUri("external");
    }

    /**
     * The names are relative: below Q they are resolved under external storage, and from Q on they
     * are stored as RELATIVE_PATH.
     */
    private String getDirectory(int type) {
       return type == TYPE_IMAGE ? Environment.DIRECTORY_PICTURES
               : type == TYPE_VIDEO ? Environment.DIRECTORY_MOVIES
               : type == TYPE_AUDIO ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_DOWNLOADS;
    }

    /**
     * Returns text/plain when path is null or the retriever rejects it. Otherwise it returns the
     * metadata value, which is null when the file has no MIME key.
     */
    public String extractMimeType(String path){
        String mimeType="text/plain";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            if(path!=null){
                retriever.setDataSource(path);
                mimeType= retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            }
        }catch (RuntimeException ignored) {
        }finally {
            try{
                retriever.release();
            }catch (Exception ignored) {}
        }
        return mimeType;
    }

    /**
     * Empty arguments fall back to the source name, the type's directory and no explicit MIME
     * type; any exception is logged and yields null.
     */
    public Uri publish(Context context, int type, File file) {
        try {
            return publishFile(context, type, file, null,null,null);
        }catch (Exception e){
            Logger.error(e);
        }
        return null;
    }

    public Uri publish(Context context,int type, File file,String directory) {
        try {
            return publishFile(context, type, file, directory,null,null);
        }catch (Exception e){
            Logger.error(e);
        }
        return null;
    }

    public Uri publish(Context context,int type, File file,String directory, String displayName) {
        try {
            return publishFile(context, type, file, directory,displayName,null);
        }catch (Exception e){
            Logger.error(e);
        }
        return null;
    }

    public Uri publishFile(Context context, int type, File source,String directory, String displayName,String mimeType) {
        if (context == null || source == null || !source.exists()) {
            return null;
        }
        Uri uri=null;
        String name=TextUtils.isEmpty(displayName)?source.getName():displayName;
        String path=TextUtils.isEmpty(directory)? getDirectory(type):directory;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File dir=new File(Environment.getExternalStorageDirectory(),path);
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            Uri contentUri = getContentUri(type);
            File target = new File(dir, name);
            // Looks for a media row whose DATA equals the target path. A match gives that row's
            // content Uri, built from its _ID.
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{target.getAbsolutePath()}, null);
            if (cursor != null) {
                 uri = cursor.moveToFirst()?Uri.withAppendedPath(contentUri, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))):null;
                 cursor.close();
            }
            boolean bool=false;
            // A file already indexed at the target is not copied again, so bool stays false and
            // the existing Uri is returned with the source left in place.
            if(uri==null){
                bool=FileUtils.copyFile(target,source);//已存在不用添加
            }
            if(bool){//目录文件复制成功
                if(contentUri!=null){
                    ContentResolver resolver =context.getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.TITLE, name);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                    if(!TextUtils.isEmpty(mimeType)){
                        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                    }
                    try {
                        uri=resolver.insert(contentUri,values);
                    }catch (Exception e){
                        Logger.error(e);
                    }
                    // After the insert, the target file's bytes are also written through the new
                    // Uri.
                    if(uri!=null){
                        FileUtils.copyFileToUri(context,uri,target);
                    }
                }else{
                    uri=AppContext.getUriForFile(target);
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                if(target.getAbsolutePath().equals(source.getAbsolutePath())){
                   //原始文件已在目标目录中 无需删除
                }else{
                    source.delete();
                }
            }
            return uri;
        } else{//复制文件到指定目录
            ContentResolver resolver =context.getContentResolver();
            Uri contentUri = getContentUri(type);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
            // IS_PENDING 1 hides the row while bytes are streamed in. It is set to 0, and the
            // source deleted, only after copyFileToUri succeeds.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            if(!TextUtils.isEmpty(mimeType)){
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            }
            try{
                uri=resolver.insert(contentUri, values);
                if(uri!=null&&FileUtils.copyFileToUri(context,uri,source)){
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null,null);
                    source.delete();
                    return uri;
                }
            }catch (Exception e){
                Logger.error(e);
            }
            // The pending entry of a failed copy is removed again.
            if(uri!=null){
                try{
                    resolver.delete(uri, null, null);
                }catch (Exception ignored){}
            }
            return null;
        }
    }
}

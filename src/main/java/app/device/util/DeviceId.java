/*
 * Produces an identifier meant to outlive a reinstall by keeping it in shared storage. getDeviceId
 * first tries to read a stored id and, if none is found, generates a random one and writes it
 * back. On API 29 and above the id sits in the description of a MediaStore image row titled with
 * DEVICE_ID_FILE; below that it is a plain file in the Downloads folder of external storage.
 * getDeviceId checks the write-storage permission before touching either store.
 */
package app.device.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.file.FileUtils;

import java.io.File;
import java.util.UUID;

public class DeviceId {

    /**
     * Serves both as the MediaStore title to look up and as the file name in Downloads, so
     * changing it orphans ids already stored.
     */
    private final static String DEVICE_ID_FILE = "_edid.dat";


    private String loadStoredId(Context context) {
        if(Build.VERSION.SDK_INT >= 29) {
            String id = "";
            ContentResolver cr = context.getContentResolver();
            String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DESCRIPTION};
            String query = MediaStore.Images.Media.TITLE + "=?";
            String[] params = {DEVICE_ID_FILE};
            // Selects rows whose title equals DEVICE_ID_FILE; only the first match is read, so
            // duplicate rows do not change the result.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, query, params, null);
            if(null == cursor) {
                // A null cursor is reported as an empty id, which makes getDeviceId generate and
                // save a new one.
                return "";
            }
            if (cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
            }
            if(null != cursor) {
                cursor.close();
            }
            return id;
        } else if(Build.VERSION.SDK_INT > 29) {
            long resultId = 0;
            ContentResolver cr = context.getContentResolver();
            String[] projections = {MediaStore.Audio.Media._ID};
            String query = (Build.VERSION.SDK_INT == 29 ? MediaStore.Audio.Playlists.NAME : MediaStore.Audio.Media.TITLE) + "=?";
            String[] params = {DEVICE_ID_FILE};
            Cursor cursor = cr.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projections, query, params, null);
            if(null == cursor) {
                return "";
            }
            if (cursor.moveToFirst()) {
                resultId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            }
            if(null != cursor) {
                cursor.close();
            }
            if(resultId > 0) {
                return FileUtils.readUriToString(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(resultId)).build());
            }
        }else {
            // Below API 29 the id is the whole text of the file in external Downloads.
            return FileUtils.readFileToString(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + File.separator + DEVICE_ID_FILE));
        }
        return "";
    }

    private void saveStoredId(Context context, String id) {
        if(Build.VERSION.SDK_INT >= 29) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // The title and description mirror the query in loadStoredId, which matches on title
            // and reads the description.
            values.put(MediaStore.Images.Media.TITLE, DEVICE_ID_FILE);
            values.put(MediaStore.Images.Media.DESCRIPTION, id);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else if(Build.VERSION.SDK_INT > 29) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, DEVICE_ID_FILE);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, DEVICE_ID_FILE);
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "_odb");
            values.put(MediaStore.Audio.Media.IS_PENDING, 1);
            Uri uri = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            if(null != uri) {
                FileUtils.writeStringToUri(context, uri, id);
                values.clear();
                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                cr.update(uri, values, null, null);
            }
        }else {
            File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            if(!file.exists()) {
                // Creates the Downloads folder first so that writeStringToFile has a parent
                // directory.
                file.mkdirs();
            }
            file = new File(file, DEVICE_ID_FILE);
            FileUtils.writeStringToFile(file, id);
        }
    }

    public String getDeviceId(Context context) {
        // Without a context or without the write-storage permission, this returns an empty string
        // and touches no storage.
        if(null != context
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            String fid = null;
            try {
                fid = loadStoredId(context);
                if(TextUtils.isEmpty(fid)) {
                    // A random UUID in its 36-character dashed form becomes 32 hex characters once
                    // the four dashes are removed.
                    fid = UUID.randomUUID().toString().replace("-", "");
                    saveStoredId(context, fid);
                }
            } catch (Exception e) {
                fid = null;
            }
            // Callers therefore see three kinds of result: empty when not permitted, invalid on
            // failure, and otherwise the stored or newly generated id.
            fid = TextUtils.isEmpty(fid) ? "invalid" : fid;
            return fid;
        }
        return "";
    }

}

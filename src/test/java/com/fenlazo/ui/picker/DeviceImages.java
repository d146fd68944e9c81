/*
 * Stands in for the device's media store in the picker tests. install writes one PNG file per
 * requested size into the app's cache folder, registers an input stream for each image URI and
 * registers this class as the provider of the "media" authority. query then answers any media
 * query with one row per image, newest (highest id) first, filling each requested column from the
 * stored sizes. Image ids are 1-based positions in the size list, so uri(1) is the first size
 * passed.
 */
package com.fenlazo.ui.picker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/** The device's MediaStore for the picker tests: images of the given sizes, newest (highest id) first. */
public class DeviceImages extends ContentProvider {

    /**
     * Width and height of each image, set by install and read by query; it must be set before the
     * provider is queried.
     */
    static int[][] sizes;

    /** Registers the provider under "media" with one PNG a size; image i has id i + 1. */
    public static void install(int[]... imageSizes) throws Exception {
        sizes = imageSizes;
        for (int i = 0; i < sizes.length; i++) {
            File file = file(i + 1);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A blank ARGB image of exactly that width and height, written as PNG to
                // media<id>.png.
                Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // streams, not openFile: closing a ParcelFileDescriptor needs java.io opened to Robolectric
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(Uri.parse(uri(i + 1)), () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        // "media" is the media store's authority, so the content URIs built by uri resolve to this
        // provider.
        Robolectric.setupContentProvider(DeviceImages.class, "media");
    }

    /**
     * The external files URI of the media store with the id appended as a last path segment.
     */
    public static String uri(int id) {
        return MediaStore.Files.getContentUri("external").buildUpon().appendPath(String.valueOf(id)).build().toString();
    }

    private static File file(long id) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + id + ".png");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The cursor's columns follow the caller's projection in its order.
        MatrixCursor cursor = new MatrixCursor(projection);
        // Counts down from the highest id, so with two sizes the rows are id 2, then id 1.
        for (int i = sizes.length; i > 0; i--) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case "_id": row[c] = i; break;
                    case "bucket_id": row[c] = 7; break;
                    case "media_type": row[c] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE; break;
                    // Display name and bucket name are both "Camera"; every row sits in bucket 7.
                    case "_display_name": case "bucket_display_name": row[c] = "Camera"; break;
                    case "mime_type": row[c] = "image/png"; break;
                    case "width": row[c] = sizes[i - 1][0]; break;
                    case "height": row[c] = sizes[i - 1][1]; break;
                    // Any other column, such as a size column, gets the PNG file's length in
                    // bytes.
                    default: row[c] = file(i).length();
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert, delete and update change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

/*
 * Reads images and videos from the external MediaStore Files table and turns the rows into album
 * buckets and media items. listAlbums and listMedia pick a projection by SDK level and pass it
 * through queryMedia. From Android R, queryMedia sends selection, sort, grouping and paging as a
 * query-args Bundle; on older versions it folds them into the raw selection and sort strings. From
 * Q, items are addressed by content URIs built from _ID; below Q, by the file path in the DATA
 * column, and isAvailable checks along the same split. QueryBuilder produces the selection strings
 * these queries take.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.core.AppContext;
import app.picker.model.BucketEntity;
import app.picker.model.ImageMedia;
import app.picker.model.MediaItem;
import app.picker.model.VideoMedia;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaQuery {

    /**
     * Checks whether an item's media can still be opened: from Q by opening a read descriptor on
     * its URI, below Q by checking that its path exists as a file. A stored URI wins over one
     * rebuilt from the id. A null item, a missing app context, or an id of zero or less with no
     * URI gives false.
     */
    public static boolean isAvailable(MediaItem item) {
        if (item == null) return false;
        Context context = AppContext.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = null;
            if (!TextUtils.isEmpty(item.getUri())) {
                uri = Uri.parse(item.getUri());
            } else if (item.getId() > 0) {
                uri = FILES_URI.buildUpon().appendPath(String.valueOf(item.getId())).build();
            }
            if (uri == null || context == null) {
                return false;
            }
            ParcelFileDescriptor descriptor = null;
            try {
                // The descriptor is opened only to prove access, and the finally block closes it
                // even when this return runs. A FileNotFoundException is logged and falls through
                // to the final false.
                descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                return descriptor != null && descriptor.getFileDescriptor() != null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (descriptor != null) {
                    try {
                        descriptor.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else if (!TextUtils.isEmpty(item.getPath())) {
            File file = new File(item.getPath());
            return file.exists();
        }
        return false;
    }

    /**
     * A null path gives null; the conversion itself is left to AppContext.getUriForFile.
     */
    public static Uri pathToUri(String path) {
        if (path == null) return null;
        File file = new File(path);
        return AppContext.getUriForFile(file);
    }

    /**
     * Files table of the external volume, which holds both images and videos; queries filter by
     * media_type through the selection, and row URIs are this base plus the _ID.
     */
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Used from Q, where items are addressed by content URI, so DATA is not read.
     */
    private static final String[] PROJECTION_MEDIA = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
    };
    /**
     * Same columns plus DATA, used below Q, where listMedia fills each item's path from it.
     */
    private static final String[] PROJECTION_MEDIA_PATH = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
    };

    /**
     * Adds only the non-null clauses to a ContentResolver query-args Bundle. Returns null when all
     * five string clauses are null, so a limit on its own yields no Bundle. Limit and offset share
     * one value: limit 20 with offset 40 gives "20 offset 40". A limit of zero or less leaves
     * paging out.
     */
    public Bundle buildQueryArgs(String selection, String[] selectionArgs, String sortOrder,
                                 String groupBy, String having,
                                 int limit, int offset) {
        if (selection == null && selectionArgs == null && sortOrder == null
                && groupBy == null && having == null) {
            return null;
        }
        Bundle args = new Bundle();
        if (selection != null) {
            args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        }
        if (selectionArgs != null) {
            args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        }
        if (sortOrder != null) {
            args.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        }
        if (groupBy != null) {
            args.putString("android:query-arg-sql-group-by", groupBy);
        }
        if (having != null) {
            args.putString("android:query-arg-sql-having", having);
        }
        if (limit > 0) {
            args.putString("android:query-arg-sql-limit", limit + " offset " + offset);
        }
        return args;
    }

    /**
     * Returns the raw cursor over FILES_URI, or null without a context; the caller must close it.
     * Selection arguments are never passed, so values must already be written into the selection
     * string.
     */
    public Cursor queryMedia(Context context, String[] projection, String selection, String sortOrder,
                             String groupBy, String having,
                             int limit, int offset) {
        if (context == null) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getContentResolver().query(FILES_URI, projection, buildQueryArgs(selection, null, sortOrder, groupBy, having, limit, offset), null);
        }
        // group by / having / limit are appended to the raw selection and sort order before Android R
        String args = selection;
        // Grouping is skipped when SDK_INT is 29, which is why listAlbums merges buckets itself on
        // that level. The clause is spliced into the selection so that, once the provider wraps
        // the selection in parentheses, it closes them: "media_type=1" with group by "bucket_id"
        // becomes "media_type=1) group by (bucket_id", read as "(media_type=1) group by
        // (bucket_id)".
        if (groupBy != null && Build.VERSION.SDK_INT != 29) {
            if (TextUtils.isEmpty(selection)) {
                // An always-true placeholder keeps the spliced clause valid when there is no
                // selection.
                args = "0=0";
            }
            if (TextUtils.isEmpty(having)) {
                args = args + String.format(") group by (%s", groupBy);
            } else {
                args = args + String.format(") group by %s having (%s", groupBy, having);
            }
        }

        if (limit > 0) {
            // Paging rides on the sort order: "_id desc" with limit 20 and offset 40 becomes "_id
            // desc limit 20 offset 40".
            sortOrder = sortOrder + " limit " + limit + " offset " + offset;
        }
        return context.getContentResolver().query(FILES_URI, projection, args, null, sortOrder);
    }

    public List<BucketEntity> queryAlbumItems(Context context, String selection) {
        List<BucketEntity> result = new ArrayList<>();
        if (context == null) return result;
        Cursor cursor = context.getContentResolver().query(
                FILES_URI,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PROJECTION_MEDIA : PROJECTION_MEDIA_PATH,
                selection,
                new String[]{},
                MediaStore.Files.FileColumns._ID + " DESC");

        if (cursor == null) return result;
        cursor.close();
        return result;
    }

    /**
     * Used from Q, with no path or count column, since listAlbums there either counts rows itself
     * or sets the count to -1.
     */
    private static final String[] PROJECTION_BUCKET = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * Used below Q together with group by bucket_id, so each row is one bucket, its row count
     * arrives in the alias c and DATA gives a sample path.
     */
    private static final String[] PROJECTION_ALBUM = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            "COUNT(" + MediaStore.Files.FileColumns._ID + ") AS c"
    };

    /**
     * Lists one BucketEntity per bucket matching the selection, with rows ordered by descending
     * _ID. The SDK level decides how count and cover are filled: on Q, rows are merged and counted
     * here; from R, the provider groups them and the count is -1; below Q, the count comes from
     * the grouped count column.
     */
    public ArrayList<BucketEntity> listAlbums(String selection) {
        final Context context = AppContext.getContext();
        ArrayList<BucketEntity> result = new ArrayList<>();
        Cursor cursor = queryMedia(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PROJECTION_BUCKET : PROJECTION_ALBUM,
                selection,
                MediaStore.Files.FileColumns._ID + " desc",
                MediaStore.Files.FileColumns.BUCKET_ID,
                null, 0, 0);
        if (cursor == null) return result;
        if (cursor.moveToFirst()) {
            // getColumnIndex gives -1 for columns not in the projection; c and DATA are read only
            // in the branch below Q, where PROJECTION_ALBUM supplies them.
            final int c = cursor.getColumnIndex("c");
            final int id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            final int data = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            final int bucket_id = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            final int bucket_name = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            do {
                BucketEntity bucketEntity;
                long bucketId = cursor.getInt(bucket_id);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    // grouping is not applied on Q, so rows are merged and counted here
                    int index = result.indexOf(new BucketEntity((int) bucketId, null));
                    if (index >= 0) {
                        bucketEntity = result.get(index);
                    } else {
                        // The first row seen for a bucket creates its entry with count 0 and a
                        // cover URI from that row's _ID, which is the bucket's highest _ID given
                        // the descending sort.
                        bucketEntity = new BucketEntity((int) bucketId, cursor.getString(bucket_name), 0,
                                null,
                                FILES_URI.buildUpon().appendPath(String.valueOf(cursor.getInt(id))).build().toString());
                        result.add(bucketEntity);
                    }
                    // Each row adds one, so three rows from bucket 7 leave that entry with count
                    // 3.
                    bucketEntity.setCount(bucketEntity.getCount() + 1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From R the provider already groups by bucket, so each row is a distinct
                    // bucket, given count -1 and a cover URI from its _ID.
                    result.add(new BucketEntity((int) bucketId, cursor.getString(bucket_name), -1,
                            null,
                            FILES_URI.buildUpon().appendPath(String.valueOf(cursor.getInt(id))).build().toString()));
                } else {
                    // Below Q the grouped row carries its count in c and a file path from DATA
                    // instead of a URI.
                    result.add(new BucketEntity((int) bucketId, cursor.getString(bucket_name), cursor.getInt(c), cursor.getString(data), null));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Pages through matching rows in the given sort order and maps image rows to ImageMedia and
     * video rows to VideoMedia; rows of any other media_type are dropped. From Q each item gets a
     * content URI from _ID and a null path; below Q it gets the DATA path and a null URI.
     */
    public ArrayList<MediaItem> listMedia(String selection, String sort, int limit, int offset) {
        final Context context = AppContext.getContext();
        final ArrayList<MediaItem> result = new ArrayList<>();
        Cursor cursor = queryMedia(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? PROJECTION_MEDIA : PROJECTION_MEDIA_PATH,
                selection, sort, null, null, limit, offset);
        if (cursor == null) return result;
        if (cursor.moveToFirst()) {
            final int id = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            final int displayName = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            final int modifiedAt = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            final int mediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            final int mimeType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            final int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            final int durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            final int widthIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
            final int heightIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
            final int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            MediaItem item;
            do {
                int media_type = cursor.getInt(mediaType);
                String mime = cursor.getString(mimeType);
                String path = null;
                long id_val = cursor.getLong(id);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = FILES_URI.buildUpon().appendPath(String.valueOf(id_val)).build();
                } else {
                    // dataIndex is -1 when DATA is not projected, which leaves the path null
                    // instead of failing the read.
                    path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
                }
                if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    item = new ImageMedia(id_val,
                            cursor.getString(displayName),
                            path,
                            mime,
                            uri == null ? null : uri.toString(),
                            cursor.getLong(sizeIndex),
                            cursor.getLong(modifiedAt),
                            cursor.getInt(widthIndex),
                            cursor.getInt(heightIndex));
                } else if (media_type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item = new VideoMedia(id_val,
                            cursor.getString(displayName),
                            path,
                            mime,
                            uri == null ? null : uri.toString(),
                            cursor.getLong(sizeIndex),
                            cursor.getLong(modifiedAt),
                            cursor.getInt(widthIndex),
                            cursor.getInt(heightIndex),
                            cursor.getLong(durationIndex));
                } else {
                    // In a do-while, continue jumps to the moveToNext condition, so a skipped row
                    // still advances the cursor.
                    continue;
                }
                result.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Builds a selection string for queryMedia from media types, a size cap, a duration cap and a
     * MIME type, joined with AND. Caps of zero or less and an empty MIME type are left out, and
     * with nothing set build returns an empty string.
     */
    public static class QueryBuilder {
        private List<Integer> mediaTypes;
        private long maxSize;
        private long maxDuration;
        private String mimeType;

        public static String imageQuery(String mimeType, long maxZie) {
            return new QueryBuilder().addMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).setMimeType(mimeType).setMaxSize(maxZie).build();
        }

        /**
         * For example, videoQuery("video/mp4", 0, 15000) builds "media_type=3 AND duration<=15000
         * AND mime_type=='video/mp4'"; the size part is dropped because maxSize is 0.
         */
        public static String videoQuery(String mimeType, long maxSize, long maxDuration) {
            return new QueryBuilder().addMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO).setMimeType(mimeType).setMaxSize(maxSize).setMaxDuration(maxDuration).build();
        }

        public QueryBuilder() {
            maxSize = 0;
            maxDuration = 0;
        }

        /**
         * Types are appended without de-duplication; build looks only for the image and video
         * constants, so other types add no clause.
         */
        public QueryBuilder addMediaType(int type) {
            if (mediaTypes == null) {
                mediaTypes = new ArrayList<>();
            }
            mediaTypes.add(type);
            return this;
        }

        public String build() {
            StringBuffer state = new StringBuffer();
            if (mediaTypes != null && mediaTypes.size() > 0) {
                boolean video = mediaTypes.indexOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) >= 0;
                boolean image = mediaTypes.indexOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) >= 0;
                // With both types, the duration cap binds only the video branch: "(media_type=1 OR
                // (media_type=3 AND duration<=15000))", so images pass whatever their duration.
                if (video && image) {
                    state.append("(media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR (media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    if (maxDuration > 0) {
                        state.append(" AND " + MediaStore.Video.VideoColumns.DURATION + "<=" + maxDuration);
                    }
                    state.append("))");
                } else if (image) {
                    state.append("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                } else if (video) {
                    state.append("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    if (maxDuration > 0) {
                        state.append(" AND " + MediaStore.Video.VideoColumns.DURATION + "<=" + maxDuration);
                    }
                }
            }
            // The size cap follows the type clause and so applies to images and videos alike.
            if (maxSize > 0) {
                if (state.length() > 0) {
                    state.append(" AND ");
                }
                state.append(MediaStore.Files.FileColumns.SIZE + "<=" + maxSize);
            }
            if (!TextUtils.isEmpty(mimeType)) {
                if (state.length() > 0) {
                    state.append(" AND ");
                }
                state.append(MediaStore.Files.FileColumns.MIME_TYPE + "=='" + mimeType + "'");
            }
            return state.toString();
        }

        /**
         * The parameter is an Integer so that List.remove(Object) removes the matching value, not
         * the element at that index; an absent type changes nothing.
         */
        public QueryBuilder removeMediaType(Integer type) {
            if (mediaTypes != null) {
                mediaTypes.remove(type);
            }
            return this;
        }

        public QueryBuilder setMaxDuration(long maxDuration) {
            this.maxDuration = maxDuration;
            return this;
        }

        public QueryBuilder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public QueryBuilder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }
    }

}

/*
 * Gathers picker settings through a chained builder, asks for storage permissions, and opens the
 * picker screen with those settings once permission is granted. create() returns a new instance
 * that owns one PickerConfig. Each setter writes into that config and returns this. Every start
 * method returns false when its host is null or no bucket id is set. Otherwise it stores a
 * non-null callback, sends the permission request and returns true before any result arrives. If
 * permission is denied, nothing is launched and the caller hears nothing further.
 */
package app.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.permission.PermissionRequester;
import app.media.MediaQuery;
import app.picker.model.MediaItem;

import cn.quavatro.imagepicker.ImagePickerActivity;

import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    public interface ResultCallback {
        void onResult(List<MediaItem> selected);
    }

    /**
     * Holds the picker's settings; each static setter assigns the value and returns it, and the
     * private constructor means only ImagePicker creates instances.
     */
    public static class PickerConfig {
        private ResultCallback callback;
        private ArrayList<MediaItem> selected;
        private int maxCount;
        private String bucketId;

        private PickerConfig() {
        }

        public static int setMaxCount(PickerConfig config, int count) {
            return config.maxCount = count;
        }

        public static ArrayList setSelected(PickerConfig config, ArrayList items) {
            return config.selected = items;
        }

        public static ResultCallback setCallback(PickerConfig config, ResultCallback callback) {
            return config.callback = callback;
        }

        public static String setBucketId(PickerConfig config, String bucketId) {
            return config.bucketId = bucketId;
        }

        /**
         * The list is emptied in place before the reference is dropped, so a list passed in
         * through setSelected is also emptied for its owner; maxCount and bucketId are kept.
         */
        public void clear() {
            if (selected != null) {
                selected.clear();
            }
            selected = null;
            callback = null;
        }

        public ResultCallback getCallback() {
            return callback;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public String getBucketId() {
            return bucketId;
        }

        /**
         * Creates an empty list on first use and keeps it, so callers never receive null and later
         * calls return the same list.
         */
        public ArrayList<MediaItem> getSelected() {
            if (selected == null) {
                selected = new ArrayList<>();
            }
            return selected;
        }

        /**
         * Only null counts as unset, and the start methods refuse to launch while it is null.
         */
        public boolean hasBucketId() {
            return bucketId != null;
        }
    }

    private PickerConfig config;

    private ImagePicker() {
        this.config = new PickerConfig();
    }

    /**
     * Launches only when permission was granted; after a denial the call ends quietly and the
     * result callback is never reached.
     */
    private void startWithActivityResult(Context context, boolean hasPermission, List<String> granted, List<String> denied, boolean forever) {
        if (hasPermission) {
            ImagePickerActivity.startWithContext(context, this.config);
        }
    }

    private void startWithFragmentResult(Fragment fragment, boolean hasPermission, List<String> granted, List<String> denied, boolean forever) {
        if (hasPermission) {
            ImagePickerActivity.startWithFragment(fragment, this.config);
        }
    }

    private void startWithFragmentActivityResult(FragmentActivity activity, boolean hasPermission, List<String> granted, List<String> denied, boolean forever) {
        if (hasPermission) {
            ImagePickerActivity.startWithActivity(activity, this.config);
        }
    }

    /**
     * Each call starts from a new config, so settings do not carry over from one picker to the
     * next.
     */
    public static ImagePicker create() {
        return new ImagePicker();
    }

    /**
     * Passes no callback, so only a callback set earlier through setCallback is used.
     */
    public boolean startFromActivity(Activity activity) {
        return startFromContextWithCallback(activity, null);
    }

    public boolean startFromContext(Context context) {
        return startFromContextWithCallback(context, null);
    }

    public boolean startFromContextWithCallback(Context context, ResultCallback callback) {
        // Context and bucket id must be present. Otherwise no permission request is made and false
        // is returned. A null callback keeps any callback set earlier, as the fragment variant does.
        if (context == null || !config.hasBucketId()) {
            return false;
        }
        if (callback != null) {
            PickerConfig.setCallback(config, callback);
        }
        // Both write and read storage permissions are requested; the lambda runs later, so the
        // true below means the request was sent, not that the picker opened.
        PermissionRequester.requestPermissions(context, (hasPermission, granted, denied, forever) ->
                        startWithActivityResult(context, hasPermission, granted, denied, forever)
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return true;
    }

    public boolean startFromFragment(Fragment fragment) {
        return startFromFragmentWithCallback(fragment, null);
    }

    public boolean startFromFragmentWithCallback(Fragment fragment, ResultCallback callback) {
        if (fragment == null || !config.hasBucketId()) {
            return false;
        }
        if (callback != null) {
            PickerConfig.setCallback(config, callback);
        }
        // Fragment hosts use a requester bound to the host instead of the static context request.
        PermissionRequester requester = new PermissionRequester(fragment);
        requester.dispatchRequest((hasPermission, granted, denied, forever) ->
                startWithFragmentResult(fragment, hasPermission, granted, denied, forever)
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return true;
    }

    public boolean startFromFragmentActivityWithCallback(FragmentActivity activity, ResultCallback callback) {
        if (activity == null || !config.hasBucketId()) {
            return false;
        }
        if (callback != null) {
            PickerConfig.setCallback(config, callback);
        }
        // Same flow as the fragment variant, with the requester bound to the activity.
        PermissionRequester requester = new PermissionRequester(activity);
        requester.dispatchRequest((hasPermission, granted, denied, forever) ->
                        startWithFragmentActivityResult(activity, hasPermission, granted, denied, forever)
                , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return true;
    }

    public ImagePicker setCallback(ResultCallback callback) {
        PickerConfig.setCallback(config, callback);
        return this;
    }

    public ImagePicker setMaxCount(int count) {
        PickerConfig.setMaxCount(config, count);
        return this;
    }

    /**
     * A null builder leaves the current bucket id unchanged; otherwise the string the builder
     * builds becomes the bucket id.
     */
    public ImagePicker setBucket(MediaQuery.QueryBuilder builder) {
        if (builder != null) {
            PickerConfig.setBucketId(config, builder.build());
        }
        return this;
    }

    /**
     * Passing null clears the id, and later start calls then return false.
     */
    public ImagePicker setBucketId(String id) {
        PickerConfig.setBucketId(config, id);
        return this;
    }

    public ImagePicker setSelected(ArrayList<MediaItem> selected) {
        PickerConfig.setSelected(config, selected);
        return this;
    }

    /**
     * Takes the bucket id from the string returned by MediaQuery.QueryBuilder.imageQuery.
     */
    public ImagePicker useDefaultBucket() {
        return setBucketId(MediaQuery.QueryBuilder.imageQuery(null, 0L));
    }

    /**
     * Takes the bucket id from MediaQuery.QueryBuilder.videoQuery instead of the image query.
     */
    public ImagePicker useDefaultBucketWithSize() {
        return setBucketId(MediaQuery.QueryBuilder.videoQuery(null, 0L, 0L));
    }

}

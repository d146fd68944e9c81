/*
 * Stands for one media bucket: an integer id, a display name, an item count, and a file path or
 * content uri. Equality rests on the id alone, and an Integer equal to the id also compares equal.
 * On SDK levels below 29 the uri is filled in from the path the first time it is asked for, then
 * kept.
 */
package app.picker.model;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.media.MediaQuery;

public class BucketEntity {
    private int id;
    private int count;
    private String name, uri, path;

    public BucketEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public BucketEntity(int id, String name, int count, String path, String uri) {
        this(id, name);
        this.count = count;
        this.path = path;
        this.uri = uri;
    }

    public int getCount() {
        return count;
    }

    public String getUri() {
        // Runs only below API 29 with an empty uri and a non-empty path; a successful conversion
        // is stored so it runs once, while a null result leaves uri null and the conversion is
        // tried again on the next call.
        if (TextUtils.isEmpty(uri) && Build.VERSION.SDK_INT < 29 && !TextUtils.isEmpty(path)) {
            Uri uri = MediaQuery.pathToUri(path);
            this.uri = uri != null ? uri.toString() : null;
        }
        return uri;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The Integer check comes before the class check, so bucket.equals(5) is true when id is
        // 5, while Integer.equals(bucket) stays false.
        if (obj == null) {
            return false;
        } else if (obj instanceof Integer && (int) obj == id) {
            // an Integer holding the same id counts as equal
            return true;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        // From here obj is a BucketEntity of the same class; name, count and uri play no part in
        // equality.
        BucketEntity entity = (BucketEntity) obj;
        return id == entity.id;
    }

    /**
     * Returns the stored uri without the path conversion that getUri does, so it can be null until
     * getUri has run.
     */
    public String getCachedUri() {
        return uri;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Leaves out path and uri.
        return "BucketEntity{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", count=" + count +
                '}';
    }
}

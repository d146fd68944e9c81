/*
 * Maps resources in the raw folder to file Uris without reading their contents, keeping up to 60
 * entries in memory; because it uses the same folder name as RawCache, it resolves its directory
 * with the same arguments.
 */
package app.cache.resource.impl;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.cache.resource.ResourceCache;

import java.io.File;

public class UriCache extends ResourceCache<Uri> {
    public UriCache() {
        super("raw");
    }

    @Override
    public LruCache<String, Uri> createMemoryCache() {
        return new LruCache<>(60);
    }

    @Override
    public Uri decode(@NonNull File file) {
        return Uri.fromFile(file);
    }
}

/*
 * Caches Typeface objects built from files in the font folder, keeping up to ten of them in
 * memory.
 */
package app.cache.resource.impl;

import android.graphics.Typeface;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.cache.resource.ResourceCache;
import app.log.Logger;

import java.io.File;

public class FontCache extends ResourceCache<Typeface> {
    public FontCache() {
        super("font");
    }

    @Override
    public LruCache<String, Typeface> createMemoryCache() {
        return new LruCache<>(10);
    }

    @Override
    public Typeface decode(@NonNull File file) {
        //读取字体文件
        if (file != null && file.exists()) {
            try {
                return Typeface.createFromFile(file);
            } catch (Exception e) {
                // Deleting a file that Typeface cannot read makes the next load fetch it again
                // instead of failing on the same file.
                file.delete();
                Logger.error("字体加载失败:" + e.getMessage());
            }
        }
        return null;
    }
}

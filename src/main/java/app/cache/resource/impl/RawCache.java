/*
 * Decodes files in the raw folder into a Bitmap, an SVG parse result or, failing both, a file Uri.
 * The type is chosen from the first bytes of the file. Values are held in a memory cache sized
 * from the heap, and prepareValue filters each hit so a recycled bitmap is dropped and a PathFrame
 * is handed out as a clone.
 */
package app.cache.resource.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.cache.resource.ResourceCache;
import app.drawing.SingletonCache;
import app.image2.SvgPathParser;
import app.image3.ImageUtils;
import app.shape.PathFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RawCache extends ResourceCache {

    public RawCache() {
        super("raw");
    }

    @Override
    public LruCache createMemoryCache() {

        // One tenth of the maximum heap, clamped to the int range, is the budget passed to
        // BitmapLruCache.
        long maxMemory = Runtime.getRuntime().maxMemory() / 10;

        return new BitmapLruCache(maxMemory > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxMemory);
    }

    @Override
    public Object decode(@NonNull File file) {
        Object decode = null;
        String header = ImageUtils.readFileHeader(file, 10);
        if (header != null) {
            header = header.toUpperCase();
            // Files with this header prefix go to the SVG parser, and a failed parse deletes the
            // file so it will be fetched again.
            if (header.startsWith("3C3F786D6C")) {
                try (FileInputStream in = new FileInputStream(file)) {
                    SvgPathParser parser = SingletonCache.get(SvgPathParser.class);
                    decode = parser.parseSvg(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (decode == null) {
                    file.delete();
                }
            } else if (header.startsWith("FFD8FF") || header.startsWith("89504E47")) {
                // The other two prefixes are decoded with BitmapFactory, and any other header
                // skips decoding.
                decode = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if (decode == null) {
                // A file that decoded to nothing falls back to its Uri, so null is returned only
                // when no header could be read.
                decode = Uri.fromFile(file);
            }
        }
        return decode;
    }

    @Override
    public Object prepareValue(@NonNull Object value) {
        if (value instanceof Bitmap && ((Bitmap) value).isRecycled()) {
            value = null;
        } else if (value instanceof PathFrame) {
            // Each hit returns a clone, so a caller that modifies the frame does not change the
            // cached one.
            value = ((PathFrame) value).clone();
        }
        return value;
    }

    public static class BitmapLruCache extends LruCache<String, Object> {
        public BitmapLruCache(int maxSize) {
            // Capacity and sizes are both counted in eighths of a byte. With a 256 MB heap,
            // 26843545 bytes become 3355443 units, and a 1000x1000 ARGB_8888 bitmap of 4000000
            // bytes costs 500000 units.
            super(maxSize / 8);//Bitmap预估值
        }

        @Override
        public int sizeOf(@NonNull String key, @NonNull Object value) {
            // A value that is not a Bitmap counts as 512 units, about 4 KB of the budget.
            int size = 512;//默认大小
            if (value instanceof Bitmap) {
                size = ((Bitmap) value).getByteCount() / 8;
            }
            return size;
        }
    }
}

/*
 * A MediaItem with no state of its own; every argument, the mime string included, goes unchanged
 * to MediaItem's constructor.
 */
package app.picker.model;

public class ImageMedia extends MediaItem {

    public ImageMedia(long id, String name, String path, String mime, String uri, long size, long modified,
                      int width, int height) {
        super(id, name, path, mime, uri, size, modified, width, height);
    }
}

/*
 * A MediaItem that also keeps a duration; the other nine arguments go unchanged to MediaItem's
 * constructor.
 */
package app.picker.model;

public class VideoMedia extends MediaItem {
    private long duration;

    public VideoMedia(long id, String name, String path, String mime, String uri, long size, long modified,
                      int width, int height, long duration) {
        super(id, name, path, mime, uri, size, modified, width, height);
        this.duration = duration;
    }
}

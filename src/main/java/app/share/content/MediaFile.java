/*
 * Serializable pair of a uri and a local path that identifies one file to share.
 */
package app.share.content;

import java.io.Serializable;

public class MediaFile implements Serializable {
    /**
     * 需要分享的文件uri
     */
    private String uri;
    /**
     * 需要分享的文件路径
     */
    private String path;

    public MediaFile(){}

    public MediaFile(String uri, String path){
        this.uri = uri;
        this.path = path;
    }

    public boolean isValid(){
        // Valid when at least one of uri or path is non-empty: uri "" with path "/a.png" is valid,
        // while both null is not.
        return !((this.uri == null || this.uri.isEmpty())
                && (this.path == null || this.path.isEmpty()));
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Null fields print as "null", for example "null_/a.png".
        return uri + "_" + path;
    }
}

/*
 * Describes one uploaded file: its public URL, remote name, local path and optional string
 * parameters, which the uploaders fill with scene and bucket.
 */
package app.upload.model;

import java.util.HashMap;
import java.util.Map;

public class UploadResult {

    private String url;

    private String name;

    private String path;

    private Map<String,String> params;

    public UploadResult() {
    }

    /**
     * The params map is created on first use, so getParams returns null until a param is put or a
     * map is set.
     */
    public void putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns def when key is null, no map exists or the key is absent. A key that is present with
     * a null value returns null, not def.
     */
    public String getParam(String key, String def) {
        if (key != null && params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return def;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UploadResult{" +
                "url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", params=" + params +
                '}';
    }

    public UploadResult(String url, String name, String path, Map<String, String> params) {
        this.url = url;
        this.name = name;
        this.path = path;
        this.params = params;
    }
}

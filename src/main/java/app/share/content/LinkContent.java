package app.share.content;

/**
 * A mini-program link: a web page plus the program's name (WeChat userName), appid (QQ), path and
 * type.
 */
public class LinkContent extends WebContent {
    private String name;
    private String appid;
    private String path;
    private String type;

    public LinkContent(String title, String decorate, String imagePath, String imageUri, String url,
                       String name, String appid, String path, String type) {
        super(title, decorate, imagePath, imageUri, url);
        this.name = name;
        this.appid = appid;
        this.path = path;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getAppid() {
        return appid;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }
}

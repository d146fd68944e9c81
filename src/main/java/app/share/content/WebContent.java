/*
 * Link-style share content with a title, url, description and icon MediaFile. VideoContent and
 * AudioContent extend it and inherit its validity rule.
 */
package app.share.content;

import android.text.TextUtils;

public class WebContent extends ShareContent {
    /**
     * 分享的web地址,视频地址
     */
    private String url;
    /**
     * 分享内容的内容
     */
    private String description;
    /**
     * 分享内容的图标
     */
    private MediaFile image;

    public WebContent(String title, String decorate, String imagePath, String imageUri, String url){
        super.setTitle(title);
        this.url = url;
        this.description = decorate;
        // The icon MediaFile is created even when imageUri and imagePath are both null, so
        // getImage is non-null here but may fail MediaFile.isValid.
        this.image = new MediaFile(imageUri, imagePath);
    }
    /**
     * Leaves image null, so getImagePath and getImageUri return null until setImage is called.
     */
    public WebContent() {}

    @Override
    public boolean isValid() {
        // Needs both a non-empty title from ShareContent and a non-empty url; the description and
        // icon are not checked.
        return super.isValid() && !TextUtils.isEmpty(this.url);
    }

    /**
     * 获取分享的地址
     * @return 地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取分享的描述内容
     * @return 内容
     */
    public String getDescription() {
        return description;
    }

    /**
     * 获取分享的图标文件的复合对象
     * @return 图标
     */
    public MediaFile getImage() {
        return image;
    }

    /**
     * 获取分享的图标文件的本地地址
     * @return 图标文件的本地地址
     */
    public String getImagePath(){
        return image == null ? null : this.image.getPath();
    }

    /**
     * 获取分享的图标文件的远程地址
     * @return 图标文件的远程地址
     */
    public String getImageUri(){
        return image == null ? null : this.image.getUri();
    }

    /**
     * 设置分享内容的图标
     * @param image 分享内容的图标
     */
    public void setImage(MediaFile image) {
        this.image = image;
    }

    /**
     * 设置分享内容的描述
     * @param description 分享内容的描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置分享的地址
     * @param url 分享的地址
     */
    public void setUrl(String url) {
        this.url = url;
    }
}

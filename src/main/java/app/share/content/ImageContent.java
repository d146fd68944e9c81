/*
 * Collects one or more images as MediaFile entries for sharing; the content counts as valid once
 * there is at least one entry.
 */
package app.share.content;

import java.util.ArrayList;
import java.util.List;

public class ImageContent extends ShareContent {
    /**
     * 需要分享的图片资源
     */
    private List<MediaFile> images;

    public ImageContent(){}
    public ImageContent(String uri){
        this.add(uri, null);
    }
    /**
     * Takes path first, while add takes uri first.
     */
    public ImageContent(String path, String uri){
        this.add(uri, path);
    }

    /**
     * 添加图片
     * @param uri       图片的原始地址
     * @param path      图片的缓存地址
     * @return          当前添加图片后的内容列表
     */
    public List<MediaFile> add(String uri, String path){
        if(this.images == null){
            this.images = new ArrayList<>();
        }
        // A call with both values null adds nothing but still creates and returns the list. Empty
        // strings are kept, so add("", "") stores an entry whose MediaFile.isValid is false.
        if(uri != null || path != null){
            this.images.add(new MediaFile(uri, path));
        }
        return this.images;
    }

    /**
     * 是否是多图片分享
     * @return 是否是多图片分享
     */
    public boolean isMulti(){
        // Needs two or more entries; a single image gives false.
        return this.images != null && this.images.size() > 1;
    }

    /**
     * 获取第一个添加的分享图片
     * @return 图片对象
     */
    public MediaFile getImage(){
        if(this.images != null && this.images.size() > 0){
            return this.images.get(0);
        }
        return null;
    }

    /**
     * 获取全部的需要分享的图片对象
     * @return 分享图片列表
     */
    public List<MediaFile> getImages() {
        if(this.images == null){
            this.images = new ArrayList<>();
        }
        return this.images;
    }

    /**
     * 判断内容是否有效
     * @return 是否有效
     */
    public boolean isValid(){
        // Counts entries only and does not check whether each MediaFile is valid.
        return this.images != null && this.images.size() > 0;
    }
}

/*
 * Web-style share content that carries a video MediaFile next to the inherited title, description,
 * image and url.
 */
package app.share.content;

public class VideoContent extends WebContent {
    /**
     * 分享内容的地址
     */
    private MediaFile media;

    /**
     * Uses the empty WebContent constructor, so title and url are null and isValid is false until
     * both are set; the video media does not affect validity.
     */
    public VideoContent(String videoUri){
        this.setMedia(videoUri, null);
    }
    public VideoContent(String title, String decorate, String imagePath, String imageUri, String videoUrl, String videoUri){
        super(title, decorate, imagePath, imageUri, videoUrl);
        this.setMedia(videoUri, null);
    }

    public MediaFile getMedia() {
        return media;
    }

    public void setMedia(String videoUri, String videoPath){
        this.media = new MediaFile(videoUri, videoPath);
    }

    public void setMedia(MediaFile media) {
        this.media = media;
    }
}

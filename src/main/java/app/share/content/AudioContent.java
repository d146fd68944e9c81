/*
 * Web-style share content that carries an audio MediaFile next to the inherited title,
 * description, image and url.
 */
package app.share.content;

public class AudioContent extends WebContent {
    /**
     * 分享内容的地址
     */
    private MediaFile media;

    /**
     * Uses the empty WebContent constructor, so title and url are null and isValid is false until
     * both are set; the audio media does not affect validity.
     */
    public AudioContent(String audioUri){
        this.setMedia(audioUri, null);
    }
    public AudioContent(String title, String decorate, String imagePath, String imageUri, String videoUrl, String audioUri){
        super(title, decorate, imagePath, imageUri, videoUrl);
        this.setMedia(audioUri, null);
    }

    public MediaFile getMedia() {
        return media;
    }

    public void setMedia(String audioUri, String audioPath){
        this.media = new MediaFile(audioUri, audioPath);
    }

    public void setMedia(MediaFile media) {
        this.media = media;
    }
}

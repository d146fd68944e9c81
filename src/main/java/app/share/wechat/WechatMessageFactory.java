/*
 * Turns each kind of share content into a WeChat SDK WXMediaMessage, one convert method per
 * content type, with no state kept between calls beyond the type handed to the base converter.
 * Each method picks an SDK media object, fills it from the content, and wraps it in a message with
 * title and description where the content has them. Image and file content are first resolved to a
 * cached local file and passed to WeChat as a share Uri; if no file resolves, the method returns
 * null. Thumbnails come from ImageUtils.readBytes and are dropped whenever they exceed 30 KB.
 */
package app.share.wechat;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import app.core.AppContext;
import app.image4.ImageUtils;
import app.share.content.AudioContent;
import app.share.content.FileContent;
import app.share.content.ImageContent;
import app.share.content.LinkContent;
import app.share.content.ShareContent;
import app.share.content.TextContent;
import app.share.content.VideoContent;
import app.share.content.WebContent;
import app.share.convert.ContentConverter;

import java.io.File;

/**
 * 将分享内容转换为微信消息
 */
public class WechatMessageFactory extends ContentConverter<WXMediaMessage> {
    /**
     * The type string goes unchanged to ContentConverter.
     */
    public WechatMessageFactory(String type) {
        super(type);
    }

    @Override
    public WXMediaMessage convertImage(ImageContent content) {
        WXMediaMessage rsp = null;
        // The second argument is 1024 * 1024 * 8 = 8,388,608; a null result ends the conversion
        // with null, so no message is built.
        File     file = ImageUtils.resolveCachedFile(content.getImage(), 1024 * 1024 * 8);
        if (file == null) return null;
        WXImageObject imgObj = new WXImageObject();
        // The Uri is granted for the WeChat package; if none comes back, the image object is left
        // without a path but the message is still returned.
        Uri    uri    = AppContext.getShareUri(file, "com.tencent.mm");
        if (uri != null) {
            imgObj.setImagePath(uri.toString());
        }
        rsp = new WXMediaMessage();
        rsp.mediaObject = imgObj;
        // 设置缩略图  取原始图片降低清晰度
        rsp.thumbData = ImageUtils.readBytes(file.getAbsolutePath(), 150);
        // 30 * 1024 = 30,720 bytes: a 40,000-byte thumbnail is cleared so the message carries
        // none, while a 20,000-byte one is kept.
        if (rsp.thumbData != null && rsp.thumbData.length > 30 * 1024) {
            rsp.thumbData = null;
        }
        return rsp;
    }

    @Override
    public WXMediaMessage convertContent(ShareContent content) {
        WXMediaMessage rsp = null;
        // Only FileContent is handled here; any other ShareContent falls through and yields null.
        if (content instanceof FileContent) {
            File     file = ImageUtils.resolveCachedFile(((FileContent) content).getFile(), 1024 * 1024 * 8);
            if (file == null) return null;
            // The file is sent as an emoji object, with its path taken from the same kind of share
            // Uri as in convertImage.
            WXEmojiObject imgObj = new WXEmojiObject();
            Uri    uri    = AppContext.getShareUri(file, "com.tencent.mm");
            if (uri != null) {
                imgObj.setEmojiPath(uri.toString());
            }
            rsp = new WXMediaMessage(imgObj);
            // The title is copied only when non-empty, leaving the SDK default otherwise.
            if (!TextUtils.isEmpty(content.getTitle())) {
                rsp.title = content.getTitle();
            }
            // 设置缩略图  取原始图片降低清晰度
            rsp.thumbData = ImageUtils.readBytes(file.getAbsolutePath(), 150);
            if (rsp.thumbData != null && rsp.thumbData.length > 30 * 1024) {
                rsp.thumbData = null;
            }
        }
        return rsp;
    }

    @Override
    public WXMediaMessage convertLink(LinkContent content) {
        String imgPath;
        // An explicit image path wins; only when it is empty is a path derived from the image Uri,
        // which may itself be empty, meaning no thumbnail.
        if (!TextUtils.isEmpty(content.getImagePath())) {
            imgPath = content.getImagePath();
        } else {
            imgPath = ImageUtils.getShareFilePath(content.getImageUri());
        }
        // Link content becomes a mini program object: the URL, the name as userName and the path
        // are copied straight across.
        WXMiniProgramObject linkObj = new WXMiniProgramObject();
        linkObj.webpageUrl = content.getUrl();
        linkObj.userName = content.getName();
        linkObj.path = content.getPath();
        if (!TextUtils.isEmpty(content.getType())){
            try {
                // A non-numeric type such as "abc" throws here, the exception is swallowed, and
                // miniprogramType keeps its default.
                linkObj.miniprogramType = Integer.parseInt(content.getType());
            } catch (Exception e) {
            }
        }

        WXMediaMessage rsp = new WXMediaMessage(linkObj);
        rsp.title = content.getTitle();
        rsp.description = content.getDescription();
        if (!TextUtils.isEmpty(imgPath)) {
            rsp.thumbData = ImageUtils.readBytes(imgPath, 150);
            if (rsp.thumbData != null && rsp.thumbData.length > 30 * 1024) {
                rsp.thumbData = null;
            }
        }
        return rsp;
    }

    @Override
    public WXMediaMessage convertVideo(VideoContent content) {
        WXMusicObject wxMusicObject = new WXMusicObject();
        // Both URL fields get the same value; the media URI is added only when it starts with
        // "http", so a local path like "/sdcard/x" is not passed on.
        wxMusicObject.musicUrl = wxMusicObject.musicLowBandUrl = content.getUrl();
        if (content.getMedia()!=null && content.getMedia().getUri()!=null&& content.getMedia().getUri().startsWith("http")){
            wxMusicObject.musicDataUrl =wxMusicObject.musicLowBandDataUrl =  content.getMedia().getUri();
        }
        WXMediaMessage msg = new WXMediaMessage(wxMusicObject);
        msg.title = content.getTitle();
        msg.description = content.getDescription();
        // Here the limit is 0 rather than 8 MB; a null file only means no thumbnail, and the
        // message is still returned.
        File file = ImageUtils.resolveCachedFile(content.getImage(), 0);
        if (file != null) {
            msg.thumbData = ImageUtils.readBytes(file.getAbsolutePath(), 150);
            if (msg.thumbData != null && msg.thumbData.length > 30 * 1024) {
                msg.thumbData = null;
            }
        }
        return msg;
    }

    @Override
    public WXMediaMessage convertText(TextContent content) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content.getText();
        // The text goes into both the text object and the message description.
        WXMediaMessage rsp = new WXMediaMessage();
        rsp.mediaObject = textObj;
        rsp.description = content.getText();
        return rsp;
    }

    @Override
    public WXMediaMessage convertAudio(AudioContent content) {
        WXVideoObject wxVideoObject = new WXVideoObject();
        // Without an "http" media URI both video URL fields stay unset, but the message is still
        // built and returned.
        if (content.getMedia()!=null && content.getMedia().getUri()!=null&& content.getMedia().getUri().startsWith("http")){
            wxVideoObject.videoUrl = wxVideoObject.videoLowBandUrl = content.getMedia().getUri();
        }
        WXMediaMessage msg = new WXMediaMessage(wxVideoObject);
        msg.title = content.getTitle();
        msg.description = content.getDescription();
        File file = ImageUtils.resolveCachedFile(content.getImage(), 0);
        if (file != null) {
            msg.thumbData = ImageUtils.readBytes(file.getAbsolutePath(), 150);
            if (msg.thumbData != null && msg.thumbData.length > 30 * 1024) {
                msg.thumbData = null;
            }
        }
        return msg;
    }

    @Override
    public WXMediaMessage convertWeb(WebContent content) {
        String imgPath;
        if (!TextUtils.isEmpty(content.getImagePath())) {
            imgPath = content.getImagePath();
        } else {
            imgPath = ImageUtils.getShareFilePath(content.getImageUri());
        }
        // Web content maps to a webpage object that carries only the URL; title, description and
        // thumbnail go on the message.
        WXWebpageObject linkObj = new WXWebpageObject();
        linkObj.webpageUrl = content.getUrl();
        WXMediaMessage rsp = new WXMediaMessage(linkObj);
        rsp.title = content.getTitle();
        rsp.description = content.getDescription();
        if (!TextUtils.isEmpty(imgPath)) {
            rsp.thumbData = ImageUtils.readBytes(imgPath, 150);
            if (rsp.thumbData != null && rsp.thumbData.length > 30 * 1024) {
                rsp.thumbData = null;
            }
        }
        return rsp;
    }


}

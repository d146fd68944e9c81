/*
 * Builds Weibo SDK WeiboMultiMessage objects from share content. Text becomes a TextObject, and
 * images become an ImageObject or a MultiImageObject. Web pages, video and audio all become a
 * WebpageObject with an optional thumbnail. Generic content and links yield null, which
 * WeiboPlatform.shareData reports as a conversion failure.
 */
package app.share.wechat;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import app.core.AppContext;
import app.share.content.AudioContent;
import app.share.content.ImageContent;
import app.share.content.LinkContent;
import app.share.content.MediaFile;
import app.share.content.ShareContent;
import app.share.content.TextContent;
import app.share.content.VideoContent;
import app.share.content.WebContent;
import app.share.convert.ContentConverter;
import app.image4.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class WeiboParamsBuilder extends ContentConverter<WeiboMultiMessage> {
    public WeiboParamsBuilder(String name) {
        super(name);
    }

    @Override
    public WeiboMultiMessage convertContent(ShareContent shareContent) {
        return null;
    }

    @Override
    public WeiboMultiMessage convertImage(ImageContent imageContent) {
        // Invalid image content is rejected before any message or bitmap work.
        if (!imageContent.isValid()) {
            return null;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        // A single image is sent when the content is not multi or the installed Weibo app cannot
        // take multiple images. In that second case only getImage() is sent.
        if (!imageContent.isMulti() ||
                !WBAPIFactory.createWBAPI(AppContext.getContext())
                        .isWBAppSupportMultipleImage()) {
            // The bitmap is decoded with a limit argument of 1024 * 1024 (1048576). If the decode
            // fails, the whole result becomes null.
            Bitmap bitmap = ImageUtils.loadBitmap(imageContent.getImage(), 1024 * 1024);
            if (bitmap != null) {
                ImageObject object = new ImageObject();
                if (!TextUtils.isEmpty(imageContent.getTitle())) {
                    object.title = imageContent.getTitle();
                }
                object.setImageData(bitmap);
                // The bitmap is recycled right after setImageData, so the ImageObject must not
                // rely on the bitmap afterwards.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                message.imageObject = object;
            } else {
                message = null;
            }
        } else {
            ArrayList<Uri> images = new ArrayList<Uri>();
            List<MediaFile> list = imageContent.getImages();
            for (int i = 0, size = list.size(); i < size; i++) {
                // Each image is resolved to its cached file and wrapped in a share URI granted to
                // the two Weibo package names. Images that give no URI are skipped, and if none
                // remain the result is null.
                Uri uri = AppContext.getShareUri(ImageUtils.resolveCachedFile(list.get(i), 0L),
                        "com.sina.weibog3", "com.sina.weibo");
                if (uri != null) {
                    images.add(uri);
                }
            }
            if (images.size() < 1) {
                return null;
            }
            MultiImageObject object = new MultiImageObject();
            if (!TextUtils.isEmpty(imageContent.getTitle())) {
                object.title = imageContent.getTitle();
            }
            object.imageList = images;
            message.multiImageObject = object;
        }
        return message;
    }

    @Override
    public WeiboMultiMessage convertVideo(VideoContent videoContent) {
        return convertWeb(videoContent);
    }

    @Override
    public WeiboMultiMessage convertLink(LinkContent linkContent) {
        return null;
    }

    @Override
    public WeiboMultiMessage convertText(TextContent textContent) {
        // Text content always yields a message, even when the title or text is null.
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject object = new TextObject();
        object.title = textContent.getTitle();
        object.text = textContent.getText();
        message.textObject = object;
        return message;
    }

    @Override
    public WeiboMultiMessage convertAudio(AudioContent audioContent) {
        return convertWeb(audioContent);
    }

    @Override
    public WeiboMultiMessage convertWeb(WebContent webContent) {
        // The thumbnail is read from the image's cached file with readBytes and argument 150;
        // without a cached file the page is sent with no thumbnail. The description fills both
        // description and defaultText.
        String origin = ImageUtils.getCachedPath(webContent.getImage(), 0L);
        WeiboMultiMessage message = new WeiboMultiMessage();
        WebpageObject object = new WebpageObject();
        object.title = webContent.getTitle();
        object.description = webContent.getDescription();
        object.defaultText = webContent.getDescription();
        object.actionUrl = webContent.getUrl();
        if (!TextUtils.isEmpty(origin)) {
            object.thumbData = ImageUtils.readBytes(origin, 150);
        }
        message.mediaObject = object;
        return message;
    }
}

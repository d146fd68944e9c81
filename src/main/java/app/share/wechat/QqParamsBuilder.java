/*
 * Turns share content into the Bundle of keys that the Tencent SDK share calls read, and picks the
 * key set from the converter name: "qzone" gets Qzone-style bundles and any other name gets
 * QQ-style ones. Each convert method fills "req_type" plus title, target URL, summary and image
 * keys from the content. A method returns null when it cannot build a bundle, and
 * QqPlatform.shareData reports that null as a conversion failure. Video and audio fall back to
 * convertWeb when their media cannot be used, so the web-page bundle is the common fallback. In
 * the web, link and video bundles a remote image URI takes precedence over a local image path.
 */
package app.share.wechat;

import android.os.Bundle;
import android.text.TextUtils;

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

/**
 * The name given to the constructor is read back through getName(), and it selects Qzone or QQ
 * output in the convert methods below.
 */
public class QqParamsBuilder extends ContentConverter<Bundle> {
    public QqParamsBuilder(String name) {
        super(name);
    }

    @Override
    public Bundle convertContent(ShareContent shareContent) {
        // Generic content has no mapping here, so this method always yields null.
        return null;
    }

    @Override
    public Bundle convertImage(ImageContent imageContent) {
        Bundle params = new Bundle();
        // Qzone accepts several images: the cached local path of each image is collected, and an
        // image with no cached path is dropped.
        if ("qzone".equals(getName())) {
            ArrayList<String> images = new ArrayList<String>();
            List<MediaFile> list = imageContent.getImages();
            for (int i = 0, size = list.size(); i < size; i++) {
                String path = ImageUtils.getCachedPath(list.get(i), 0L);
                if (path != null) {
                    images.add(path);
                }
            }
            // If no image has a cached path there is nothing to publish. For example, three images
            // with no cached file give an empty list and null.
            if (images.size() < 1) {
                return null;
            }
            if (!TextUtils.isEmpty(imageContent.getTitle())) {
                params.putString("summary", imageContent.getTitle());
            }
            // The Qzone image bundle uses req_type 3, the same value convertText uses, and sends
            // the title as summary.
            params.putInt("req_type", 3);
            params.putStringArrayList("imageUrl", images);
        } else {
            // QQ takes a single image: only getImage() is used, and the share cannot be built
            // without a cached local path for it.
            String path = ImageUtils.getCachedPath(imageContent.getImage(), 0L);
            if (path == null) {
                return null;
            }
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", path);
        }
        return params;
    }

    @Override
    public Bundle convertVideo(VideoContent videoContent) {
        // A video without a media URI is shared as a plain web page through convertWeb, and so is
        // every Qzone video.
        if (videoContent.getMedia() == null || TextUtils.isEmpty(videoContent.getMedia().getUri())
                || "qzone".equals(getName())) {
            return convertWeb(videoContent);
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 2);
        params.putString("title", videoContent.getTitle());
        params.putString("targetUrl", videoContent.getUrl());
        // The media URI goes under the "audio_url" key. The cover image prefers the remote image
        // URI and falls back to the local image path only when the image has a cached file.
        params.putString("audio_url", videoContent.getMedia().getUri());

        if (!TextUtils.isEmpty(videoContent.getDescription())) {
            params.putString("summary", videoContent.getDescription());
        }

        if (!TextUtils.isEmpty(videoContent.getImageUri())) {
            params.putString("imageUrl", videoContent.getImageUri());
        } else if (!TextUtils.isEmpty(videoContent.getImagePath()) &&
                ImageUtils.getCachedPath(videoContent.getImage(), 0L) != null) {
            params.putString("imageUrl", videoContent.getImagePath());
        }

        return params;
    }

    @Override
    public Bundle convertLink(LinkContent linkContent) {
        Bundle params = new Bundle();
        // Both branches fill the same keys with the same values and both set req_type 7, so a
        // change to one target's link bundle must be made in its own branch.
        if ("qzone".equals(getName())) {
            params.putString("title", linkContent.getTitle());
            params.putString("targetUrl", linkContent.getUrl());

            if (!TextUtils.isEmpty(linkContent.getImageUri())) {
                params.putString("imageUrl", linkContent.getImageUri());
            } else if (!TextUtils.isEmpty(linkContent.getImagePath()) &&
                    ImageUtils.getCachedPath(linkContent.getImage(), 0L) != null) {
                params.putString("imageUrl", linkContent.getImagePath());
            }

            if (!TextUtils.isEmpty(linkContent.getDescription())) {
                params.putString("summary", linkContent.getDescription());
            }
            // App id and path are put unconditionally and may be null in the bundle; the type is
            // added only when it is non-empty.
            params.putString("mini_program_appid", linkContent.getAppid());
            params.putString("mini_program_path", linkContent.getPath());
            if (!TextUtils.isEmpty(linkContent.getType())) {
                params.putString("mini_program_type", linkContent.getType());
            }
            params.putInt("req_type", 7);
        } else {
            params.putString("title", linkContent.getTitle());
            params.putString("targetUrl", linkContent.getUrl());

            if (!TextUtils.isEmpty(linkContent.getImageUri())) {
                params.putString("imageUrl", linkContent.getImageUri());
            } else if (!TextUtils.isEmpty(linkContent.getImagePath()) &&
                    ImageUtils.getCachedPath(linkContent.getImage(), 0L) != null) {
                params.putString("imageUrl", linkContent.getImagePath());
            }

            if (!TextUtils.isEmpty(linkContent.getDescription())) {
                params.putString("summary", linkContent.getDescription());
            }
            params.putString("mini_program_appid", linkContent.getAppid());
            params.putString("mini_program_path", linkContent.getPath());
            if (!TextUtils.isEmpty(linkContent.getType())) {
                params.putString("mini_program_type", linkContent.getType());
            }
            params.putInt("req_type", 7);
        }
        return params;
    }

    @Override
    public Bundle convertText(TextContent textContent) {
        // Only Qzone takes text through this converter. For other names QqPlatform.doShare sends
        // the text by intent and returns before delegating.
        if (!"qzone".equals(getName())) {
            return null;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        params.putString("summary", textContent.getText());
        return params;
    }

    @Override
    public Bundle convertAudio(AudioContent audioContent) {
        // Audio is published with its media file only to Qzone. Other targets, missing media, or
        // media with no cached local path fall back to a web-page bundle.
        if (audioContent.getMedia() == null || !"qzone".equals(getName())) {
            return convertWeb(audioContent);
        }
        // getCachedPath is applied here to the audio media file, not to an image, and its result
        // becomes "videoPath".
        String path = ImageUtils.getCachedPath(audioContent.getMedia(), 0L);
        if (TextUtils.isEmpty(path)) {
            return convertWeb(audioContent);
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 4);
        // The cover image goes in a one-element list and is used as a local path without checking
        // for a cached file.
        if (!TextUtils.isEmpty(audioContent.getImagePath())) {
            ArrayList<String> images = new ArrayList<>();
            images.add(audioContent.getImagePath());
            params.putStringArrayList("imageUrl", images);
        }
        if (!TextUtils.isEmpty(audioContent.getDescription())) {
            params.putString("summary", audioContent.getDescription());
        }
        params.putString("videoPath", path);
        return params;
    }

    @Override
    public Bundle convertWeb(WebContent webContent) {
        Bundle params = new Bundle();
        // Both branches use req_type 1. QqPlatform.shareData sends Qzone bundles with req_type 1
        // to shareToQzone and every other Qzone bundle to publishToQzone.
        if ("qzone".equals(getName())) {
            params.putInt("req_type", 1);
            params.putString("title", webContent.getTitle());
            params.putString("targetUrl", webContent.getUrl());
            if (!TextUtils.isEmpty(webContent.getDescription())) {
                params.putString("summary", webContent.getDescription());
            }
            // Qzone takes imageUrl as a list, so the one chosen image is wrapped in a list. The
            // key is left out when there is neither a remote URI nor a local image with a cached
            // file.
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(webContent.getImageUri())) {
                images.add(webContent.getImageUri());
            } else if (!TextUtils.isEmpty(webContent.getImagePath()) &&
                    ImageUtils.getCachedPath(webContent.getImage(), 0L) != null) {
                images.add(webContent.getImagePath());
            }
            if (images.size() > 0) {
                params.putStringArrayList("imageUrl", images);
            }
        } else {
            params.putInt("req_type", 1);
            params.putString("title", webContent.getTitle());
            params.putString("targetUrl", webContent.getUrl());
            if (!TextUtils.isEmpty(webContent.getDescription())) {
                params.putString("summary", webContent.getDescription());
            }
            // QQ takes imageUrl as one string: the remote image URI is used if present, otherwise
            // the local path when its image has a cached file.
            if (!TextUtils.isEmpty(webContent.getImageUri())) {
                params.putString("imageUrl", webContent.getImageUri());
            } else if (!TextUtils.isEmpty(webContent.getImagePath()) &&
                    ImageUtils.getCachedPath(webContent.getImage(), 0L) != null) {
                params.putString("imageUrl", webContent.getImagePath());
            }
        }
        return params;
    }
}

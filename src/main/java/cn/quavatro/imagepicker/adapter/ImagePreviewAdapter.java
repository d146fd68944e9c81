/*
 * Shows image media in a pager, one item per page. The constructor keeps only the ImageMedia
 * entries of the given list. Each page gets its view from a container taken from the application's
 * resource cache, and binding asks that container to load the item's URI, flagging GIFs by the
 * item's type string. The adapter supplies its own image loader through ImageLoaderProvider.
 */
package cn.quavatro.imagepicker.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.image.ViewContainer;
import app.picker.model.ImageMedia;
import app.picker.model.MediaItem;

import java.util.List;

public class ImagePreviewAdapter extends CachePagerAdapter<ImageMedia, ImagePreviewAdapter.PreviewViewHolder> implements ImageLoaderHolder {

    public static class PreviewViewHolder extends CachePagerAdapter.ViewHolder {

        public ViewContainer viewCreator;

        public PreviewViewHolder(ViewContainer imageCreator, ViewGroup parentView) {
            // When the container is null, the holder is built with a null view and a null
            // viewCreator.
            super(imageCreator == null ? null : imageCreator.createView(parentView, -1, -1));
            viewCreator = imageCreator;
        }
    }

    public ImagePreviewAdapter(List<MediaItem> mediaItems) {
        if (mediaItems != null && mediaItems.size() > 0) {
            for (MediaItem item : mediaItems) {
                // Null and non-ImageMedia entries are skipped, so page positions can differ from
                // list positions; for example, a three-entry list with one non-image entry gives
                // two pages.
                if (item != null && item instanceof ImageMedia)
                    getItems().add((ImageMedia) item);
            }
        }
    }

    @Override
    public void bindItem(PreviewViewHolder holder, ImageMedia data, int position) {
        // Items with a null or empty URI load nothing.
        if (!TextUtils.isEmpty(data.getUri())) {
            // The GIF flag is a substring test, so any type containing "gif" counts; getType()
            // must not return null here.
            holder.viewCreator.load(Uri.parse(data.getUri()), -1, -1, data.getType().contains("gif"));
        }
    }

    @Override
    public PreviewViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup pager, String type) {
        // A container is taken from the cache on every call, and the type argument is not used.
        return new PreviewViewHolder(BaseApplication.getInstance().getResourceCache().getContainer(), pager);
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }
}

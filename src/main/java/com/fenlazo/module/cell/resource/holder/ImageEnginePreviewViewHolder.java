/*
 * Shows an image preview through the app's image loader, inside a holder with a loading indicator.
 * The content ImageView comes from the shared resource cache, and an optional scale type is
 * applied after construction. loadPreview hides the progress bar and asks the loader to display a
 * uri at a given width and height.
 */
package com.fenlazo.module.cell.resource.holder;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fenlazo.App;

import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;

public class ImageEnginePreviewViewHolder extends ItemLoadingViewHolder<ImageView> implements ImageLoaderHolder {

    private ImageView.ScaleType scaleType;

    public ImageEnginePreviewViewHolder(@NonNull ViewGroup itemView, int contentViewContainerID) {
        super(itemView, contentViewContainerID);
    }

    public ImageEnginePreviewViewHolder(@NonNull ViewGroup itemView, int contentViewContainerID, ImageView.ScaleType scaleType) {
        super(itemView, contentViewContainerID);
        this.scaleType = scaleType;
        // 内容视图在父类构造中已创建，此时才能应用缩放方式
        if (scaleType != null) {
            contentView.setScaleType(scaleType);
        }
    }

    /**
     * @param width  显示图片的宽度
     * @param height 显示图片的高度
     * @param uri    图片路径地址
     */
    public void loadPreview(int width, int height, Uri uri) {
        // The loader is looked up on every call by passing this holder, an ImageLoaderHolder, to
        // ImageLoaderProvider.
        onVisibilityChanged(false);
        getLoader().display(contentView, width, height, uri);
    }

    @Override
    public ImageView createContentView(ViewGroup contentViewContainer) {
        // Runs inside the superclass constructor, so scaleType is always still null here. The
        // three-argument constructor sets it on the view afterwards. The padding passed is the
        // shared DEFAULT_PADDING.
        return App.getInstance2().getResourceCache().createView(contentViewContainer,
                -1, -1, 1, DEFAULT_PADDING, scaleType);
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

}

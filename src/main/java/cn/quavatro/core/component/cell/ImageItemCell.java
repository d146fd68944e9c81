/*
 * Binds an ImageBean into a single ImageView made by the application's shared image loader. The
 * view keeps the bean's URL, and its clicks go to the UrlRouter singleton.
 */
package cn.quavatro.core.component.cell;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.common.ImageBean;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.image.ImageLoader;
import app.router.UrlRouter;

public class ImageItemCell extends ItemCell<ImageBean,ImageItemCell.ViewHolder> {

    public final ImageLoader imageLoader;
    /**
     * Read only in createViewHolder, so set it before any holder is created; the default is -1.
     */
    public int cornerRadius = -1;

    public ImageItemCell() {
        imageLoader = BaseApplication.getInstance().getResourceCache();
    }

    @Override
    public void bindData(ViewHolder holder, ImageBean data, int position) {
        // The URL is kept in the R.id.url tag of the same view whose click listener is set in the
        // holder constructor.
        ViewHolder.getImageView(holder).setTag(R.id.url,data.getUrl());
        imageLoader.load(ViewHolder.getImageView(holder),data.getIconUri(),data.getAspectRatio(),data.isGif());
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup container) {
        ImageView imageView = imageLoader.createView(container, ViewGroup.LayoutParams.MATCH_PARENT,-2, -1.0f,this.cornerRadius);
        // Replaces the loader's params with MATCH_PARENT width and WRAP_CONTENT height (-1 and
        // -2).
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return new ViewHolder(imageView);
    }

    public static class ViewHolder extends ItemCell.ViewHolder{

        private ImageView imageView;

        public ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            this.imageView.setOnClickListener(UrlRouter.getInstance());
        }

        public static ImageView getImageView(ViewHolder holder){
            return holder.imageView;
        }
    }
}

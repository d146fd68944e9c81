/*
 * Supplies banner pages to an endless pager. Each page is an inflated layout wrapping an image
 * view that the image loader creates with a 2.1 aspect ratio and 8dp spacing, and its clicks go to
 * the URL router. Binding tags the image with the item's URL and loads the icon through the app's
 * resource cache, passing the same ratio and the GIF flag.
 */
package cn.quavatro.core.widget.loopview.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.R;
import cn.quavatro.core.bean.banner.BannerItemBean;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import app.file.DeviceUtils;
import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.router.UrlRouter;

public class BannerPagerAdapter extends LoopPagerAdapter<BannerItemBean, BannerPagerAdapter.BannerHolder> implements ImageLoaderHolder {



    private float aspectRatio = 2.1f;
    private int spacing = DeviceUtils.dpToPx(8.0f);

    public BannerPagerAdapter(){
        super();
    }

    @Override
    public void bindItem(BannerHolder holder, BannerItemBean data, int position) {
        // Every bind overwrites the tag, so a reused holder carries its current item's URL, not
        // the one it first showed.
        holder.image.setTag(R.id.url, data.getUrl());
        BaseApplication.getInstance().getResourceCache().load(holder.image, data.getIconUri(), aspectRatio, data.isGif());
    }

    @Override
    public BannerHolder createViewHolder(LayoutInflater inflater, ViewGroup container, String mode) {
        // The values -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout constants.
        ImageView image = getLoader().createView(container,-1, -2, aspectRatio,spacing);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.view_pager_banner_item,container, false);
        return new BannerHolder(layout,image);
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }

    public static class BannerHolder extends CachePagerAdapter.ViewHolder{
        public ImageView image;
        public BannerHolder(ViewGroup itemView,ImageView imageView) {
            super(itemView);
            image = imageView;
            image.setOnClickListener(UrlRouter.getInstance());
            // The image fills the inflated layout's width and wraps its height, and the click
            // listener is attached once per holder.
            itemView.addView(image,-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

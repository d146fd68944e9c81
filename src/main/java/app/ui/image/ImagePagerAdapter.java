/*
 * Pages through image URL strings, each page backed by a ViewContainer taken from the
 * application's resource cache. createViewHolder gets a container and its view for the pager, and
 * bindItem loads the item's URI into it, treating URLs that contain ".gif" in any case as
 * animated.
 */
package app.ui.image;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.viewpager.CachePagerAdapter;

import app.image.ViewContainer;

public class ImagePagerAdapter extends CachePagerAdapter<String, ImagePagerAdapter.ImageViewHolder> {

    @Override
    public void bindItem(ImageViewHolder holder, String item, int position) {
        if(holder.imageLoader != null && !TextUtils.isEmpty(item)){
            holder.imageLoader.load(Uri.parse(item), -1, -1, item.toLowerCase().contains(".gif"));
        }
    }

    @Override
    public ImageViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group, String item) {
        return new ImageViewHolder(BaseApplication
                .getInstance()
                .getResourceCache()
                .getContainer(), group);
    }


    public static class ImageViewHolder extends ViewHolder{

        public ViewContainer imageLoader;

        public ImageViewHolder(ViewContainer holder, ViewGroup parent){
            // A null container gives the holder a null view and leaves imageLoader null, which
            // bindItem checks before loading.
            super(holder == null ? null : holder.getOrCreateView(parent, -1, -1));
            this.imageLoader = holder;
        }

    }
}

/*
 * Turns a list of buckets into list rows, each with a thumbnail and a title followed by the item
 * count. Rows are inflated once and reused through a ViewHolder kept in the row's tag. The
 * thumbnail view is made by the image loader from ImageLoaderProvider and placed in the row's
 * frame. A null bucket list is replaced by an empty one, so the adapter shows no rows instead of
 * failing.
 */
package app.picker.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader;
import app.image.ImageLoaderHolder;
import app.image.ImageLoaderProvider;
import app.picker.model.BucketEntity;

import cn.quavatro.imagepicker.R;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends BaseAdapter implements ImageLoaderHolder {
    public static class ViewHolder {
        public View root;
        public ImageView thumbnail;
        public TextView titleView;
        public FrameLayout container;

        public ViewHolder(View view) {
            this.root = view;
            this.container = view.findViewById(R.id.frame);
            this.titleView = view.findViewById(R.id.text);
        }

        /**
         * Clears the frame, then inserts a new 150x150 loader-made view at index 0 that fills it;
         * with a null loader the thumbnail stays null.
         */
        public void bindImageLoader(ImageLoader loader) {
            if (loader == null) {
                return;
            }
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }
            this.thumbnail = loader.createView(container, 150, 150, 1.0F);
            container.addView(this.thumbnail, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private LayoutInflater inflater;

    private final List<BucketEntity> buckets;

    public BucketAdapter(List<BucketEntity> buckets) {
        this.buckets = buckets == null ? new ArrayList<>() : buckets;
    }

    @Override
    public BucketEntity getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ImageLoader loader = getLoader();
        if (convertView == null) {
            // The inflater is created from the first parent's context and reused for later rows.
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            holder = new ViewHolder(inflater.inflate(R.layout.image_picker_item_select_bucket, parent, false));
            holder.bindImageLoader(loader);
            holder.root.setTag(holder);
        } else {
            // A reused row already carries its holder and loader view, so the thumbnail view is
            // not rebuilt.
            holder = (ViewHolder) convertView.getTag();
        }
        BucketEntity bucket = getItem(position);
        // Loading runs only for a non-empty uri; otherwise the thumbnail view is left as it was.
        if (!TextUtils.isEmpty(bucket.getUri())) {
            loader.display(holder.thumbnail, 150, 150, Uri.parse(bucket.getUri()));
        }
        // An empty name falls back to a fixed default label, and the count is added only when
        // positive: name "Camera" with count 12 gives "Camera (12)", with count 0 just "Camera".
        holder.titleView.setText((TextUtils.isEmpty(bucket.getName()) ? "我的相册" : bucket.getName()) + (bucket.getCount() > 0 ? " (" + bucket.getCount() + ")" : ""));
        return holder.root;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }
}

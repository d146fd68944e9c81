/*
 * Shows one remote image inside a frame, with an optional second image for the selected state.
 * setSelectStatusUri cleans up the two addresses, and both it and setSelected pass through
 * applyState, which picks an address and asks the image loader to draw it. The inner image view is
 * created only in onFinishInflate, so until inflation finishes applyState returns without loading.
 */
package cn.quavatro.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.image.ImageLoader;
import app.image.ImageLoaderProvider;
import app.image.ImageLoaderHolder;

public class TabImageView extends FrameLayout implements ImageLoaderHolder {

    private ImageView imageView;

    private boolean selected;
    private String defaultUri;
    private String selectedUri;

    public TabImageView(@NonNull Context context) {
        super(context);
    }

    /**
     * When reset is true (the setSelected path), nothing reloads if the state is unchanged or
     * there is no separate selected image. When reset is false, the image is always reloaded.
     */
    public void applyState(boolean selected, boolean reset) {
        if(imageView==null) return;
        if(selectedUri==null&&defaultUri==null)return;
        if(reset&&(selected==this.selected||selectedUri==null)) return;
        this.selected = selected;
        // For example, with selected true and selectedUri null, the default address is loaded.
        String loadUri = selected&&selectedUri!=null?selectedUri:defaultUri;
        if (loadUri != null) {
            // An address is treated as a GIF when its lowercased form contains ".gif".
            getLoader().load(imageView, Uri.parse(loadUri),999999f,loadUri.toLowerCase().contains(".gif"),true);
        }
    }

    public TabImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TabImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        imageView = getLoader().createView(this,-1,-1,999999f,-1, ImageView.ScaleType.FIT_CENTER);
        addView(imageView,-1,-1);
    }

    public void setSelectStatusUri(String normal,String selected){
        // Values that do not start with "http" count as absent; "https" addresses pass this check.
        this.defaultUri = TextUtils.isEmpty(normal)||!normal.startsWith("http")?null:normal;
        this.selectedUri = TextUtils.isEmpty(selected)||!selected.startsWith("http")?null:selected;
        // 只有第二个地址有效时，把它当作默认地址
        if(this.defaultUri==null&&this.selectedUri!=null){
            this.defaultUri = selectedUri;
            this.selectedUri = null;
        }else if(TextUtils.equals(defaultUri,selectedUri)){
            selectedUri=null;
        }
        // Loads right away for the current selection state, ignoring whether it has changed.
        applyState(isSelected(),false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applyState(selected,true);
    }

    @Override
    public ImageLoader getLoader() {
        return ImageLoaderProvider.getLoader(this);
    }


}

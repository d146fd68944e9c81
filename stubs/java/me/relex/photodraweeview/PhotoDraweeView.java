// Stand-in for me.relex:photodraweeview 2.1.0 (PhotoDraweeView): a SimpleDraweeView without the zoom/pan gestures.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {
    private boolean enableDraweeMatrix = true;
    private int imageWidth;
    private int imageHeight;

    public PhotoDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnableDraweeMatrix(boolean enableDraweeMatrix) {
        // Only stored here; the library's view applies its zoom matrix in onDraw while this flag
        // is true.
        this.enableDraweeMatrix = enableDraweeMatrix;
    }

    public boolean isEnableDraweeMatrix() {
        return enableDraweeMatrix;
    }

    /** Records the loaded image's size; the real view fits its zoom matrix to it. */
    public void update(int imageInfoWidth, int imageInfoHeight) {
        imageWidth = imageInfoWidth;
        imageHeight = imageInfoHeight;
        invalidate();
    }
}

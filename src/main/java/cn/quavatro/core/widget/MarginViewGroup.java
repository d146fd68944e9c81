/*
 * Base class for containers whose children carry margins. Each child gets this class's
 * LayoutParams, a MarginLayoutParams subtype, whether it comes from XML, from code or with no
 * params at all. Subclasses supply the measuring and the layout.
 */
package cn.quavatro.core.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

public abstract class MarginViewGroup extends ViewGroup {
    public MarginViewGroup(Context context) {
        super(context);
    }

    public MarginViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MarginViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type is rejected here, so the framework converts it through
        // generateLayoutParams(ViewGroup.LayoutParams) when the child is added.
        return p!=null && p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the container in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins of a MarginLayoutParams source carry over; otherwise only width and height.
        if (p instanceof MarginLayoutParams)
            return new LayoutParams((MarginLayoutParams) p);
        // A plain ViewGroup.LayoutParams source gives zero margins.
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used for children inflated from XML, so layout_margin attributes are read here.
        return new MarginViewGroup.LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams{
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}

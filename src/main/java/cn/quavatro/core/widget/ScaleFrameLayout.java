/*
 * FrameLayout that can tie its height to a width-to-height ratio. The ratio comes from the
 * sv_scale attribute or from setScale. When it is positive, onMeasure takes the offered width and
 * derives the height from it. Otherwise it measures as a plain FrameLayout.
 */
package cn.quavatro.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.R;

/**
*   添加对宽高比例的控制
**/
public class ScaleFrameLayout extends FrameLayout {

    /**
     * Width divided by height. Any value of zero or less, including the default -1, turns the
     * ratio off.
     */
    private float scale = -1;

    public float getScale() {
        return scale;
    }

    /**
     * The new ratio is used from the next measure pass on.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public ScaleFrameLayout(@NonNull Context context) {
        super(context);
        this.initAttributes(context,null);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context,attrs);
    }

    public ScaleFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initAttributes(context,attrs);
    }

    private void initAttributes(Context context,AttributeSet attrs){
        if(attrs==null){
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleView);
        // -1 when the attribute is absent, which leaves the ratio off.
        this.scale = a.getFloat(R.styleable.ScaleView_sv_scale,-1);
        a.recycle();
    }

    /**
     * Both specs become EXACTLY, so the parent's height spec is ignored. Example: width 300 with
     * scale 1.5 gives 300 by 200. The cast truncates, so width 100 with scale 3 gives height 33.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 如果设置了宽高比例则需要对高度进行重新计算
        if(this.scale > 0){
            // 获取传入的宽
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // 宽根据比例调整高度
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int)(width / this.scale),View.MeasureSpec.EXACTLY)
            );
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }

    }
}

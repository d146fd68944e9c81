/*
 * Plays a Lottie animation forward when the view is selected, and shows frame 0 when it is
 * deselected. isSelected reads a separate field that only setSelected here updates. Any running
 * animation is cancelled on detach, and saved state keeps only the plain View part.
 */
package cn.quavatro.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class TabLottieView extends LottieAnimationView {

    private boolean selected;

    public TabLottieView(Context context) {
        super(context);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public TabLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The base selected state is set first; repeated calls with the same value then return
        // early, so the animation is not restarted.
        if(this.selected==selected) return;
        this.selected = selected;
        try {
            if(isAnimating())
                super.cancelAnimation();
            if(!this.selected){
                setFrame(0);
            }else{
                // A negative speed is reversed so that selection always plays forward.
                if((selected&&getSpeed()<0)||(!selected&&getSpeed()>0))
                    reverseAnimationSpeed();
                playAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 只保存View自身的状态，不保存动画状态
    @Override
    public Parcelable onSaveInstanceState() {
        // The cast requires the parent's saved state to be a BaseSavedState.
        return ((BaseSavedState)super.onSaveInstanceState()).getSuperState();
    }
}

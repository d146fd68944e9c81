/*
 * Turns a view's hardware layer on for the length of an animation. At start it switches the view
 * from no layer to a hardware layer. At end it switches a hardware layer back to none. It then
 * clears its weak view reference and detaches itself, so each instance serves one run.
 */
package app.image3;

import android.animation.Animator;
import android.view.View;

import java.lang.ref.WeakReference;

public class LayerTypeListener implements Animator.AnimatorListener {
    /**
     * Weak, so the animator does not keep a detached view alive.
     */
    public final WeakReference<View> viewRef;

    public LayerTypeListener(View view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        final View view = viewRef.get();
        // Only a hardware layer is reset, so a software layer set elsewhere survives. Animator
        // also calls onAnimationEnd after a cancel, so cancelled runs are reset too.
        if(null != view && view.getLayerType() == View.LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        viewRef.clear();
        animation.removeListener(this);
    }

    @Override
    public void onAnimationRepeat(Animator animationr) {
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        final View view = viewRef.get();
        if(null != view && view.getLayerType() == View.LAYER_TYPE_NONE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

}

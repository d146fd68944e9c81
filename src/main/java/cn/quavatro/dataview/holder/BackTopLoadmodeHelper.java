/*
 * Adds a back-to-top view to a load-more scroll helper. The view fades and slides in once the list
 * scrolls past a threshold, and out again when it scrolls back. attachTo picks the threshold from
 * the kind of scrolling view. Both scroll callbacks pass through to the parent first, then compare
 * the position against the threshold. setBackTopShown tracks a state flag so an animation starts
 * only on a real change.
 */
package cn.quavatro.dataview.holder;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.helper.LoadmodeHelper;

public class BackTopLoadmodeHelper extends LoadmodeHelper {
    private final byte SHOWN=1;
    private final byte HIDE=2;

    private View backTopView;
    // 0 means neither shown nor hidden yet
    private byte state=0;
    /**
     * Stays 0 until attachTo recognises the view; the scroll callbacks ignore any value below 1.
     */
    private int scrollThreshold;

    public BackTopLoadmodeHelper(View backTopView, int scrollThreshold, OnLoadMoreListener onLoadMoreListener) {
        super(scrollThreshold, onLoadMoreListener);
        this.backTopView = backTopView;
    }
    @Override
    public LoadmodeHelper attachTo(View view) {
        if(backTopView!=null) {
            if ((view instanceof RecyclerView)) {
                DisplayMetrics displayMetrics = backTopView.getContext().getResources().getDisplayMetrics();
                // RecyclerView offsets are in pixels, so the button appears after scrolling
                // farther than the screen's longer side, e.g. more than 1920 px on a 1080x1920
                // display.
                scrollThreshold = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            } else if ((view instanceof GridView)) {
                scrollThreshold = ((GridView) view).getNumColumns() * 8;
            } else if ((view instanceof AbsListView)) {
                scrollThreshold = 8;
            }
        }
        return super.attachTo(view);
    }

    @Override
    public void detachFrom(View view) {
        if(backTopView!=null){
            backTopView.clearAnimation();
            backTopView=null;
        }
        super.detachFrom(view);
    }

    public View getBackTopView() {
        return backTopView;
    }

    public byte getState() {
        return state;
    }

    /**
     * Showing makes the view visible first so the 360 ms fade from alpha 0 and rise from 30 px
     * below can be seen. Hiding runs the reverse and sets GONE only when it ends.
     */
    public void setBackTopShown(boolean shown){
        if(shown){
            if(state!=SHOWN){
                state=SHOWN;
                backTopView.setVisibility(View.VISIBLE);
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator a0 = ObjectAnimator.ofFloat(backTopView, "alpha", 0, 1);
                ObjectAnimator a1 = ObjectAnimator.ofFloat(backTopView, "translationY", 30, 0f);
                set.play(a1).with(a0);
                set.setDuration(360);
                set.start();
            }
        }else{
            if(state!=HIDE){
                state=HIDE;
                AnimatorSet set = new AnimatorSet();
                ObjectAnimator a0 = ObjectAnimator.ofFloat(backTopView, "alpha", 1, 0);
                ObjectAnimator a1 = ObjectAnimator.ofFloat(backTopView, "translationY", 0f, 30);
                set.play(a1).with(a0);
                set.setDuration(360);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // If a show request arrived while this hide was running, the state is
                        // SHOWN and the view must stay visible. The null check covers a detach
                        // during the animation.
                        if(state!=SHOWN){
                            if(backTopView!=null){
                                backTopView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                set.start();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
        if(scrollThreshold>=1 && backTopView!=null){
            // Compares the first visible adapter position, not pixels, with the item-count
            // threshold.
            setBackTopShown(firstVisibleItem>scrollThreshold);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(scrollThreshold>=1 && backTopView!=null){
            setBackTopShown(recyclerView.computeVerticalScrollOffset()>scrollThreshold);
        }
    }

}

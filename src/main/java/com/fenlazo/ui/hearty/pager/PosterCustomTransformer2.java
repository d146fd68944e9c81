/*
 * Stacks pages to the left behind the current one and shrinks upcoming pages on the right.
 * Negative positions scale from 1.0 at 0 to 0.84 at −2, fade out between −0.8 and −1.8 and shift
 * right by 0.918 page widths per position; 0 to 0.6 stays full size.
 */
package com.fenlazo.ui.hearty.pager;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class PosterCustomTransformer2 implements ViewPager2.PageTransformer{

    private static final float MIN_SCALE = 72f / 100f;
    /**
     * Cached from the first page at least 2px wide and reused for all later pages.
     */
    private int halfWidth = 0;


    @Override
    public void transformPage(View page, float position) {

        if(position < 0){
            if(this.halfWidth < 1){
                this.halfWidth = page.getWidth()/2;
            }
            // At −0.5 this gives 0.96, at −1 it gives 0.92.
            float scaleFactor = (Math.max(position, -2) + 1) * 0.08f + 0.92f;
            page.setScaleY(scaleFactor);
            page.setScaleX(scaleFactor);

            if(position < -0.8f){
                float alphaFactor = 1.8f + position;
                float alpha = Math.min(1f, Math.max(0f, alphaFactor));
                page.setAlpha(alpha);
            }else {
                page.setAlpha(1f);
            }

            if (position > -3) {
                // A 400px page at −1 moves 367.2px right.
                float translationXFactor = this.halfWidth * 2 * -position;
                page.setTranslationX(translationXFactor * 0.918f);
            } else {
                page.setTranslationX(0f);
            }
            return;
        }

        if(position > 0.6f) {
            // Falls from 1.0 at 0.6 to 0.72 at 1.6 and beyond; at 1.1 it is 0.86.
            float scaleFactor = (1.0f - MIN_SCALE) * (1 - Math.min(position - 0.6f,1f)) + MIN_SCALE;
            page.setScaleY(scaleFactor);
            page.setScaleX(scaleFactor);
            page.setAlpha(1f);

            if(this.halfWidth < 1){
                this.halfWidth = page.getWidth()/2;
            }
            if (position < 1.5 && this.halfWidth > 0) {
                float translationXFactor = -1f * this.halfWidth * (1 - scaleFactor);
                page.setTranslationX(translationXFactor * 0.5f );
            }else{
                page.setTranslationX(0f);
            }
        }else{
            page.setScaleY(1f);
            page.setScaleX(1f);
            page.setTranslationX(0f);
            page.setAlpha(1f);
        }
    }

}

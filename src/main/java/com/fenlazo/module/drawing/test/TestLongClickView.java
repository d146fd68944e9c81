/*
 * A text view that hands its touch events to a GestureHandler, which gets the view itself as its
 * TapListener. Taps and press changes come back through onSingleTap and onPressChanged, which pass
 * them on to an optional listener set with setKeyTouchListener. A press also gives long-press
 * haptic feedback.
 */
package com.fenlazo.module.drawing.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.widget.gesture.GestureHandler;

public class TestLongClickView extends AppCompatTextView implements GestureHandler.TapListener {

    public TestLongClickView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TestLongClickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TestLongClickView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchHelper = new GestureHandler(context, this);
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Optional receiver of forwarded taps and press changes. While it is null, taps are reported
     * as not handled.
     */
    private GestureHandler.TapListener  keyTouchListener;
    private GestureHandler  touchHelper;

    @Override
    public boolean  onSingleTap(View v){
        return keyTouchListener == null ? false : keyTouchListener.onSingleTap(v);
    }

    public GestureHandler.TapListener getKeyTouchListener() {
        return keyTouchListener;
    }

    @Override
    public boolean  onTouchEvent(MotionEvent ev) {
        // Every constructor runs init, which sets the handler, so touches skip the default
        // TextView handling and the handler's result decides whether the event is consumed.
        return touchHelper != null ? touchHelper.handleTouch(ev) :  super.onTouchEvent(ev);
    }

    public void setKeyTouchListener(GestureHandler.TapListener keyTouchListener) {
        this.keyTouchListener = keyTouchListener;
    }

    @Override
    public void    onPressChanged(View v, boolean isPressed){
        // Haptic feedback comes only on press down; the release is still forwarded below.
        if(isPressed){
            super.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        if(this.keyTouchListener != null){
            this.keyTouchListener.onPressChanged(v,isPressed);
        }
    }
}

/*
 * Key built on ImageTextView that sends touches through a GestureHandler and passes taps and press
 * changes on to one listener set from outside. Every touch first goes to the normal TextView
 * handling, then to the handler, whose result decides whether the event is consumed; a press also
 * triggers long-press haptic feedback.
 */
package com.fenlazo.module.widget.key;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.module.widget.ImageTextView;

import app.widget.gesture.GestureHandler;

/**
 * desc   : 图文按键
 */
public class ImageTextKeyView extends ImageTextView implements GestureHandler.TapListener {
    private GestureHandler.TapListener keyTouchListener;
    private GestureHandler touchHandler;

    public ImageTextKeyView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ImageTextKeyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ImageTextKeyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // This view is the handler's listener, so its onSingleTap and onPressChanged receive the
        // gestures.
        touchHandler = new GestureHandler(context, this);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    @Override
    public boolean onSingleTap(View view) {
        // Passes this key rather than the given view, and reports the tap as unhandled when no
        // listener is set.
        return keyTouchListener != null && keyTouchListener.onSingleTap(this);
    }

    public GestureHandler.TapListener getKeyTouchListener() {
        return keyTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called first so the standard press and click handling still runs; its result is ignored.
        super.onTouchEvent(event);
        return touchHandler == null || touchHandler.handleTouch(event);
    }

    public void setKeyTouchListener(GestureHandler.TapListener keyTouchListener) {
        this.keyTouchListener = keyTouchListener;
    }

    @Override
    public void onPressChanged(View view, boolean pressed) {
        // Feedback is given only on press, not on release.
        if (pressed) {
            super.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }

        if (keyTouchListener != null) {
            keyTouchListener.onPressChanged(this, pressed);
        }
    }
}

package cn.quavatro.core.component.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.RequiresApi;

/**
 * 自定义WebView，使用ApplicationContext创建
 */
public class CustomWebView extends WebView {

    /**
     * <p>Constructor for CustomWebView.</p>
     *
     * @param context a {@link Context} object.
     */
    public CustomWebView(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * <p>Constructor for CustomWebView.</p>
     *
     * @param context a {@link Context} object.
     * @param attrs   a {@link AttributeSet} object.
     */
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    /**
     * <p>Constructor for CustomWebView.</p>
     *
     * @param context  a {@link Context} object.
     * @param attrs    a {@link AttributeSet} object.
     * @param defStyle a int.
     */
    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);
    }

    /**
     * <p>Constructor for CustomWebView.</p>
     *
     * @param context     a {@link Context} object.
     * @param attrs       a {@link AttributeSet} object.
     * @param defStyle    a int.
     * @param defStyleRes a int.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CustomWebView(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes) {
        super(context.getApplicationContext(), attrs, defStyle, defStyleRes);
    }
}

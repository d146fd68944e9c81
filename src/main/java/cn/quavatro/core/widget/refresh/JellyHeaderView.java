/*
 * Draws a header as a filled shape whose lower edge bulges toward the pull, and acts as the
 * PullHandler of CustomRefreshLayout. onPull gets the clamped pull distance, moves the content
 * view by it, and computes pullOffset (the height of the straight edge) and pullPoint (the curve's
 * control point); onDraw then draws from those. setRefreshing(true) fades in the single loading
 * child, canRefresh fades it out, and resetView hides it and moves the header back.
 * getRefreshParamConfig sets this view's height to 1.6 times a 56 dp base and reports that base.
 */
package cn.quavatro.core.widget.refresh;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.quavatro.core.R;
import cn.quavatro.core.widget.MarginViewGroup;

import app.file.DeviceUtils;
import app.widget.pull.PullHandler;

public class JellyHeaderView extends MarginViewGroup implements PullHandler {
    private final Paint paint;
    private final Path path;
    private View loadingView;
    private float headerHeight;
    private float pullOffset;
    private final PointF pullPoint;
    /**
     * Scales how far the bulge reaches past pullOffset; at 1.8 the control point runs ahead of the
     * finger.
     */
    private float resistance = 1.8f; // 阻力

    public JellyHeaderView(Context context) {
        this(context, null);
    }

    public JellyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JellyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.path = new Path();
        // x = -1 means no finger position, which centers the bulge; y = 0 means nothing is drawn.
        this.pullPoint = new PointF(-1.0f, 0);
        this.initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // ViewGroups skip onDraw by default; this turns it on so the shape is drawn.
        setWillNotDraw(false);
        int backColor = getResources().getColor(R.color.colorRefreshHeader);
        if (attrs != null) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.JellyHeaderView);
            backColor = mTypedArray.getColor(R.styleable.JellyHeaderView_jhv_background_color, backColor);
            resistance = mTypedArray.getFloat(R.styleable.JellyHeaderView_jhv_resistance, resistance);
            mTypedArray.recycle();
        }
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(backColor);
        headerHeight = DeviceUtils.dpToPx(56.0f);
    }

    /**
     * 绘制拉动形成的气泡效果
     */
    private void drawJelly(Canvas canvas) {
        // 未拉动时不绘制
        if (pullPoint.y < 0.0001)
            return;

        // mx moves halfway from the center toward the finger: width 1080 with the finger at 900
        // gives (900 - 540) * 0.5 + 540 = 720.
        float m = canvas.getWidth() / 2.0f;
        float mx = pullPoint.x < 0 ? m : (pullPoint.x - m) * 0.5f + m;
        path.rewind();
        path.moveTo(0, 0);
        // The shape spans the full width from the top down to pullOffset, closed by a quadratic
        // curve through the control point.
        path.lineTo(0, pullOffset);
        path.quadTo(mx, pullPoint.y, canvas.getWidth(), pullOffset);
        path.lineTo(canvas.getWidth(), 0);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 切换 Loading View 显示/隐藏的动画效果
     */
    private void setLoadingViewStatus(boolean show) {
        if (show) {
            loadingView.setVisibility(VISIBLE);
            AnimatorSet mSet = new AnimatorSet();
            ObjectAnimator mAlpha = ObjectAnimator.ofFloat(loadingView, "alpha", 0, 1.0f);
            // The loading view starts lower by the bulge depth and rises into its slot while
            // fading in.
            ObjectAnimator mTranslation = ObjectAnimator.ofFloat(loadingView, "translationY", pullPoint.y - pullOffset, 0);
            mSet.play(mTranslation).with(mAlpha);
            mSet.setDuration(180);
            mSet.start();
        } else {
            AnimatorSet mSet = new AnimatorSet();
            ObjectAnimator mAlpha = ObjectAnimator.ofFloat(loadingView, "alpha", 1.0f, 0);
            float translationY = loadingView.getTranslationY();
            // Hiding fades it out while lifting it 22 px; visibility is left as it is until
            // resetView sets GONE.
            ObjectAnimator mTranslation = ObjectAnimator.ofFloat(loadingView, "translationY", translationY, translationY - 22);
            mSet.play(mTranslation).with(mAlpha);
            mSet.setDuration(180);
            mSet.start();
        }
    }

    @Override
    public void onPull(View v, int status, float offset, float triggerDistance, float maxDistance, float downX, float currentY) {
        // 头部随最大拉动距离下移
        setTranslationY(maxDistance - 1.5f);

        // 内容视图跟随拉动距离移动
        v.setTranslationY(currentY);
        // downX of -1 from animated calls centers the bulge in drawJelly.
        pullPoint.x = downX;

        // While dragging, the edge follows 80% of the pull, capped at offset, and the bulge adds
        // the rest times resistance: offset 100 and pull 100 give edge 80 and bulge 80 + 20 * 1.8
        // = 116. Otherwise the edge tracks the pull up to offset, e.g. pull 150 gives 100 and 100
        // + 50 * 1.8 = 190.
        if (status == 2) {
            pullOffset = Math.min(currentY * 0.80f, offset);
            pullPoint.y = pullOffset + (currentY - pullOffset) * resistance;
        } else {
            if (currentY < offset) {
                pullOffset = pullPoint.y = currentY;
            } else {
                pullOffset = offset;
                pullPoint.y = offset + (currentY - offset) * resistance;
            }
        }
        invalidate();
    }

    @Override
    public boolean canRefresh(View v) {
        // It always returns false, so CustomRefreshLayout animates the close whenever the content
        // is pulled down.
        setLoadingViewStatus(false);
        return false;
    }

    @Override
    public void resetView(View v) {
        // Undoes the loading view's display and the header shift applied in onPull.
        loadingView.setVisibility(GONE);
        setTranslationY(0);
    }

    @Override
    public void setRefreshing(View v, boolean refreshing) {
        if (refreshing) {
            setLoadingViewStatus(true);
        }
    }

    @Override
    public RefreshParams getRefreshParamConfig() {
        ViewGroup.LayoutParams mLayout = getLayoutParams();
        // Changes its own layout height before returning; the parent calls this in
        // onFinishInflate, so the new height is used at the first measure.
        mLayout.height = (int) (headerHeight * 1.6f);
        return new RefreshParams((int) headerHeight, 1.6f, 1.0f, 0f, 0, 0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawJelly(canvas);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Exactly one child is required; it starts hidden until a refresh starts.
        if (getChildCount() == 1) {
            loadingView = getChildAt(0);
            loadingView.setVisibility(GONE);
        } else {
            throw new RuntimeException("JellyHeaderView 需要且只能包含1个 子 Loading View");
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            MarginLayoutParams mLayout = (MarginLayoutParams) loadingView.getLayoutParams();
            int width = loadingView.getMeasuredWidth();
            int height = loadingView.getMeasuredHeight();
            // Centered using r from this view's layout; r 1080 and width 100 give 490. Vertically
            // it is centered in the 56 dp base, not in the full 1.6× height.
            int left = (r - width) / 2 + mLayout.leftMargin;
            int top = (int) ((headerHeight - height) / 2f) + mLayout.topMargin;
            loadingView.layout(left, top, left + width, top + height);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a visible loading view is measured, so while GONE it keeps its last size.
        if (loadingView != null && loadingView.getVisibility() != GONE) {
            measureChildWithMargins(loadingView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    /**
     * api
     * --------------------------------------------------------------
     */

    public void setColor(int color) {
        // Takes effect on the next draw.
        this.paint.setColor(color);
    }
    /**
     * --------------------------------------------------------------
     * api end
     */
}

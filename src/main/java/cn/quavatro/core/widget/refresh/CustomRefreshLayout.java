/*
 * A pull-to-refresh container: the first child implementing PullHandler becomes the header, and
 * the first other child becomes the content. Touches go to PullTouchHelper, which calls back
 * onPull while dragging and onRelease on lift. Both callbacks clamp the distance to between 0 and
 * maxPullDistance and pass it, with the status byte, to the PullHandler, which moves the views.
 * Releasing or calling setRefreshing starts a RefreshAnimator; it replays values through onPull
 * and, when it ends, moves the status on through setRefreshStatus. All distances derive from
 * refreshOffset, which comes from the handler config or the measured header height; until it is at
 * least 1, maxPullDistance stays 0 and every pull clamps to 0.
 */
package cn.quavatro.core.widget.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.quavatro.core.R;

import app.widget.pull.PullHandler;
import app.widget.pull.PullTouchHelper;

import java.lang.ref.WeakReference;

/**
 * 自定义刷新布局
 * 简介：使用实现了 PullHandler 的子 View 作为刷新视图
 * 使用：
 * 1、第一个实现 PullHandler 的子 View（且LayoutParams 必须为 MarginLayoutParams）作为刷新视图使用，可通过 PullHandler#getRefreshParamConfig 配置刷新参数
 * 2、第一个非 PullHandler 的子 View 作为刷新的内容视图
 */
public class CustomRefreshLayout extends ViewGroup implements PullTouchHelper.PullListener {

    /**
     * FrameLayout params, so children carry gravity and margins. checkLayoutParams accepts only
     * this type, so any other params a child is added with are converted by generateLayoutParams.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(@NonNull ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(@NonNull Context c, @Nullable AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public LayoutParams(@NonNull MarginLayoutParams source) {
            super(source);
        }

        /**
         * The FrameLayout.LayoutParams copy constructor it calls exists from KITKAT on.
         */
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public LayoutParams(@NonNull FrameLayout.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Fired only on the release path, when a drag that passed the trigger distance finishes
     * bouncing to refreshOffset; setRefreshing(true) never calls it.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * 刷新触发回调
     */
    private OnRefreshListener refreshListener;

    // 刷新工具
    private final PullTouchHelper pullHelper;

    // 刷新视图（可自定义loadingView）
    private PullHandler pullHandler;

    // 内容视图
    private View contentView;

    // 刷新视图测量后的高度（含上下外边距）
    private int headerHeight;

    // 刷新的滚动距离/高度，<1 时按照刷新视图测量后的高度作为刷新滚动高度
    private int refreshOffset;

    // 刷新的最大滚动距离/高度
    private float maxPullDistance;
    // 释放触发刷新的距离 = 刷新的滚动距离 * pullToRefreshRate;
    private float pullToRefreshDistance;

    // 拉动过程中的当前距离
    private float currentPullDistance;
    // 当前刷新状态：1 空闲，2 拉动中，3 释放去刷新，4 刷新中，5 结束刷新，0 回弹
    private byte status;
    // 刷新动画工具
    private RefreshAnimator animator;

    // 释放回弹时间
    private int pullToRefreshDuration = 180;

    // 刷新完成关闭动画时间
    private int stopRefreshDuration = 360;

    // 释放触发刷新的距离倍率 = 刷新的滚动距离 * pullToRefreshRate，如: 80 * 1.2 = 96（越过96 表示触发刷新）
    private float pullToRefreshRate = 1.2f;

    // 拉动的最大滚动距离的倍率 = 刷新的滚动距离 * maxPullRate
    private float maxPullRate = 2.000f;

    /**
     * Each constructor starts idle (status 1) with no header, no content and a zero offset.
     */
    public CustomRefreshLayout(Context context) {
        super(context);
        this.pullHandler = null;
        this.contentView = null;
        this.currentPullDistance = 0.0f;
        this.refreshOffset = 0;
        this.status = 1;
        // The helper must exist before initAttributes, which writes the drag ratio and the enabled
        // flag into it.
        this.pullHelper = new PullTouchHelper(getContext(), this);
        this.initAttributes(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pullHandler = null;
        this.contentView = null;
        this.currentPullDistance = 0.0f;
        this.refreshOffset = 0;
        this.status = 1;
        this.pullHelper = new PullTouchHelper(getContext(), this);
        this.initAttributes(context, attrs);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pullHandler = null;
        this.contentView = null;
        this.currentPullDistance = 0.0f;
        this.refreshOffset = 0;
        this.status = 1;
        this.pullHelper = new PullTouchHelper(getContext(), this);
        this.initAttributes(context, attrs);
    }

    /**
     * 尝试加载配置参数
     */
    public void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRefreshLayout, 0, 0);
            stopRefreshDuration        = mTypedArray.getInt(R.styleable.CustomRefreshLayout_crl_anim_stop_refresh_duration, stopRefreshDuration);
            pullToRefreshDuration      = mTypedArray.getInt(R.styleable.CustomRefreshLayout_crl_anim_pull_to_refresh_duration, pullToRefreshDuration);
            // Without attrs the defaults stay. The trigger rate is floored at 0.2 and the max rate
            // at the trigger rate, so the trigger distance never exceeds the maximum pull: rates
            // of 1.2 and 1.0 give a max rate of 1.2.
            pullToRefreshRate          = Math.max(mTypedArray.getFloat(R.styleable.CustomRefreshLayout_crl_pull_to_refresh_rate, pullToRefreshRate), 0.2f);
            maxPullRate                = Math.max(mTypedArray.getFloat(R.styleable.CustomRefreshLayout_crl_max_pull_rate, maxPullRate), pullToRefreshRate);
            pullHelper.setDragRatio(mTypedArray.getFloat(R.styleable.CustomRefreshLayout_crl_pull_resistance_rate, pullHelper.getDragRatio()));
            pullHelper.setEnabled(mTypedArray.getBoolean(R.styleable.CustomRefreshLayout_crl_refresh_enabled, pullHelper.isEnabled()));
            mTypedArray.recycle();
        }
    }

    /**
     * 动画
     */
    private RefreshAnimator animateTo(byte status, float... values) {
        // The previous animator is cancelled and released first, which strips its listeners and
        // layout reference, so two animators never drive onPull at once.
        if(animator != null) {
            animator.cancel();
            animator.release();
        }
        this.animator = RefreshAnimator.create(this, status, values);
        return animator;
    }

    /**
     * 通知刷新监听
     */
    private void notifyRefreshListener(Animator animation) {
        // Used as the end listener of the release bounce, so the callback runs once the content
        // has settled at refreshOffset.
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * 更新距离
     */
    private void updateDistances() {
        // An offset below 1 means it is not yet known; the distances then keep their earlier
        // values, initially 0. With offset 80 and the default rates, max = 160 and trigger = 96.
        if(refreshOffset < 1)
            return;
        this.maxPullDistance = refreshOffset * maxPullRate;
        this.pullToRefreshDistance = refreshOffset * pullToRefreshRate;
    }

    /**
     * 刷新状态发送改变
     */
    private void setRefreshStatus(byte status) {
        this.status = status;
        // Only a return to idle clears the helper's drag state and lets the handler undo its view
        // changes; other statuses just store the byte.
        if(status == 1) {
            pullHelper.resetDragging();
            if(pullHandler != null)
                pullHandler.resetView(contentView);
        }
    }

    /**
     * 设置下拉进度
     */
    @Override
    public void onPull(float downX, float downY) {
        if(contentView == null || pullHandler == null)
            return;

        // With max 160, a drag of 200 becomes 160 and -10 becomes 0. The first pull from idle
        // switches to dragging; other statuses, such as refreshing, are kept so the handler sees
        // them.
        currentPullDistance = Math.max(Math.min(maxPullDistance, downY), 0);
        if(status == 1) status = 2;
        // downX is -1 when the call comes from RefreshAnimator or setRefreshing, where there is no
        // finger.
        pullHandler.onPull(contentView, status, refreshOffset,
                pullToRefreshDistance, maxPullDistance, downX, currentPullDistance);
    }

    /**
     * 释放下拉事件到这里
     */
    @Override
    public void onRelease(float downX, float downY) {
        if(contentView == null || pullHandler == null)
            return;

        // Same clamp as onPull, so the animation starts from a distance that was actually shown.
        downY = Math.max(Math.min(maxPullDistance, downY), 0);
        this.currentPullDistance = downY;

        // 如果当前释放位置大于了拉动触发刷新的距离，改状态为等待刷新
        if (currentPullDistance >= pullToRefreshDistance && this.status == 2) {
            // Only a drag (status 2) that reached the trigger starts a refresh. With trigger 96
            // and offset 80, a release at 120 animates 120→80; at the end the listener is notified
            // and the animator sets status 4.
            this.status = 3;
            pullHandler.setRefreshing(contentView, true);
            // 回弹到刷新滚动距离/高度
            animateTo(this.status, currentPullDistance, refreshOffset)
                    .setEndListener(this::notifyRefreshListener)
                    .setDuration(pullToRefreshDuration)
                    .start();

        } else {
            // 如果当前状态是空闲或拉动中，则回弹到顶部
            if(this.status == 1
                    || this.status == 2) {
                // Idle, or a drag released short of the trigger: animate to 0 with target 2, so
                // the animator's end returns to idle and resets the views.
                this.status = 2;
                pullHandler.setRefreshing(contentView, false);
                animateTo(this.status, currentPullDistance, 0)
                        .setDuration(stopRefreshDuration)
                        .start();

                // 其他情况如果滚动距离大于刷新滚动距离/高度，需要回弹到刷新滚动距离
            } else if(downY > refreshOffset) {
                // Any other status released past refreshOffset springs back to it. Target 0 has no
                // end action in RefreshAnimator, so the current status stays; released at or below
                // the offset, nothing happens.
                animateTo((byte) 0, currentPullDistance, refreshOffset)
                        .setDuration(pullToRefreshDuration)
                        .start();
            }
        }
    }

    /**
     * 事件拦截判断
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果内容视图存在并且允许刷新
        if (contentView != null && canRefresh()) {
            // The helper decides using the current pull distance. Once refreshing is stopped
            // (status 5) or no header exists, events take the normal ViewGroup path.
            return pullHelper.onInterceptTouch(this, contentView, ev, currentPullDistance);
        } else {
            // 事件拦截
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 事件处理函数
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 如果内容视图存在并且允许刷新
        if (contentView != null && canRefresh()) {
            // Same routing as interception, so a drag taken over here keeps going to the helper.
            return pullHelper.onTouchEvent(this, contentView, ev, currentPullDistance);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 是否允许刷新
     */
    public boolean canRefresh() {
        // 结束刷新的状态下不允许刷新
        return pullHandler != null && status != 5;
    }

    /**
     * 请求父容器不拦截事件
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The helper gets first say on a disallow request from the content; the request reaches
        // the parent only if the helper returns false or either view is missing.
        if(contentView == null || pullHandler == null
                || !pullHelper.requestParentDisallow(this, contentView, disallowIntercept, true)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 是否启用刷新？
     */
    public boolean isRefreshEnabled() {
        return this.pullHelper.isEnabled();
    }

    /**
     * 确定是否启用刷新状态
     */
    public void setRefreshEnabled(boolean enable) {
        this.pullHelper.setEnabled(enable);
    }

    /**
     * 当前刷新看呢是否开始了刷新？包括了刚性刷新和真实刷新
     */
    public boolean isRefreshing() {
        // 3 covers the bounce toward the refresh height, 4 the settled refresh.
        return status == 3 || status == 4;
    }

    /**
     * 手动请求刷新
     */
    public void setRefreshing(boolean refresh) {
        setRefreshing(refresh, true);
    }

    /**
     * 手动请求刷新
     */
    public void setRefreshing(boolean refresh , boolean withAnim) {
        if(contentView == null || pullHandler == null) return;
        if (refresh) {
            if (!isRefreshing()) {
                // Animated: status 3 runs from the current distance to refreshOffset, and the
                // animator's end sets 4. Instant: status 4 is set first, so onPull keeps it
                // instead of switching to dragging. Neither path notifies the listener.
                if(withAnim) {
                    status = 3;
                    animateTo(status, currentPullDistance, refreshOffset)
                            .setDuration(stopRefreshDuration)
                            .start();
                } else {
                    status = 4;
                    onPull(-1.0f, refreshOffset);
                }
            }
        } else {
            // Status 5 blocks touch handling through canRefresh. When the content is pulled down,
            // the handler's canRefresh result decides: false starts the closing animation to 0,
            // whose end sets status 1; true skips the animation.
            status = 5;
            if (withAnim && currentPullDistance > 0.0f) {
                // 如果触发了刷新滚动，则触发滚回视图
                if(!pullHandler.canRefresh(contentView))
                    animateTo(status, currentPullDistance, 0.0f)
                            .setDuration(stopRefreshDuration)
                            .start();
            } else {
                // onPull keeps status 5, so the handler sees the stop status while moving to 0.
                // Status 1 is then set directly, so neither resetDragging nor resetView is called.
                onPull(-1.0f, 0.0f);
                pullHandler.canRefresh(contentView);
                status = 1;
            }
        }
    }

    /**
     * 设置内容view，尚未添加时以全屏布局参数加入
     */
    public void setContentView(View contentView) {
        if(contentView == null) return;
        this.contentView = contentView;
        // Index 0 makes it draw beneath the header. A view that is already a child keeps its
        // params and position.
        if(indexOfChild(contentView) < 0) {
            addView(contentView, 0,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 设置刷新监听
     */
    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * 获取刷新监听器
     */
    public OnRefreshListener getRefreshListener() {
        return this.refreshListener;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // 第一个非PullHandler View 作为内容
        for(int i = 0, ls = getChildCount(); i < ls; i++) {
            View mChildView = getChildAt(i);
            // Only the first PullHandler child is used. Each positive config value overrides the
            // field it feeds: getType to refreshOffset, getDuration to pullToRefreshDuration,
            // getGravity to stopRefreshDuration, getPullFactor to pullToRefreshRate,
            // getTriggerDistance to maxPullRate, getMaxDistance to the drag ratio.
            if(mChildView instanceof PullHandler && pullHandler == null) {
                pullHandler = (PullHandler) mChildView;
                PullHandler.RefreshParams p = pullHandler.getRefreshParamConfig();
                if(p != null) {
                    refreshOffset = p.getType();
                    // This runs after the constructor's initAttributes, so positive config values
                    // win over XML attributes. The same floors apply as there.
                    if(p.getDuration() > 0) pullToRefreshDuration = p.getDuration();
                    if(p.getGravity() > 0) stopRefreshDuration = p.getGravity();
                    if(p.getPullFactor() > 0.0001) pullToRefreshRate = Math.max(0.2f, p.getPullFactor());
                    if(p.getTriggerDistance() > 0.0001) maxPullRate = Math.max(pullToRefreshRate, p.getTriggerDistance());
                    if(p.getMaxDistance() > 0.0001) pullHelper.setDragRatio(p.getMaxDistance());
                    updateDistances();
                }
                setRefreshStatus((byte) 1); // 初始化状态

            } else if(contentView == null) {
                // The first other child becomes the content, and its over-scroll effect is
                // switched off.
                contentView = mChildView;
                contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            } else if(pullHandler != null && contentView != null) {
                // Once both roles are filled the scan stops; later children get no role but are
                // still measured and laid out.
                break;
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null && p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // FrameLayout params extend MarginLayoutParams, so they are copied as margins plus gravity
        // without the KITKAT-only constructor.
        if (p instanceof FrameLayout.LayoutParams) {
            LayoutParams lp = new LayoutParams((MarginLayoutParams) p);
            lp.gravity = ((FrameLayout.LayoutParams) p).gravity;
            return lp;
        }
        if (p instanceof MarginLayoutParams)
            return new LayoutParams((MarginLayoutParams) p);
        return new LayoutParams(p);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // View.onMeasure sizes this container from the specs alone; children are measured
        // afterwards and never affect that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for(int i = 0, ls = getChildCount(); i < ls; i ++) {
            View mChildView = getChildAt(i);
            if (mChildView.getVisibility() == GONE) continue;
            if(pullHandler == null || !pullHandler.equals(mChildView)) {
                measureChildWithMargins(mChildView, widthMeasureSpec, 0, heightMeasureSpec, 0);

            } else {
                // 测量刷新视图
                measureChildWithMargins(mChildView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams mLayout = (MarginLayoutParams) mChildView.getLayoutParams();
                // The height includes margins, e.g. 56 px with 4 px margins top and bottom gives
                // 64. When no positive offset came from config, it becomes refreshOffset; once
                // that is at least 1, later passes leave it alone.
                headerHeight = mChildView.getMeasuredHeight() + mLayout.topMargin + mLayout.bottomMargin;
                if(refreshOffset < 1) {
                    refreshOffset = headerHeight;
                    updateDistances();
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int layoutLeft, int layoutTop, int layoutRight, int layoutBottom) {
        int paddingLeft = getPaddingLeft();
        // These are the right and bottom content edges relative to this view, padding excluded,
        // not sizes.
        int measuredWidth = layoutRight - getPaddingRight() - layoutLeft;
        int paddingTop = getPaddingTop();
        int measuredHeight = layoutBottom - getPaddingBottom() - layoutTop;

        for(int i = 0, ls = getChildCount(); i < ls; i ++) {
            View mChildView = getChildAt(i);
            if (mChildView.getVisibility() == GONE) continue;
            if(pullHandler == null || !pullHandler.equals(mChildView)) {
                // 非刷新视图布局
                LayoutParams mLayout = (LayoutParams) mChildView.getLayoutParams();
                int width = mChildView.getMeasuredWidth();
                int height = mChildView.getMeasuredHeight();
                int gravity = mLayout.gravity;
                // -1 is FrameLayout's unspecified gravity, treated as top-left.
                if (gravity == -1) {
                    gravity = Gravity.LEFT | Gravity.TOP;
                }

                int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int childLeft;
                switch (horizontalGravity) {
                    case Gravity.CENTER_HORIZONTAL:
                        // With a right edge of 1080, no padding and a 600 px child: (1080 - 600) /
                        // 2 = 240, shifted by leftMargin minus rightMargin.
                        childLeft = (measuredWidth - paddingLeft - width) / 2 + paddingLeft + mLayout.leftMargin - mLayout.rightMargin;
                        break;
                    case Gravity.RIGHT:
                        childLeft = measuredWidth - width - mLayout.rightMargin;
                        break;
                    default:
                        childLeft = paddingLeft + mLayout.leftMargin;
                        break;
                }

                int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int childTop;
                switch (verticalGravity) {
                    case Gravity.CENTER_VERTICAL:
                        childTop = (measuredHeight - paddingTop - height) / 2 + paddingTop + mLayout.topMargin - mLayout.bottomMargin;
                        break;
                    case Gravity.BOTTOM:
                        childTop = measuredHeight - height - mLayout.bottomMargin;
                        break;
                    case Gravity.TOP:
                    default:
                        childTop = paddingTop + mLayout.topMargin;
                        break;
                }
                mChildView.layout(childLeft, childTop, childLeft + width, childTop + height);

            } else {
                // 刷新视图布局
                MarginLayoutParams mLayout = (MarginLayoutParams) mChildView.getLayoutParams();
                int childLeft = paddingLeft + mLayout.leftMargin;
                // The header sits above the top edge, with its bottom margin edge on the top
                // padding line. For height 64, top padding 0 and top margin 4: top = -60, bottom =
                // -4, so it stays hidden until translated.
                int childTop = -(headerHeight - paddingTop - mLayout.topMargin);
                mChildView.layout(childLeft, childTop,
                        childLeft + mChildView.getMeasuredWidth(),
                        childTop + mChildView.getMeasuredHeight());
            }
        }
    }

    /**
     * 刷新动画，变量合集
     */
    public static class RefreshAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        /**
         * Drives the end action: 3 moves on to 4, 2 and 5 return to 1, and anything else changes
         * nothing.
         */
        private final byte targetStatus;
        /**
         * A weak reference, so a running animation does not keep a detached layout in memory;
         * updates cancel once it is gone.
         */
        private final WeakReference<CustomRefreshLayout> layoutRef;
        private AnimationEndListener endListener = null;

        private RefreshAnimator(CustomRefreshLayout layout, byte status) {
            this.layoutRef = layout == null ? null : new WeakReference<>(layout);
            this.targetStatus = status;
            // The animator is its own update and lifecycle listener; release removes both.
            addUpdateListener(this);
            addListener(this);
            this.endListener = null;
        }

        /**
         * 构建instance
         */
        public static RefreshAnimator create(CustomRefreshLayout layout, byte target, float ...values) {
            RefreshAnimator animator = new RefreshAnimator(layout, target);
            // Values are a from/to pair, such as the current distance and refreshOffset.
            animator.setFloatValues(values);
            return animator;
        }

        /**
         * 释放实例回收
         */
        public void release() {
            // Runs on end, on cancel and before replacement in animateTo; afterwards the animator
            // neither calls back nor reaches the layout.
            this.endListener = null;
            removeAllListeners();
            removeAllUpdateListeners();
            if(layoutRef != null) layoutRef.clear();
        }

        /**
         * 设置结束监听器
         */
        public RefreshAnimator setEndListener(AnimationEndListener listener) {
            this.endListener = listener;
            return this;
        }

        public interface AnimationEndListener {
            void onAnimationEnd(Animator animation);
        }
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The external listener runs before the status changes, so onRefresh sees status 3.
            // The layout is read before release clears the reference.
            if(endListener != null) endListener.onAnimationEnd(animation);
            CustomRefreshLayout layout = layoutRef == null ? null : layoutRef.get();
            // 释放动画
            release();
            if(layout == null)
                return;
            switch (targetStatus) {
                case 3: // 去刷新
                    // The bounce to the refresh height is done, and the refresh is now settled.
                    CustomRefreshLayout.applyRefreshStatus(layout, (byte) 4);
                    break;

                case 4: // 刷新中是不执行任何的
                    break;

                case 5: // 刷新结束
                case 2: // 拉动回弹结束，回到空闲状态
                    // Going idle resets the helper's drag state and the handler's views.
                    CustomRefreshLayout.applyRefreshStatus(layout, (byte) 1);
                    break;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            release();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            CustomRefreshLayout layout = layoutRef == null ? null : layoutRef.get();
            if(layout == null) {
                // The layout has been collected, so the animation stops instead of updating
                // nothing.
                cancel();
                return;
            }
            // Each frame goes through onPull with downX -1, so the content moves just as in a
            // drag. The handler gets the layout's current status, not targetStatus.
            layout.onPull(-1.0f, (float) animation.getAnimatedValue());
        }
    }

    /**
     * Lets the nested animator change status through the private setRefreshStatus.
     */
    public static void applyRefreshStatus(CustomRefreshLayout layout, byte status) {
        layout.setRefreshStatus(status);
    }
}

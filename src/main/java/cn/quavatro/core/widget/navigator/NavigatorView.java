/*
 * Lays out and draws a row or column of items whose sizes and drawing come from a
 * NavigatorAdapter, and animates the selection moving from one item to another. rebuildItems turns
 * adapter sizes into ItemBounds, and layoutHorizontal or layoutVertical places them either fitted
 * inside the view or in a longer, scrollable strip whose length is kept in contentSize. onDraw
 * shifts the canvas by scrollOffset, has the adapter draw a transition from previousItem to
 * currentItem, and then draws each visible item with a progress weight. scrollOffset and
 * scrollProgress change from touch gestures, from a Scroller started by selection or fling, or
 * from a bound ViewPager or ViewPager2. The pager's PagerBinder writes this shared state through
 * the static accessors, and adapter change notifications reach the view through a DataSetObserver
 * that rebuilds the layout.
 */
package cn.quavatro.core.widget.navigator;

import static cn.quavatro.core.widget.navigator.NavigatorView.ItemBounds.boundsOf;
import static cn.quavatro.core.widget.navigator.NavigatorView.ItemBounds.sizeOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NavigatorView extends View implements GestureDetector.OnGestureListener {
    /**
     * Marks that there is no current or previous selection; setCurrentItem(int) animates only when
     * currentItem differs from it, and onDraw passes it to drawTransition when there is no
     * previous item.
     */
    private static final int NO_POSITION = -1;

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;
    /**
     * Orientation picks the layout axis, which element of the adapter's size array is read (0 for
     * horizontal, 1 for vertical), and which Scroller coordinate becomes scrollOffset.
     */
    @IntDef(value = {ORIENTATION_HORIZONTAL, ORIENTATION_VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationDef {

    }

    public static final int MODE_AUTO = 0;
    public static final int MODE_SCROLL = 1;
    public static final int MODE_FIT = 2;
    /**
     * MODE_AUTO is resolved during layout: it becomes MODE_FIT when padding, spacing and all item
     * sizes fit in the view's length, and MODE_SCROLL otherwise.
     */
    @IntDef(value = {MODE_AUTO, MODE_SCROLL, MODE_FIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef {

    }

    public static final int GRAVITY_FILL = 0;
    public static final int GRAVITY_CENTER = 1;
    /**
     * Read only when the resolved mode is MODE_FIT: GRAVITY_FILL gives every item an equal slice
     * of the padded space, and GRAVITY_CENTER keeps item sizes and centers the whole block.
     */
    @IntDef(value = {GRAVITY_FILL, GRAVITY_CENTER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GravityDef {

    }

    /**
     * ViewPager or ViewPager2绑定工具类
     */
    public static class PagerBinder extends ViewPager2.OnPageChangeCallback implements ViewPager.OnPageChangeListener {
        /**
         * Becomes null after release, which makes attach, selectPagerItem, onPageScrolled and
         * onPageSelected return without acting.
         */
        private NavigatorView navigator;
        /**
         * The pager currently registered with this binder; unregisterPager uses its type to choose
         * which removal call to make.
         */
        private View boundView;

        /**
         * 初始化
         *
         * @param navigator {@link NavigatorView}
         */
        public PagerBinder(@NonNull NavigatorView navigator) {
            this.navigator = navigator;
        }

        /**
         * Lets NavigatorView.bindView detect a released binder (null navigator) and replace it
         * with a new one.
         */
        public static NavigatorView navigatorOf(PagerBinder binder) {
            return binder.navigator;
        }

        /**
         * 绑定View
         *
         * @param view ViewPager或ViewPager2
         */
        public void attach(View view) {
            // Re-attaching the same view is a no-op, and a released binder ignores the call.
            if (view == boundView || navigator == null) return;
            // boundView is cleared before the pager's current item is copied, so the
            // navigator.setCurrentItem call below sees selectPagerItem return false and updates
            // the navigator directly instead of sending the position back to the pager.
            unregisterPager();
            boundView = null;
            if (view != null) {
                if (view instanceof ViewPager) {
                    ViewPager pager = (ViewPager) view;
                    pager.addOnPageChangeListener(this);
                    navigator.setCurrentItem(pager.getCurrentItem(), false);
                } else if (view instanceof ViewPager2) {
                    ViewPager2 pager = (ViewPager2) view;
                    pager.registerOnPageChangeCallback(this);
                    navigator.setCurrentItem(pager.getCurrentItem(), false);
                } else {
                    // Any other view type is refused; the old pager is already unregistered and
                    // boundView stays null, so the binder is left unbound.
                    throw new RuntimeException("Only support ViewPager,ViewPager2 View");
                }
            }
            boundView = view;
        }

        /**
         * 释放资源
         */
        public void release() {
            // After release the binder cannot be reused; NavigatorView.bindView creates a fresh
            // one when it sees the null navigator.
            unregisterPager();
            boundView = null;
            navigator = null;
        }

        /**
         * 释放绑定的ViewPager或ViewPager2资源
         */
        public void unregisterPager() {
            if (boundView == null) return;
            if (boundView instanceof ViewPager) {
                ViewPager pager = (ViewPager) boundView;
                pager.removeOnPageChangeListener(this);
            } else if (boundView instanceof ViewPager2) {
                ViewPager2 pager = (ViewPager2) boundView;
                pager.unregisterOnPageChangeCallback(this);
            }
        }

        /**
         * 设置{@link ViewPager}或{@link ViewPager2}选择的Item
         *
         * @param position [0, ?]
         * @param animate  true:表现跟随;false:静止切换;
         * @return true:成功;false:失败;
         */
        public boolean selectPagerItem(int position, boolean animate) {
            // Returns true only when the pager accepts a real change: it has an adapter, the
            // position differs from its current page and is inside its item count. When true, the
            // navigator waits for the pager's page callbacks to update its own state.
            if (navigator == null || boundView == null || position < 0) return false;
            if (boundView instanceof ViewPager) {
                ViewPager pager = (ViewPager) boundView;
                if (pager.getAdapter() != null && pager.getCurrentItem() != position && position < pager.getAdapter().getCount()) {
                    pager.setCurrentItem(position, animate);
                    return true;
                }
            } else if (boundView instanceof ViewPager2) {
                ViewPager2 pager = (ViewPager2) boundView;
                if (pager.getAdapter() != null && pager.getCurrentItem() != position && position < pager.getAdapter().getItemCount()) {
                    pager.setCurrentItem(position, animate);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageScrolled(int position, float progress, int offset) {
            // Does nothing until the navigator has an adapter with at least one item.
            if (navigator == null || adapterOf(navigator) == null || adapterOf(navigator).getCount2() <= 0) return;
            // A progress near zero means the pager rests on page position, so current and previous
            // both become that page and the transition is complete. Otherwise, a page lower than
            // previous means moving backward: current becomes position and progress is inverted so
            // it grows toward 1. For example, moving back from page 2 with position 1 and progress
            // 0.7 gives current 1 and progress 0.3.
            if (progress > -0.0001f && progress < 0.0001f) {
                setPreviousItem(navigator, setCurrentIndex(navigator, position));
                progress = 1.0f;
            } else if (position < previousItemOf(navigator)) {
                setCurrentIndex(navigator, position);
                progress = 1.0f - progress;
            } else {
                setCurrentIndex(navigator, position + 1);
            }
            // When the pager jumps several pages, progress is rescaled over the whole distance.
            // With previous 0 and target 3 (count 3) at position 2 and progress 0.5, the result is
            // (2 + 0.5) / 3 ≈ 0.83.
            int count = Math.abs(currentItemOf(navigator) - previousItemOf(navigator));
            setScrollProgress(navigator, count >= 2 ? (count - 1 + progress) * 1.0f / (count) : progress);
            // Progress must be stored before this call, because computeCenteredOffset interpolates
            // the centered position between the previous and current items by scrollProgress.
            setScrollOffset(navigator, computeCenteredOffsetOf(navigator));
            navigator.postInvalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only forwards the selection to the listener; currentItem itself is updated by
            // onPageScrolled.
            if (navigator == null || onItemListenerOf(navigator) == null) return;
            onItemListenerOf(navigator).onItemSelected(navigator, adapterOf(navigator), position);
        }

    }

    /**
     * Item事件监听
     */
    public interface OnItemListener {
        /**
         * 子单元被选中
         *
         * @param view     view
         * @param adapter  adapter
         * @param position 选中的单元位置
         * @return 监听结果
         */
        boolean onItemSelected(NavigatorView view, NavigatorAdapter adapter, int position);
    }

    /**
     * Pairs the size array the adapter reports for one item with the rectangle layout assigns it,
     * in content coordinates before the scrollOffset translation.
     */
    public static class ItemBounds {
        /**
         * Final and mutated in place by layout, so callers holding the rect from boundsOf see
         * later layouts.
         */
        private final RectF bounds = new RectF();
        /**
         * Stores the array exactly as the adapter returned it; element 0 is read as the horizontal
         * length and element 1 as the vertical length.
         */
        private float[] size;

        public ItemBounds(float[] size) {
            this.size = size;
        }

        public static RectF boundsOf(ItemBounds item) {
            return item.bounds;
        }

        public static float[] sizeOf(ItemBounds item) {
            return item.size;
        }

        public void layout(float left, float top, float right, float bottom) {
            this.bounds.set(left, top, right, bottom);
        }
    }

    /**
     * Supplies item count, sizes and drawing, and tells registered views about data changes
     * through a DataSetObservable.
     */
    public static abstract class NavigatorAdapter<T> {
        private final DataSetObservable observable = new DataSetObservable();

        /**
         * The view compares this count with its ItemBounds list and rebuilds the list whenever
         * they differ.
         */
        public abstract int getCount2();

        public abstract T getItem(int index);

        /**
         * The layout reads element 0 in horizontal mode and element 1 in vertical mode, so the
         * array must be long enough for the orientation in use.
         */
        public abstract float[] getItemSize(@OrientationDef int orientation, int position);

        /**
         * Called with the canvas already translated by scrollOffset. progress is scrollProgress
         * for the current item, 1 - scrollProgress for the previous one, and 0 for all others.
         */
        public abstract void drawItem(@NonNull Canvas canvas, @OrientationDef int orientation, int position, RectF bounds, float[] size, @FloatRange(from = 0.0f, to = 1.0f) float progress);

        /**
         * Called before any drawItem, so it paints underneath the items. When there is no valid
         * previous item, prevPosition is NO_POSITION and prevBounds and prevSize are null.
         */
        public abstract void drawTransition(@NonNull Canvas canvas, @OrientationDef int orientation, int currPosition, int prevPosition, RectF currBounds, RectF prevBounds, float[] currSize, float[] prevSize, @FloatRange(from = 0.0f, to = 1.0f) float progress);

        /**
         * 通知数据更新
         */
        public final void notifyDataChanged() {
            // A bound NavigatorView responds by posting refresh, which rebuilds and lays out the
            // items.
            observable.notifyChanged();
        }

        /**
         * 通知数据无效失败
         */
        public final void notifyDataInvalidated() {
            // A bound NavigatorView responds only with a redraw; item sizes and layout are not
            // rebuilt.
            observable.notifyInvalidated();
        }

        /**
         * 注册数据监听的观察者
         *
         * @param observer 观察对象
         */
        public final void registerObserver(DataSetObserver observer) {
            // A null observer is skipped. The exception that DataSetObservable throws for an
            // observer that is already registered is swallowed, so registering twice is harmless.
            if (observer != null) {
                try {
                    observable.registerObserver(observer);
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * 取消注册观察者
         *
         * @param observer 观察对象
         */
        public final void unregisterObserver(DataSetObserver observer) {
            // Exceptions from unregistering an observer that was never registered are swallowed.
            if (observer != null) {
                try {
                    observable.unregisterObserver(observer);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Every constructor calls readAttributes, which also creates the gesture detector; without it
     * onTouchEvent would ignore all touches.
     */
    public NavigatorView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NavigatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * 供{@link PagerBinder}读写内部状态
     */
    public static NavigatorAdapter adapterOf(NavigatorView view) {
        return view.adapter;
    }

    public static int previousItemOf(NavigatorView view) {
        return view.previousItem;
    }

    /**
     * Returns the value it stores so calls can be nested; onPageScrolled sets current and previous
     * to the same page in one expression.
     */
    public static int setPreviousItem(NavigatorView view, int previousItem) {
        view.previousItem = previousItem;
        return previousItem;
    }

    public static int currentItemOf(NavigatorView view) {
        return view.currentItem;
    }

    public static int setCurrentIndex(NavigatorView view, int currentItem) {
        view.currentItem = currentItem;
        return currentItem;
    }

    public static float setScrollProgress(NavigatorView view, float scrollProgress) {
        view.scrollProgress = scrollProgress;
        return scrollProgress;
    }

    public static float setScrollOffset(NavigatorView view, float scrollOffset) {
        view.scrollOffset = scrollOffset;
        return scrollOffset;
    }

    /**
     * Uses whatever scrollProgress is stored at the moment of the call, so that value must be set
     * first.
     */
    public static float computeCenteredOffsetOf(NavigatorView view) {
        return view.computeCenteredOffset();
    }

    public static OnItemListener onItemListenerOf(NavigatorView view) {
        return view.onItemListener;
    }

    /**
     * One entry per adapter item, in adapter order. It stays empty until the view has a nonzero
     * size.
     */
    private final List<ItemBounds> items = new ArrayList<>();
    private GestureDetectorCompat gestureDetector;
    /**
     * Created lazily by bindView and released and cleared when the view is detached.
     */
    private PagerBinder pagerBinder;
    private NavigatorAdapter adapter;
    private OnItemListener onItemListener;
    @ModeDef
    private int mode = MODE_AUTO;
    @OrientationDef
    private int orientation = ORIENTATION_HORIZONTAL;
    @GravityDef
    private int fixedGravity = GRAVITY_CENTER;
    /**
     * contentSize is the laid-out length along the orientation axis: the view length in fit mode,
     * or the sum of items, spacing and padding in scroll mode, and 0 before layout. width and
     * height are cached from onSizeChanged and gate all layout work.
     */
    private int contentSize, width, height, itemSpacing, currentItem = NO_POSITION, previousItem = NO_POSITION;
    /**
     * 0 when a selection animation starts and 1 when the selection has settled; it weights
     * drawItem and drawTransition.
     */
    @FloatRange(from = 0.0f, to = 1.0f)
    private float scrollProgress = 1.0f;
    /**
     * Canvas translation along the layout axis. After clamping it stays between -(contentSize -
     * view length) and 0, so content only moves toward the start.
     */
    private float scrollOffset = 0.0F;
    /**
     * Created lazily by setCurrentItem or onFling and shared by selection animations and flings.
     */
    private Scroller scroller;
    /**
     * onChanged defers the rebuild through post so it runs later on the view's message queue;
     * onInvalidated only schedules a redraw with the existing layout.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        private void requestRefresh() {
            refresh();
        }

        @Override
        public void onChanged() {
            post(this::requestRefresh);
        }

        @Override
        public void onInvalidated() {
            postInvalidate();
        }
    };

    /**
     * 获取绑定的Adapter
     *
     * @return {@link NavigatorAdapter} 可能为null
     */
    public NavigatorAdapter getAdapter() {
        return adapter;
    }

    /**
     * 获取模式为{@link #MODE_FIT}时单元的停靠方式
     *
     * @return {@link #GRAVITY_FILL}:填充模式，单元平分全部空间，首尾留有边距;{@link #GRAVITY_CENTER}:居中停靠
     */
    @GravityDef
    public int getFixedGravity() {
        return fixedGravity;
    }

    /**
     * 获取列表的适配方式
     *
     * @return {@link #MODE_AUTO}:首先按照可以排列在屏幕内宽度为准，如果超出宽度则按照可滚动方式;{@link #MODE_FIT}:按照单元的排列宽度占满屏幕进行排列，如果超出宽度则也按照{@link #MODE_FIT}模式排列;{@link #MODE_SCROLL}:按照单元累积在可以在一屏内排列完成进行绘制，如果有空间剩余，剩余空间留空，如果超出屏幕宽度，则可以进行滑动查看
     * 默认值为@{@link #MODE_AUTO}
     */
    @ModeDef
    public int getMode() {
        return mode;
    }

    /**
     * 获取Item事件监听器
     *
     * @return {@link OnItemListener}
     */
    public OnItemListener getOnItemListener() {
        return onItemListener;
    }

    /**
     * 获取排列方式
     *
     * @return #ORIENTATION_HORIZONTAL:水平排列;#ORIENTATION_VERTICAL:垂直排列;
     */
    @OrientationDef
    public int getOrientation() {
        return orientation;
    }

    /**
     * 尝试绑定一个视图
     *
     * @param view 绑定控件对象,此处目前仅支持：ViewPager/ViewPager2;传入null且之前已经绑定控件对象则解绑定;
     */
    public void bindView(View view) {
        // A null view with no binder does nothing; a null view with a binder goes through
        // attach(null), which unregisters the current pager.
        if (view == null && pagerBinder == null) return;
        // A binder released on detach has a null navigator and would ignore attach, so a new one
        // is created.
        if (pagerBinder == null || PagerBinder.navigatorOf(pagerBinder) == null) {
            pagerBinder = new PagerBinder(this);
        }
        pagerBinder.attach(view);
    }

    /**
     * 读取配置属性
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public void readAttributes(@NonNull Context context, AttributeSet attrs) {
        // Spacing is reset and the gesture detector is created even without XML attributes. The
        // integer attributes are stored as read, without checking them against the IntDef values.
        this.itemSpacing = 0;
        this.gestureDetector = new GestureDetectorCompat(context, this);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NavigatorView);
            this.mode = array.getInteger(R.styleable.NavigatorView_nv_mode, this.mode);
            this.orientation = array.getInteger(R.styleable.NavigatorView_nv_orientation, this.orientation);
            this.fixedGravity = array.getInteger(R.styleable.NavigatorView_nv_fixedGravity, this.fixedGravity);
            this.itemSpacing = array.getDimensionPixelSize(R.styleable.NavigatorView_nv_itemSpacing, this.itemSpacing);
            array.recycle();
        }
    }

    /**
     * 布局字View，水平排列
     */
    public void layoutHorizontal() {
        // Expects rebuildItems to have filled items already; it only positions existing
        // ItemBounds.
        int count = adapter == null ? 0 : adapter.getCount2();
        if (width < 1 || height < 1 || count < 1) return;
        // The local mode doubles as an accumulator while MODE_AUTO is resolved. With padding 10
        // and 10, spacing 8 and three items 40 wide, the total is 20 + 16 + 120 = 156, so a width
        // of 200 gives MODE_FIT and a width of 150 gives MODE_SCROLL.
        int mode = this.mode;
        contentSize = width;
        if (mode == MODE_AUTO) {
            mode = getPaddingLeft() + getPaddingRight() + itemSpacing * Math.max(0, count - 1);
            for (ItemBounds item : items) {
                mode += sizeOf(item)[0];
            }
            mode = mode <= width ? MODE_FIT : MODE_SCROLL;
        }
        if (mode == MODE_FIT) {
            if (fixedGravity == GRAVITY_FILL) {
                // Equal slices that ignore item sizes and spacing: with width 300, no padding and
                // 4 items, each item is 75 wide, placed back to back from the left padding.
                float w = (width - getPaddingLeft() - getPaddingRight()) / count;
                float l = getPaddingLeft();
                for (ItemBounds item : items) {
                    item.layout(l, 0, l + w, height);
                    l = boundsOf(item).right;
                }
            } else {
                // The block length is the item sizes plus the gaps between them, and the start is
                // half of the leftover space. With width 200, no padding, spacing 10 and two items
                // 40 wide: w = 90, l = 55, and the items span 55 to 105 and 105 to 155. Each rect
                // includes its trailing spacing.
                float w = itemSpacing * Math.max(0, count - 1);
                for (ItemBounds item : items) {
                    w += sizeOf(item)[0];
                }
                float l = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - w) / 2;
                for (ItemBounds item : items) {
                    item.layout(l, 0, l + sizeOf(item)[0] + itemSpacing, height);
                    l = boundsOf(item).right;
                }
            }
        } else {
            // Items are packed from the left padding, and contentSize becomes the end of the last
            // rect plus the right padding, rounded. When this exceeds the width, scrolling is
            // possible; in fit mode contentSize equals width, so clampOffset returns 0.
            float l = getPaddingLeft();
            for (ItemBounds item : items) {
                item.layout(l, 0, l + sizeOf(item)[0] + itemSpacing, height);
                l = boundsOf(item).right;
            }
            contentSize = (int) (l + getPaddingRight() + 0.5f);
        }
    }

    /**
     * 重建Items并布局
     */
    public void rebuildItems() {
        // contentSize is cleared first so onSizeChanged sees a value below 1 and retries if this
        // pass returns early. With no size yet, the old items are left untouched.
        contentSize = 0;
        if (width < 1 || height < 1) return;
        items.clear();
        int count = adapter == null ? 0 : adapter.getCount2();
        if (count < 1) return;
        for (int i = 0; i < count; i++) {
            items.add(new ItemBounds(adapter.getItemSize(orientation, i)));
        }
        if (orientation == ORIENTATION_VERTICAL) {
            layoutVertical();
        } else {
            layoutHorizontal();
        }
    }

    /**
     * 重新构建Item并刷新
     */
    public void refresh() {
        // A running animation is stopped and the transition marked complete so the new layout is
        // not drawn half-way through an old transition.
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
            scrollProgress = 1.0f;
        }
        rebuildItems();
        postInvalidate();
    }

    /**
     * 设置Adapter
     *
     * @param adapter {@link NavigatorAdapter}
     */
    public void setAdapter(NavigatorAdapter adapter) {
        // Setting the same adapter again does nothing. Otherwise the observer moves from the old
        // adapter to the new one, so only the new adapter's notifications reach this view.
        if (this.adapter == adapter) return;
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerObserver(dataSetObserver);
        }
        this.refresh();
    }

    /**
     * 切换到某个Item，已有选中项时使用动画
     *
     * @param index [0,?]:有效索引
     */
    public void setCurrentItem(int index) {
        // The first selection jumps without animation because there is nothing to animate from.
        setCurrentItem(index, currentItem != NO_POSITION);
    }

    /**
     * 设置{@link #MODE_FIT}排列模式下的停靠方式
     *
     * @param gravity {@link #GRAVITY_FILL}:填充模式，单元平分全部空间，首尾留有边距;{@link #GRAVITY_CENTER}:居中停靠
     */
    public void setFixedGravity(@GravityDef int gravity) {
        if (this.fixedGravity == gravity) return;
        this.fixedGravity = gravity;
        this.refresh();
    }

    /**
     * 设置排列模式
     *
     * @param mode #MODE_AUTO:自动适配;#MODE_FIT:按照占满宽度排列;#MODE_SCROLL:按照允许滑动的模式排列,按照每个Item的宽度加间距累加计算宽度;
     */
    public void setMode(@ModeDef int mode) {
        if (this.mode == mode) return;
        this.mode = mode;
        this.refresh();
    }

    /**
     * 设置Item监听事件
     *
     * @param listener {@link OnItemListener}
     */
    public void setOnItemListener(OnItemListener listener) {
        this.onItemListener = listener;
    }

    /**
     * 设置排列方式
     *
     * @param orientation #ORIENTATION_HORIZONTAL:水平排列
     */
    public void setOrientation(@OrientationDef int orientation) {
        if (orientation == this.orientation) return;
        this.orientation = orientation;
        this.refresh();
    }

    /**
     * With a bound pager that accepts the position, the pager drives the change through its
     * callbacks and nothing else happens here.
     */
    public void setCurrentItem(int index, boolean animate) {
        if (pagerBinder != null && pagerBinder.selectPagerItem(index, animate)) return;
        // An animated request is refused while another scroll animation is still running. A
        // non-animated request cuts any running animation short.
        if (animate) {
            if (currentItem == index) return;
            if (adapter == null || index < 0 || index >= adapter.getCount2()) return;
            if (scroller != null && !scroller.isFinished()) return;
        } else {
            if (currentItem == index) return;
            if (adapter == null || index < 0 || index >= adapter.getCount2()) return;
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
            scrollProgress = 1.0f;
        }
        // The old selection, possibly NO_POSITION, becomes previousItem so onDraw can fade it out
        // and drawTransition can move from it.
        previousItem = currentItem;
        currentItem = index;
        // Keeps items in step with the adapter before indexing into the list.
        if (items.size() != adapter.getCount2()) {
            rebuildItems();
        }
        float scrollX = scrollOffset;
        // items stay empty until the view has a size
        ItemBounds item = index < items.size() ? items.get(index) : null;
        if (item != null && boundsOf(item) != null && width > 0 && height > 0) {
            // The target offset puts the item's center at the view's center, clamped. With width
            // 300, item center 500 and contentSize 800: 150 - 500 = -350, which lies within [-500,
            // 0] and is kept.
            scrollX = clampOffset(width / 2.0f - boundsOf(item).centerX(), height / 2.0f - boundsOf(item).centerY());
        }
        if (!animate) {
            scrollOffset = scrollX;
            scrollProgress = 1.0f;
        } else {
            // The animation starts at progress 0; onDraw raises it by the elapsed fraction of the
            // Scroller's duration.
            scrollProgress = 0.0f;
            if (scroller == null) {
                scroller = new Scroller(getContext());
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // Both Scroller axes start at and move by the same amount; onDraw reads only the axis
            // that matches the orientation.
            scroller.startScroll((int) scrollOffset, (int) scrollOffset, (int) (scrollX - scrollOffset), (int) (scrollX - scrollOffset));
        }
        postInvalidate();
        // The listener hears about every selection this method applies, animated or not, after the
        // state has changed.
        if (onItemListener != null) {
            onItemListener.onItemSelected(this, adapter, index);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector's results are ignored, and onTouchEvent returns true anyway, so returning
        // false here does not stop the rest of the gesture from arriving.
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters from the pager and drops the binder; after reattachment, bindView must be
        // called again to follow a pager.
        if (pagerBinder != null) {
            pagerBinder.release();
            pagerBinder = null;
        }
        // A running animation is finished at its end position so the view is settled if it is
        // shown again.
        if (scroller != null && !scroller.isFinished()) {
            scrollOffset = ORIENTATION_VERTICAL == orientation ? scroller.getFinalY() : scroller.getFinalX();
            scrollProgress = 1.0f;
            scroller.abortAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without an adapter or items.
        if (adapter == null || adapter.getCount2() <= 0) return;
        int count = adapter.getCount2();
        if (count != items.size()) {
            rebuildItems();
        }
        // onDraw itself advances the Scroller; orientation 1 is ORIENTATION_VERTICAL, so the Y
        // coordinate is used for vertical layouts.
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollOffset = 1 == orientation ? scroller.getCurrY() : scroller.getCurrX();
            if (scrollProgress < 1.0f) {
                // Progress is elapsed time over duration, clamped to [0, 1]; 125 ms into a 250 ms
                // animation gives 0.5. A fling starts with progress at 1, so this branch leaves it
                // unchanged.
                scrollProgress = Math.max(0.0f, Math.min(1.0f, (scroller.timePassed() * 1.0f / scroller.getDuration())));
            }
            if (scrollProgress < 1.0f && scroller.isFinished()) {
                scrollProgress = 1.0f;
            }
        }
        // After this translation, item bounds in content coordinates land at their on-screen
        // positions.
        if (1 == orientation) {
            canvas.translate(0, scrollOffset);
        } else {
            canvas.translate(scrollOffset, 0);
        }
        // The transition is drawn only for a valid current item and beneath all items.
        if (currentItem >= 0 && currentItem < count) {
            ItemBounds item = items.get(currentItem);
            ItemBounds previous = previousItem >= 0 && previousItem < count ? items.get(previousItem) : null;
            if (previous != null) {
                adapter.drawTransition(canvas, orientation, currentItem, previousItem, boundsOf(item), boundsOf(previous), sizeOf(item), sizeOf(previous), scrollProgress);
            } else {
                adapter.drawTransition(canvas, orientation, currentItem, NO_POSITION, boundsOf(item), null, sizeOf(item), null, scrollProgress);
            }
        }
        for (int pos = 0; pos < count; pos++) {
            ItemBounds item = items.get(pos);
            if (item == null || sizeOf(item) == null) continue;
            // Skips items wholly outside the visible window. With scrollOffset -200 and width 300,
            // content x from 200 to 500 is visible, so an item spanning 520 to 600 is not drawn.
            if (orientation == ORIENTATION_HORIZONTAL && (boundsOf(item).right < -scrollOffset || boundsOf(item).left > -scrollOffset + width))
                continue;
            if (orientation == ORIENTATION_VERTICAL && (boundsOf(item).bottom < -scrollOffset || boundsOf(item).top > -scrollOffset + height))
                continue;
            // The current item fades in with scrollProgress, the previous item fades out with 1 -
            // scrollProgress, and all others are drawn at 0.
            if (currentItem == pos) {
                adapter.drawItem(canvas, orientation, pos, boundsOf(item), sizeOf(item), scrollProgress);
            } else if (previousItem == pos) {
                adapter.drawItem(canvas, orientation, pos, boundsOf(item), sizeOf(item), 1.0f - scrollProgress);
            } else {
                adapter.drawItem(canvas, orientation, pos, boundsOf(item), sizeOf(item), 0.0f);
            }
        }
        //动画绘制
        if (scroller != null && !scroller.isFinished()) {
            postInvalidate();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling starts only when the offset has not reached the far end of the content along the
        // layout axis.
        boolean fling = (ORIENTATION_VERTICAL == orientation && (-scrollOffset < (contentSize - height)))
                || (0 == orientation && (-scrollOffset < (contentSize - width)));
        if (fling) {
            if (scroller == null) {
                scroller = new Scroller(getContext());
            }
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // Both axes start from scrollOffset and are bounded by [-(contentSize - view length),
            // 0]; a leftward swipe has negative velocityX, so the offset decreases and the content
            // moves left.
            scroller.fling((int) scrollOffset, (int) scrollOffset, (int) velocityX, (int) velocityY, -Math.max(0, contentSize - width), 0, -Math.max(0, contentSize - height), 0);
            postInvalidate();
        }
        return fling;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given whatever the spec mode, so the view takes the full
        // available size even for wrap_content.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The detector reports distance as previous minus current position, so subtracting it
        // moves the content with the finger. With offset -100 and a 30 px move to the left,
        // distanceX is 30 and the new offset is -130 before clamping.
        float offset = clampOffset(scrollOffset - distanceX, scrollOffset - distanceY);
        // Ignores changes too small to matter and redraws only when the clamped offset really
        // moved.
        boolean changed = Math.abs(scrollOffset - offset) >= 0.00001;
        scrollOffset = offset;
        if (changed) {
            invalidate();
        }
        return changed;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Tap coordinates are shifted by scrollOffset into content coordinates. Neighbouring rects
        // share an edge, so a tap on that edge picks the lower index. The selection goes through
        // setCurrentItem, which forwards to a bound pager when there is one.
        int count = items.size();
        for (int pos = 0; pos < count; pos++) {
            ItemBounds item = items.get(pos);
            float x = e.getX(), y = e.getY();
            if (orientation == ORIENTATION_VERTICAL) {
                y -= scrollOffset;
            } else {
                x -= scrollOffset;
            }
            if (item != null && boundsOf(item) != null && boundsOf(item).contains(x, y)) {
                setCurrentItem(pos);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The cached size gates layout. Items are rebuilt when never laid out, when the adapter
        // count changed, or when the size changed, unless the configured mode is MODE_SCROLL.
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        if (contentSize < 1 || adapter.getCount2() != items.size() || (mode != MODE_SCROLL && (w != oldw || h != oldh))) {
            rebuildItems();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored while the Scroller is running, whether it is a selection animation
        // or a fling.
        if (scroller != null && !scroller.isFinished()) return false;
        if (adapter == null || gestureDetector == null) {
            return false;
        }
        // Returns true whatever the detector reports so the view keeps receiving the rest of the
        // gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 布局字View，垂直排列
     */
    public void layoutVertical() {
        // Mirrors layoutHorizontal along the vertical axis: it reads size element 1, uses top and
        // bottom padding, and gives every item the full view width.
        int count = adapter == null ? 0 : adapter.getCount2();
        if (width < 1 || height < 1 || count < 1) return;
        int mode = this.mode;
        contentSize = height;
        if (mode == MODE_AUTO) {
            mode = getPaddingTop() + getPaddingBottom() + itemSpacing * Math.max(0, count - 1);
            for (ItemBounds item : items) {
                mode += sizeOf(item)[1];
            }
            mode = mode <= height ? MODE_FIT : MODE_SCROLL;
        }
        if (mode == MODE_FIT) {
            if (fixedGravity == GRAVITY_FILL) {
                float h = (height - getPaddingTop() - getPaddingBottom()) / count;
                float l = getPaddingTop();
                for (ItemBounds item : items) {
                    item.layout(0, l, width, l + h);
                    l = boundsOf(item).bottom;
                }
            } else {
                float h = itemSpacing * Math.max(0, count - 1);
                for (ItemBounds item : items) {
                    h += sizeOf(item)[1];
                }
                float l = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - h) / 2;
                for (ItemBounds item : items) {
                    item.layout(0, l, width, l + sizeOf(item)[1] + itemSpacing);
                    l = boundsOf(item).bottom;
                }
            }
        } else {
            float l = getPaddingTop();
            for (ItemBounds item : items) {
                // Same effect as ItemBounds.layout, writing the rect directly.
                boundsOf(item).set(0, l, width, l + sizeOf(item)[1] + itemSpacing);
                l = boundsOf(item).bottom;
            }
            contentSize = (int) (l + getPaddingBottom() + 0.5F);
        }
    }

    /**
     * 计算一个偏移量使得当前选择的Item可以位于中央
     *
     * @return 偏移量结果
     */
    private float computeCenteredOffset() {
        // Without a valid current item, or when content fits the view, the current offset is
        // returned unchanged. When previousItem is invalid, the current item is used for both
        // ends, so the target is simply its center.
        float offset = scrollOffset;
        if (contentSize > (ORIENTATION_VERTICAL == orientation ? height : width) && currentItem >= 0 && currentItem < items.size()) {
            ItemBounds item = items.get(currentItem);
            ItemBounds previous = (previousItem >= 0 && previousItem < items.size()) ? items.get(previousItem) : item;
            if (item != null && previous != null) {
                if (ORIENTATION_VERTICAL == orientation) {
                    // Interpolated center between previous and current items, then centered and
                    // clamped. With previous center 100, current center 400, progress 0.5 and
                    // width 300: center 250, offset -(250 - 150) = -100, kept within
                    // [-(contentSize - 300), 0].
                    float scrollY = boundsOf(previous).centerY() + (boundsOf(item).centerY() - boundsOf(previous).centerY()) * scrollProgress;
                    offset = Math.min(0, Math.max(-(scrollY - height / 2.0F), -Math.max(contentSize - height, 0)));
                } else if (ORIENTATION_HORIZONTAL == orientation) {
                    float scrollX = boundsOf(previous).centerX() + (boundsOf(item).centerX() - boundsOf(previous).centerX()) * scrollProgress;
                    offset = Math.min(0, Math.max(-(scrollX - width / 2.0F), -Math.max(contentSize - width, 0)));
                }
            }
        }
        return offset;
    }

    /**
     * 将偏移量限制在可滚动范围内
     *
     * @param scrollX 水平方向偏移量
     * @param scrollY 垂直方向偏移量
     * @return 限制后的偏移量
     */
    private float clampOffset(float scrollX, float scrollY) {
        // Only the argument for the layout axis is used; the result lies in [-max(contentSize -
        // view length, 0), 0], so it is 0 whenever the content fits. Other orientation values
        // return scrollX unchanged.
        if (ORIENTATION_VERTICAL == orientation) {
            scrollX = Math.min(0, Math.max(scrollY, -Math.max(contentSize - height, 0)));
        } else if (ORIENTATION_HORIZONTAL == orientation) {
            scrollX = Math.min(0, Math.max(scrollX, -Math.max(contentSize - width, 0)));
        }
        return scrollX;
    }
}

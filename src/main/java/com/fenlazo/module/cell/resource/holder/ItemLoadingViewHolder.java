/*
 * Base holder for list cells whose content view sits beside a progress bar that is shown and
 * hidden through VisibilityListener. The constructor picks the container and asks the subclass for
 * its content view, then pads it and adds it at full size. Last it adds a centered 16dp
 * ProgressBar that starts out GONE. createContentView runs during this constructor, before any
 * subclass field is assigned.
 */
package com.fenlazo.module.cell.resource.holder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import cn.quavatro.core.widget.adapter.cell.ItemCell;

import app.file.DeviceUtils;
import app.view.contract.VisibilityListener;

/**
 * 带有加载状态的 控件项 viewHolder
 *
 * @param <V> 控件
 */
public abstract class ItemLoadingViewHolder<V extends View> extends ItemCell.ViewHolder implements VisibilityListener {

    /**
     * Computed once when the class loads. It is the content view padding here, and subclasses also
     * pass it to the resource cache.
     */
    public static final int DEFAULT_PADDING = DeviceUtils.dpToPx(3);
    public V contentView;
    public ProgressBar loadingView;

    /**
     * Subclass constructors run their own field assignments only after this constructor returns,
     * including the createContentView call.
     */
    public ItemLoadingViewHolder(@NonNull ViewGroup itemView, @IdRes int contentViewContainerID) {
        super(itemView);
        // 通过 view id 获取内容容器视图布局
        ViewGroup contentViewContainer = itemView;
        // An id of 0 means the inflated item view itself is the container.
        if (contentViewContainerID != 0) {
            contentViewContainer = itemView.findViewById(contentViewContainerID);
        }
        // 创建实际显示内容的view
        contentView = createContentView(contentViewContainer);
        // 设置内边距
        contentView.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
        // 在容器中撑满父容器布局
        contentViewContainer.addView(contentView, -1, -1);

        // 创建 开关控制的加载进度条指示
        loadingView = new ProgressBar(itemView.getContext());
        loadingView.setVisibility(View.GONE);
        // The bar is added after the content view, so it draws on top of it. The FrameLayout
        // params center a 16dp square in the container.
        int loadingViewDp = DeviceUtils.dpToPx(16);
        // 在容器中居中
        contentViewContainer.addView(loadingView, new FrameLayout.LayoutParams(
                loadingViewDp, loadingViewDp, Gravity.CENTER));
    }

    /**
     * 创建具体展示的控件
     *
     * @param contentViewContainer 展示的位置容器
     * @return 具体的控件
     */
    public abstract V createContentView(ViewGroup contentViewContainer);

    /**
     * 显示状态变化事件，在容器上挂载loading图标
     *
     * @param visible true 显示
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // loadingView is still null if a subclass triggers this while createContentView runs
        // inside the constructor.
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}

/*
 * Shows a 4-column grid of remote background images, loaded page by page from
 * "app/resource_lists/background_recommend", with a search header on Android 6.0 and later. Each
 * search resets the selection and reloads the list, and a repeated query is ignored. Tapping an
 * image shows that cell's progress bar and downloads it through RawCache on the main thread. Then
 * ImageLoadSubscriber sets the image URL on the background layer, which it holds only weakly, as
 * it does the progress bar. Only one such subscriber is kept; the previous one is released before
 * a new download starts.
 */
package com.fenlazo.module.drawing.fragment.layer.background;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;
import cn.quavatro.drawing.DrawingView;

import com.fenlazo.R;
import com.fenlazo.module.bean.drawing.HeaderBean;
import com.fenlazo.module.bean.drawing.image.ImageBeanEx;
import com.fenlazo.module.drawing.cell.common.ImagePreviewItemCell;

import app.cache.CacheStore;
import app.loader.model.DirectLoader;
import app.device.util.ClickFilter;
import app.layer2.BitmapLayer;
import app.layer2.PlainBitmapLayer;
import app.registry.ComponentRegistry;
import app.registry.WeakObserver;
import app.cache.resource.impl.RawCache;
import app.drawing.panel.DrawingPanelCallback;
import app.drawing.panel.header.HeaderCell;
import app.drawing.editor.menu.LoadMoreFooterHelper;
import lib.shared.ui.input.keyboard.KeyboardUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class BackgroundLayerGalleryPagerFragment extends Fragment implements CustomRecyclerView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Keeps the selected URL, so the highlight survives rebinding.
     */
    private final ImagePreviewItemCell previewCell = new ImagePreviewItemCell();
    private LoadMoreFooterHelper pagerHelper;
    /**
     * Reset to -1 on each search because positions in the old list no longer apply.
     */
    private int selectedPosition = -1;
    /**
     * Last query sent; null makes the next searchRecommend call run even for an empty query.
     */
    private String searchQuery;
    /**
     * The current download's subscriber; released before it is replaced and in onDestroy.
     */
    private ImageLoadSubscriber imageLoader;

    /**
     * The target layer is passed to WeakObserver, and the progress bar is held in a WeakReference,
     * so a pending download keeps neither one alive.
     */
    public static class ImageLoadSubscriber extends WeakObserver<Uri, BitmapLayer> {
        private final WeakReference<View> viewRef;
        private String url;

        public ImageLoadSubscriber(BitmapLayer target, View progressBar, String url) {
            super(target);
            this.viewRef = progressBar == null ? null : new WeakReference<>(progressBar);
            this.url = url;
        }

        /**
         * Clears the progress bar reference before the base release, so later callbacks find no
         * view.
         */
        @Override
        public void release() {
            WeakReference<View> ref = viewRef;
            if (ref != null) {
                ref.clear();
            }
            super.release();
        }

        @Override
        public void onValue(@io.reactivex.annotations.NonNull BitmapLayer target, Uri value) {
            target.setUriWithCrop(url, null);
        }

        @Override
        public void onNext(@io.reactivex.annotations.NonNull Uri value) {
            WeakReference<View> ref = viewRef;
            View bar = ref != null ? ref.get() : null;
            // The bar is hidden before calling super, so it hides even if the target layer is
            // already gone.
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            super.onNext(value);
        }

        @Override
        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
            BitmapLayer target = getTarget();
            // A failed download still hands the URL to the layer and hides the bar, so the tap
            // still changes the background.
            if (target != null) target.setUriWithCrop(url, null);

            WeakReference<View> ref = viewRef;
            View bar = ref != null ? ref.get() : null;
            if (bar != null) {
                bar.setVisibility(View.GONE);
            }
            super.onError(e);
        }
    }

    private PlainBitmapLayer getDrawingLayer() {
        FragmentActivity activity = this.getActivity();
        DrawingView drawingView = null;
        if (activity != null && activity instanceof DrawingPanelCallback) {
            drawingView = ((DrawingPanelCallback) activity).getDrawingView();
        }
        PlainBitmapLayer bitmapLayer = drawingView != null ?
                drawingView.getLayerController().getBackground() : null;
        return bitmapLayer;
    }


    public void searchRecommend(PlainBitmapLayer layer, String query) {
        // The same query twice, for example searching "sea" again, loads only once; query must be
        // non-null.
        if (this.pagerHelper == null || query.equals(searchQuery)) return;
        this.searchQuery = query;
        this.selectedPosition = -1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("q", this.searchQuery);
            if (layer != null) {
                // Adds "horizontal" when getW() / getH() is greater than 1, and "vertical"
                // otherwise, as an orientation hint.
                jsonObject.put("d", layer.getContent().getW() / layer.getContent().getH() > 1 ? "horizontal" : "vertical");
            }
        } catch (Exception ignored) {
        }
        //搜索关键字
        pagerHelper.refreshPage("app/resource_lists/background_recommend", 600, 0, jsonObject.toString());
    }


    @Override
    public void onItemClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Drops rapid repeated taps.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick())
            return;
        BitmapLayer layer = getDrawingLayer();
        if (layer == null || pagerHelper == null) return;
        Object data = pagerHelper.getAdapter().getItem(position);
        if (data instanceof ImageBeanEx) {
            //选中更新
            if (selectedPosition == position) return;
            ImageBeanEx value = (ImageBeanEx) data;

            // Only preview holders have a progress bar; other holders get the URL set directly
            // with no download.
            if (holder instanceof ImagePreviewItemCell.ViewHolder) {
                if (imageLoader != null) {
                    // Detaches the previous download before a new one starts for this tap.
                    imageLoader.release();
                }
                View progressBar = ((ImagePreviewItemCell.ViewHolder) holder).progressBar;
                this.imageLoader = new ImageLoadSubscriber(layer, progressBar, value.getUrl());
                progressBar.setVisibility(View.VISIBLE);
                // Observed on the main thread because the callbacks change views and the layer.
                ComponentRegistry.get(RawCache.class).loadAsync(value.getUrl()).observeOn(AndroidSchedulers.mainThread()).subscribe(imageLoader);
            } else {
                layer.setUriWithCrop(value.getUrl(), null);
            }

            previewCell.setSelectedUrl(value.getUrl());
            // The old index is rebound so it draws unselected against the new URL; the tapped view
            // is marked directly below.
            if (selectedPosition >= 0 && selectedPosition != position) {
                pagerHelper.getAdapter().notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            holder.itemView.setSelected(true);
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // Uses the same layout as the album page.
        View rootView = inflater.inflate(R.layout.drawing_bottom_fragment_background_layer_album_view, container, false);
        PlainBitmapLayer layer = getDrawingLayer();
        previewCell.setSelectedUrl(layer != null ? layer.getContent().getUri() : null);
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        CustomRecyclerView recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new CellGridLayoutManager(getContext(), 4, adapter));
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnItemClickListener(this);

        adapter.addCell(previewCell);

        //搜索框
        HeaderBean header = null;
        // On versions before 6.0 the header stays null and no search box is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View headView = getLayoutInflater().inflate(R.layout.drawing_cell_item_header_search_view, recyclerView, false);
            adapter.addCell(new HeaderCell(headView));

            EditText editText = headView.findViewById(R.id.edit);
            editText.setOnEditorActionListener(this);

            header = new HeaderBean();
        }
        if (pagerHelper != null)
            pagerHelper.release();
        // The header bean is passed to the helper and is null when no search box exists.
        pagerHelper = new LoadMoreFooterHelper(recyclerView, adapter, header);
        pagerHelper.setPageLoader(new DirectLoader(pagerHelper));
        // Clearing the last query keeps the empty query from being skipped as a repeat, so the
        // default recommendations load.
        searchQuery = null;
        searchRecommend(layer, "");

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The download is released before the helper, so no callback runs after the fragment is
        // gone.
        if (imageLoader != null) {
            imageLoader.release();
        }
        imageLoader = null;

        if (pagerHelper != null)
            pagerHelper.release();
        pagerHelper = null;
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is consumed: focus and keyboard are dropped, then the typed text
        // is searched.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            v.clearFocus();
            KeyboardUtils.hideKeyboard(v);
            String text = v.getText().toString();
            searchRecommend(getDrawingLayer(), text);
            return true;
        }
        return false;
    }
}

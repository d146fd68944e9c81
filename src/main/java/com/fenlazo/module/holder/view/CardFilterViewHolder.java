/*
 * Drives a ViewPager2 of poster cards loaded page by page from a DataLoader, with a status
 * container for loading, empty and error states and a footer for loading, failure or end of data.
 * requestData, the reload button and onLoadMore start loads. The loader answers through onData,
 * onEmpty or onError, which fill the adapter and set loadState. Page callbacks track currentIndex
 * and atEnd and ask the load-more helper whether to fetch more. The edit, download and share
 * buttons act on the card at currentIndex, and onSaveState and onRestoreState round-trip items,
 * index, status page and load-more flag under shared keys.
 */
package com.fenlazo.module.holder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.quavatro.core.helper.LoadmodeHelper;
import cn.quavatro.drawing.DrawingExtendView;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.ui.adapter.PosterCardFillerAdapter;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.hearty.pager.PosterCustomTransformer2;

import app.core.AppContext;
import app.cache.CacheStore;
import app.cache.DialogManager;
import app.cache.state.StateHandler;
import data.loader.DataLoader;
import data.loader.DataLoaderListener;
import app.device.util.ClickFilter;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.convert.BitmapSaveTask;
import app.convert.DrawingHolderCreator;
import app.layer2.Layer;
import app.layer2.LayerListener;
import app.config3.AppConfigPrefs;
import app.ui.export.PosterExportObserver;
import app.ui.export.ShareExportObserver;
import app.ui.listener.ItemEventListener;
import app.drawing.panel.style.StyleBuilder;
import app.ui.status.StatusPage;
import app.util.AlertHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CardFilterViewHolder extends ViewPager2.OnPageChangeCallback implements View.OnClickListener, StateHandler, LayerListener, ViewContainer.ViewEventListener, DataLoaderListener, LoadmodeHelper.OnLoadMoreListener {
    private final PosterCardFillerAdapter adapter = new PosterCardFillerAdapter();
    private final DataLoader dataLoader;
    private final LoadmodeHelper loadMoreHelper;
    private TextView messageView;
    private View loadingView;
    private ViewPager2 pager;
    private ViewContainer statusLayout;
    // 0/1: loading, 2: no more data, 3: load failed
    private int loadState = -1;
    /**
     * True when the pager sits on the last card, or on the second-to-last card scrolled more than
     * 30% toward the last; the footer can only show while this is true.
     */
    private boolean atEnd;
    /**
     * Page last selected; the buttons act on this card, and it is saved and restored with the
     * state.
     */
    private int currentIndex = 0;
    /**
     * Receives layer long-click events and supplies the views looked up here; release sets it to
     * null.
     */
    private ItemEventListener host;

    public CardFilterViewHolder(ItemEventListener host, DataLoader dataLoader) {
        this(host, dataLoader, null);
    }

    public CardFilterViewHolder(ItemEventListener host, DataLoader dataLoader, StyleBuilder drawingFiller) {
        this.host = host;
        this.dataLoader = dataLoader;
        this.loadMoreHelper = new LoadmodeHelper(2, this);
        if (dataLoader == null)
            throw new RuntimeException("CardFilterViewHolder Invalid DataLoader!");

        adapter.setTouchListener(this);
        adapter.setDrawingConfig(drawingFiller);
        messageView = (TextView) host.findViewById(R.id.more);
        loadingView = host.findViewById(R.id.loading);
        pager = (ViewPager2) host.findViewById(R.id.viewPager);
        statusLayout = (ViewContainer) host.findViewById(R.id.statusLayout);

        // Load-more starts disabled; onData enables it only when the loader reports more pages,
        // and onEmpty and an onError with no cards turn it off.
        loadMoreHelper.setEnabled(false);
        if (dataLoader != null) {
            // Registers this holder for the loader's onData, onEmpty and onError callbacks.
            dataLoader.setListener(this);
        }
        // 设置幻灯片动画
        pager.setPageTransformer(new PosterCustomTransformer2());
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(this);
        // ViewPager2's first child is its internal RecyclerView; turning off its overscroll
        // removes the edge glow at both ends.
        View child = pager.getChildAt(0);
        if (child instanceof RecyclerView)
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);


        // The footer message doubles as a retry button; onClick only acts on it when loadState is
        // 3.
        messageView.setOnClickListener(this);

        int[] ids = new int[]{R.id.id_btn_download, R.id.id_btn_edit, R.id.id_btn_share};
        for (int id : ids) {
            // Buttons missing from the host layout are skipped.
            View view = host.findViewById(id);
            if (view != null)
                view.setOnClickListener(this);
        }


        // This holder receives the status pages' events; the error page's button sends the code
        // "reload", which onPageEvent handles.
        statusLayout.setEventListener(this);
        statusLayout.addPage("loading", new StatusPage(StatusPage.buildArgs("Loading...", 0), R.layout.status_common_loading_view_page, 0, null));
        statusLayout.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_empty, R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        statusLayout.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    /**
     * A source with an id below 1 only shows a warning. If the page view tagged card_drawing_ plus
     * the position is found, its current layers are passed to the editor as a template; otherwise
     * no drawing is passed.
     */
    private void openEditor(Context context, PosterSource source, int position) {
        if (source == null || source.getId() < 1) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            return;
        }
        DrawingExtendView view = null;
        try {
            // Lookup errors are swallowed, so a failed lookup falls back to the null drawing.
            view = pager.findViewWithTag("card_drawing_" + position);
        } catch (Exception ignored) {
        }
        DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(context)
                .setSource(source)
                .setDrawing(view != null ? view.getLayerController().toTemplate() : null)
                .setFiller(adapter.getDrawingConfig())
                .setScene("export")
                .build());
    }

    /**
     * Exports the card to an image behind a progress dialog. When the tagged page view is found,
     * its layer controller is the source; otherwise the adapter loads the drawing for the position
     * and DrawingHolderCreator wraps it. The format is PNG when drawing_export_png is set, else
     * JPEG, with quality from drawing_export_quality (default 80). The save step reports to the
     * dialog over 10 to 100, and PosterExportObserver gets the result on the main thread.
     */
    private void downloadCard(Context context, PosterSource source, int position) {
        DrawingExtendView view = null;
        if (source == null || source.getId() < 1) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            return;
        }
        AppConfigPrefs configPrefs = AppConfigPrefs.getInstance();
        // The dialog may be null; it is passed to the save task either way.
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().show(context, ScheduleLoadingDialogFragment.class, null);
        if (dialog != null) {
            dialog.setMessageText("Loading...").setCancelButton(null, null);
            dialog.setMax(10);
        }
        try {
            view = pager.findViewWithTag("card_drawing_" + position);
        } catch (Exception ignored) {
        }
        (view != null ? Observable.just(view.getLayerController()).subscribeOn(Schedulers.io()) : adapter.loadDrawing(position).map(new DrawingHolderCreator()))
                .map(new BitmapSaveTask().setFormat(configPrefs.getBoolean("drawing_export_png", false) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG).setQuality(configPrefs.getInt("drawing_export_quality", 80)).bindView(dialog, 10, 100))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterExportObserver());
    }

    /**
     * Uses the same pipeline as downloadCard but ignores the export preferences: always JPEG at
     * quality 80 with a maximum size of 1280, and the result goes to ShareExportObserver with the
     * host.
     */
    private void shareCard(Context context, PosterSource source, int position) {
        if (source == null || source.getId() < 1) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            return;
        }
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().show(context, ScheduleLoadingDialogFragment.class, null);
        if (dialog != null) {
            dialog.setMessageText("Loading...").setCancelButton(null, null);
            dialog.setMax(10);
        }

        DrawingExtendView view = null;
        try {
            view = pager.findViewWithTag("card_drawing_" + position);
        } catch (Exception ignored) {
        }
        (view != null ? Observable.just(view.getLayerController()).subscribeOn(Schedulers.io()) : adapter.loadDrawing(position).map(new DrawingHolderCreator()))
                .map(new BitmapSaveTask().setMaxSize(1280).setFormat(Bitmap.CompressFormat.JPEG).setQuality(80).bindView(dialog, 10, 100))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareExportObserver(host));
    }

    /**
     * loadState is only ever changed here, so every change redraws the footer.
     */
    private void setLoadState(int state) {
        this.loadState = state;
        updateStatusViews();
    }

    /**
     * Maps loadState to the footer: 3 shows the message with the loading error text, 0 and 1 show
     * the loading view, 2 shows the no-data text, and any other value hides both.
     */
    private void updateStatusViews() {
        // The footer stays hidden unless the user is at the end and at least one card exists, so
        // the loadState 0 that onEmpty sets on an empty list shows nothing.
        if (!atEnd || adapter.getItemCount() <= 0) {
            messageView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            return;
        }
        switch (this.loadState) {
            case 3:
                messageView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                messageView.setText(R.string.string_loading_error);
                break;
            case 0:
            case 1:
                messageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 2:
                messageView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                messageView.setText(R.string.string_not_data);
                break;
            default:
                messageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }

    public PosterCardFillerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onLayerChanged(Layer layer, String flag) {
        // Only the longClick flag is forwarded to the host, with the pager as the view.
        if ("longClick".equals(flag) && host != null) {
            host.onItemEvent(pager, "layer_long_click", layer);
        }
    }

    @Override
    public void onLayerRemoved(Layer layer) {

    }

    /**
     * Reads back the values onSaveState wrote: the load-more flag, index, status page and
     * items. It throws when no items come back, so the state counts as unusable. A missing
     * _card_index throws on unboxing, and a negative index is clamped to 0.
     */
    @Override
    public void onRestoreState(HashMap<String, Serializable> values) throws Exception {
        loadMoreHelper.setEnabled((Boolean) values.get("_card_enable_load_more"));
        this.currentIndex = (Integer) values.get("_card_index");
        if (statusLayout != null)
            statusLayout.selectPage((String) values.get("_card_status"));
        adapter.replaceItems((Collection<PosterSource>) values.get("_card_data"));
        if (adapter.getItemCount() < 1)
            throw new Exception();
        if (this.currentIndex < 0)
            this.currentIndex = 0;
        if (pager != null)
            pager.setCurrentItem(this.currentIndex, false);
    }

    /**
     * Clears the cards, detaches the loader and the helper, and unregisters the page callback;
     * with host null afterwards, layer events are no longer forwarded.
     */
    public void release() {
        adapter.clearItems();
        dataLoader.detach();
        loadMoreHelper.detachFrom(null);
        if (pager != null)
            pager.unregisterOnPageChangeCallback(this);
        host = null;
    }

    public void setFilter(StyleBuilder filler) {
        adapter.setDrawingConfig(filler);
    }

    /**
     * Shows the loading page and asks the loader to refresh; the answer comes back through onData,
     * onEmpty or onError.
     */
    public void requestData(String title, boolean clean, int page, int size, String order) {
        statusLayout.selectPage("loading");
        dataLoader.refresh(title, clean, page, size, order);
    }

    /**
     * Merges head items then tail items, keeping only PosterSource entries. A clean load replaces
     * the adapter's items and any other load appends them. For example, a clean load with 3 items
     * replaces the list, a clean load with 0 items goes to onEmpty, and a non-clean load with 0
     * items still runs the first branch, which only updates the footer state and load-more flag.
     */
    @Override
    public void onData(String title, boolean clean, boolean more, List headItems, List tailItems) {
        List<PosterSource> items = new ArrayList<>();
        if (headItems != null && headItems.size() > 0) {
            for (Object item : headItems) {
                if (item != null && item instanceof PosterSource)
                    items.add((PosterSource) item);
            }
        }
        if (tailItems != null && tailItems.size() > 0) {
            for (Object item : tailItems) {
                if (item != null && item instanceof PosterSource)
                    items.add((PosterSource) item);
            }
        }
        if (!clean || items.size() >= 1) {
            statusLayout.selectPage(null);
            // With more pages the footer state is loading (0); without, it is the no-data text
            // (2).
            setLoadState(more ? 0 : 2);
            loadMoreHelper.setEnabled(more);
            if (clean)
                adapter.replaceItems(items);
            else
                adapter.addItems(items, true);
            // The helper's loading state is reset after every answer, as onEmpty and onError also
            // do.
            loadMoreHelper.resetLoading();
        } else {
            onEmpty(title, clean);
        }
    }

    /**
     * With no cards, the error page shows the message and load-more is turned off. With cards
     * already shown, the message goes to a toast and the cards stay. Either way, loadState 3 lets
     * a tap on the visible footer retry.
     */
    @Override
    public void onError(String s, boolean b, int i, String message) {
        if (adapter.getItemCount() < 1) {
            Bundle bundle = new Bundle();
            bundle.putString("text", message);
            statusLayout.switchPage("error", bundle);
            loadMoreHelper.setEnabled(false);
        } else {
            // String concatenation turns a null message into text, so makeText always gets a
            // string.
            Toast.makeText(AppContext.getContext(), "" + message, Toast.LENGTH_SHORT).show();
            statusLayout.selectPage(null);
        }
        setLoadState(3);
        loadMoreHelper.resetLoading();
    }

    /**
     * Writes the keys that onRestoreState reads, and returns false without saving when there is no
     * card or the index is negative. The item list is cast to Serializable, so the adapter must
     * hold a serializable list type.
     */
    @Override
    public boolean onSaveState(HashMap<String, Serializable> values) {
        if (currentIndex < 0 || adapter.getItemCount() < 1)
            return false;
        if (statusLayout != null)
            values.put("_card_status", statusLayout.status());
        values.put("_card_index", currentIndex);
        values.put("_card_data", (Serializable) adapter.getItems());
        values.put("_card_enable_load_more", loadMoreHelper.isEnabled());
        return true;
    }

    /**
     * Handles the error page's reload button: shows the loading page again and asks the loader to
     * reload with false.
     */
    @Override
    public void onPageEvent(SwitchablePage page, String code, String text) {
        if ("reload".equals(code)) {
            statusLayout.selectPage("loading");
            dataLoader.reload(false);
        }
    }

    /**
     * Called by the loader, or by onData for a clean load with no items. With no cards it shows
     * the empty page; with cards it keeps them and sets loadState 2, so the footer shows the
     * no-data text. Load-more is disabled in both cases.
     */
    @Override
    public void onEmpty(String channel, boolean header) {
        if (adapter.getItemCount() < 1) {
            statusLayout.selectPage("empty");
            setLoadState(0);
        } else {
            statusLayout.selectPage(null);
            setLoadState(2);
        }
        loadMoreHelper.setEnabled(false);
        loadMoreHelper.resetLoading();
    }

    @Override
    public void onLoadMore() {
        setLoadState(1);
        dataLoader.loadNext();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are ignored through the shared click filter.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) return;
        if (R.id.more == v.getId()) {
            if (this.loadState == 3) {
                onLoadMore();
            }
            return;
        }
        // The index is range-checked before getItem: with no cards loaded, 0 >= 0 gives null, and
        // the wait message shows.
        PosterSource source = currentIndex >= adapter.getItemCount() ? null : adapter.getItem(currentIndex);
        if (source == null) {
            AlertHelper.showWarningRes(null, R.string.string_msg_wait_data_loaded, 0);
            return;
        }
        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.id_btn_edit:
                openEditor(context, source, currentIndex);
                break;
            case R.id.id_btn_download:
                downloadCard(context, source, currentIndex);
                break;
            case R.id.id_btn_share:
                shareCard(context, source, currentIndex);
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = adapter.getItemCount();
        // With 10 cards, position 9 sets atEnd, and so does position 8 with offset 0.5. Position 8
        // with offset 0.2, or position 7, clears it. The footer is redrawn only when atEnd flips.
        if (position >= count - 2 && positionOffset > 0.3F || position >= count - 1) {
            if (!atEnd) {
                atEnd = true;
                updateStatusViews();
            }
        } else {
            if (atEnd) {
                atEnd = false;
                updateStatusViews();
            }
        }
        // Runs on every scroll callback; the helper, built with 2 and this as its listener, gets
        // the position and count to decide whether to call onLoadMore.
        loadMoreHelper.checkLoadMore(position, count);
    }

    @Override
    public void onPageSelected(int position) {
        this.currentIndex = position;
        // Also recomputes atEnd, so the footer is right after jumps that do not scroll, such as
        // setCurrentItem in onRestoreState.
        atEnd = position >= adapter.getItemCount() - 1;
        updateStatusViews();
    }

    @Override
    public void onExtend(String event, Object data) {

    }
}

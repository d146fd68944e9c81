/*
 * Shows a ViewPager2 of shared content cards that are loaded in one Rx chain rather than page by
 * page. loadSharedCards fetches the card list, syncs posters and builds beans with the current
 * filter, reporting progress to a ProgressView. This holder is the chain's observer: onSubscribe
 * keeps the Disposable that loadSharedCards and release cancel, and onNext or onError set the
 * adapter and the status page. Page callbacks track index and show the more button near the end,
 * and the edit, download and share buttons act on the card at index.
 */
package com.fenlazo.module.holder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fenlazo.R;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.bean.poster.PosterContentBean;
import com.fenlazo.ui.adapter.PosterContentCardAdapter;
import com.fenlazo.ui.dialog.loading.ScheduleLoadingDialogFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.fenlazo.ui.hearty.pager.PosterCustomTransformer2;

import app.cache.CacheStore;
import app.cache.DialogManager;
import app.cache.state.StateHandler;
import app.device.util.ClickFilter;
import app.progress.ProgressView;
import app.widget.view.ViewContainer;
import app.convert.BitmapSaveTask;
import app.convert.DrawingHolderCreator;
import app.layer2.Layer;
import app.layer2.LayerListener;
import app.config3.AppConfigPrefs;
import app.ui.export.PosterExportObserver;
import app.ui.export.ShareExportObserver;
import app.ui.listener.ItemEventListener;
import app.poster.load.PosterSyncer;
import app.poster.load.CardLoader;
import app.poster.load.ContentBuilder;
import app.drawing.panel.style.StyleBuilder;
import app.ui.status.StatusPage;
import app.util.AlertHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ContentCardViewHolder extends ViewPager2.OnPageChangeCallback implements Observer<List<PosterContentBean>>, View.OnClickListener, StateHandler, LayerListener {
    private final PosterContentCardAdapter adapter = new PosterContentCardAdapter();
    private View moreButton;
    private ViewPager2 pager;
    private ViewContainer statusLayout;
    /**
     * Subscription of the running load; it is cleared on completion or error and disposed by
     * release or by a new load.
     */
    private Disposable disposable;
    /**
     * Style filter, kept only when it has modes and otherwise null.
     */
    private StyleBuilder filter;
    /**
     * Page last selected; the buttons act on this card, and it is saved and restored with the
     * state.
     */
    private int index = 0;
    private ItemEventListener host;

    public ContentCardViewHolder(ItemEventListener owner, ViewContainer.ViewEventListener listener) {
        this(owner, listener, null);
    }

    public ContentCardViewHolder(ItemEventListener host, ViewContainer.ViewEventListener listener, StyleBuilder filter) {
        this.host = host;
        adapter.setTouchListener(this);
        // A filter without modes is stored as null, the same rule that setFilter applies.
        this.filter = filter == null || !filter.hasModes() ? null : filter;
        moreButton = host.findViewById(R.id.more);
        pager = (ViewPager2) host.findViewById(R.id.viewPager);
        statusLayout = (ViewContainer) host.findViewById(R.id.statusLayout);
        // 设置幻灯片动画
        pager.setPageTransformer(new PosterCustomTransformer2());
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(this);
        View child = pager.getChildAt(0);
        if (child instanceof RecyclerView)
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);


        int[] ids = new int[]{R.id.id_btn_download, R.id.id_btn_edit, R.id.id_btn_share};
        for (int id : ids) {
            // All three buttons must exist in the host layout.
            host.findViewById(id).setOnClickListener(this);
        }

        // Status page events, including the error page's reload code, go to the caller's listener
        // rather than to this holder.
        statusLayout.setEventListener(listener);
        statusLayout.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_empty, R.string.string_status_title_not_template, R.string.string_status_text_not_template, 0, ""));
        statusLayout.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_error, R.string.string_status_title_load_web_error, R.string.string_status_text_load_web_error, R.string.string_reload, "reload"));
    }

    /**
     * Opens the editor with a new PosterSource built from the bean's type, id and md5, plus the
     * current filter. A bean with no type or with an id below 1 only shows a warning.
     */
    private void openEditor(Context context, PosterContentBean bean) {
        if (bean == null || bean.getType() == null || bean.getType().isEmpty() || bean.getId() < 1) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            return;
        }
        DrawingEditerActivity.launchIntent(context, new DrawingEditerActivity.Builder(context)
                .setSource(new PosterSource(bean.getType(), bean.getId(), bean.getMd5()))
                .setFiller(filter)
                .setScene("export")
                .build());
    }

    private void downloadCard(Context context, PosterContentBean bean) {
        if (bean == null || bean.getType() == null || bean.getType().isEmpty() || bean.getId() < 1) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            return;
        }
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().show(context, ScheduleLoadingDialogFragment.class, null);
        if (dialog != null) {
            dialog.setMax(10);
        }
        AppConfigPrefs configPrefs = AppConfigPrefs.getInstance();
        // Renders from bean.getData().clone with drawing_export_min_size (default 1280). The image
        // is PNG when drawing_export_png is set, else JPEG at drawing_export_quality (default 80),
        // and progress is bound to the dialog over 10 to 100.
        Observable.just(bean.getData().clone(configPrefs.getInt("drawing_export_min_size", 1280)))
                .subscribeOn(Schedulers.io())
                .map(new DrawingHolderCreator())
                .map(new BitmapSaveTask().setFormat(configPrefs.getBoolean("drawing_export_png", false) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG).setQuality(configPrefs.getInt("drawing_export_quality", 80)).bindView(dialog, 10, 100))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterExportObserver());
    }

    /**
     * Builds the image the same way but without a progress dialog, always as JPEG at quality 80,
     * and hands it to ShareExportObserver with the host.
     */
    private void shareCard(Context context, PosterContentBean bean) {
        if (bean == null || bean.getType() == null || bean.getType().isEmpty() || bean.getId() < 1) {
            AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            return;
        }

        Observable.just(bean.getData().clone(AppConfigPrefs.getInstance().getInt("drawing_export_min_size", 1280)))
                .subscribeOn(Schedulers.io())
                .map(new DrawingHolderCreator())
                .map(new BitmapSaveTask().setFormat(Bitmap.CompressFormat.JPEG).setQuality(80))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ShareExportObserver(host));
    }

    /**
     * Clears the cards, unregisters the page callback and disposes a running load, so its results
     * no longer reach onNext.
     */
    public void release() {
        adapter.clearItems();
        if (pager != null)
            pager.unregisterOnPageChangeCallback(this);
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        host = null;
        disposable = null;
    }

    @Override
    public void onLayerChanged(Layer layer, String flag) {
        // Only the flag "long" is forwarded to the host as a layer long click.
        if ("long".equals(flag) && host != null) {
            host.onItemEvent(pager, "layer_long_click", layer);
        }
    }

    @Override
    public void onLayerRemoved(Layer layer) {

    }

    /**
     * Reads back what onSaveState wrote. It throws when no items come back and clamps a
     * negative index to 0. No load-more flag is stored for this holder.
     */
    @Override
    public void onRestoreState(HashMap<String, Serializable> values) throws Exception {
        this.index = (Integer) values.get("_card_index");
        adapter.replaceItems((Collection<PosterContentBean>) values.get("_card_data"));
        if (statusLayout != null)
            statusLayout.selectPage((String) values.get("_card_status"));
        if (adapter.getItemCount() < 1)
            throw new Exception();
        if (this.index < 0)
            this.index = 0;
        if (pager != null)
            pager.setCurrentItem(this.index, false);
    }

    public StyleBuilder getFilter() {
        return filter;
    }

    /**
     * Stores the filter under the same no-modes rule. When a filter is kept, it is applied to
     * every loaded bean's data and the whole adapter is refreshed; clearing the filter leaves the
     * loaded data untouched.
     */
    public void setFilter(StyleBuilder filler) {
        if (filler == null || !filler.hasModes())
            filler = null;
        this.filter = filler;
        if (filler != null) {
            PosterContentBean bean;
            for (int i = 0, imax = adapter.getItemCount(); i < imax; i++) {
                bean = adapter.getItem(i);
                this.filter.applyTo(bean.getData());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Cancels any running load first, then works on the io scheduler: an empty cdnType becomes
     * "cards" and a uid below 1 becomes 0. The progress view gets a max of 10, while the sync step
     * reports over 11 to 60 and the build step over 61 to 99. ContentBuilder gets the filter
     * current at call time, and results arrive in onNext on the main thread.
     */
    public void loadSharedCards(ProgressView progressView, String cdnType, long uid, String token) {
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        progressView.setMax(10);
        Observable.just("app_sharecard")
                .subscribeOn(Schedulers.io())
                .map(new CardLoader((TextUtils.isEmpty(cdnType) ? "cards" : cdnType), (uid < 1 ? 0 : uid), token))
                .map(new PosterSyncer().bindView(progressView, 11, 60))
                .map(new ContentBuilder().withCallback(filter).bindView(progressView, 61, 99))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);

    }

    /**
     * Saves status, index and items under the keys onRestoreState reads, and saves nothing when
     * there is no card or the index is negative.
     */
    @Override
    public boolean onSaveState(HashMap<String, Serializable> values) {
        if (index < 0 || adapter.getItemCount() < 1)
            return false;
        if (statusLayout != null)
            values.put("_card_status", statusLayout.status());
        values.put("_card_index", index);
        values.put("_card_data", (Serializable) adapter.getItems());
        return true;
    }

    @Override
    public void onNext(@NonNull List<PosterContentBean> beans) {
        if (beans != null && beans.size() > 0) {
            // When the pager is on page 0 and more than one bean arrives, moving to page 1 first
            // makes the later setCurrentItem(0) a real change of page, so onPageSelected runs and
            // index becomes 0 for the new list.
            if (pager.getCurrentItem() == 0 && beans.size() > 1 && !pager.isFakeDragging() && !pager.isFakeDragging())
                pager.setCurrentItem(1, false);
            adapter.replaceItems(beans);
            // Each non-empty emission ends on the first card, scrolled there with animation unless
            // a fake drag is running.
            if (beans.size() > 0 && !pager.isFakeDragging())
                pager.setCurrentItem(0);
        }
        // The empty page appears only while the adapter has no items, including after a null or
        // empty emission.
        if (adapter.getItemCount() > 0) {
            statusLayout.selectPage("");
        } else {
            statusLayout.selectPage("empty");
        }
        // The loading dialog is dismissed on every emission.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    @Override
    public void onClick(View v) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) return;
        // With no cards, index 0 is not below a count of 0, so the wait message shows instead of
        // an action.
        PosterContentBean source = index >= adapter.getItemCount() ? null : adapter.getItem(index);
        if (source == null) {
            AlertHelper.showWarningRes(null, R.string.string_msg_wait_data_loaded, 0);
            return;
        }

        Context context = v.getContext();
        switch (v.getId()) {
            case R.id.id_btn_edit:
                openEditor(context, source);
                break;
            case R.id.id_btn_download:
                downloadCard(context, source);
                break;
            case R.id.id_btn_share:
                shareCard(context, source);
                break;
        }
    }

    @Override
    public void onComplete() {
        disposable = null;
    }

    /**
     * Ends the load: clears the subscription, dismisses the dialog and shows the error page, whose
     * reload code goes to the listener given at construction.
     */
    @Override
    public void onError(@NonNull Throwable e) {
        e.printStackTrace();
        disposable = null;
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        statusLayout.selectPage("error");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With 5 cards, the more button shows at position 4, or at position 3 once it is scrolled
        // past 30% toward the last card; otherwise it is hidden.
        if (position >= adapter.getItemCount() - 1) {
            moreButton.setVisibility(View.VISIBLE);
        } else if (position >= adapter.getItemCount() - 2 && positionOffset > 0.3F) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.index = position;
        // The more button shows only when the selected card is the last one.
        if (position >= adapter.getItemCount() - 1) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        // Keeps the subscription so that loadSharedCards and release can dispose it.
        this.disposable = d;
    }
}

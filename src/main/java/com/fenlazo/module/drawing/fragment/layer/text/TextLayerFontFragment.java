/*
 * Shows the bundled font list for a text layer and applies the tapped font through the
 * TextPresenter. setupRecycler subscribes the fragment to an icon font load, then builds one row
 * for the default font plus one per entry in the fonts JSON asset, marking the one that matches
 * the presenter's current font. A tap on a listed font starts an async FontCache load through a
 * FontLoadObserver that holds the fragment and the row's view holder weakly, and the font is
 * applied only once a typeface arrives. The fragment keeps at most one such observer in
 * fontLoadObserver, clearing the earlier one before each new load. selectedIndex tracks the
 * highlighted row so that selectFont can unmark it.
 */
package com.fenlazo.module.drawing.fragment.layer.text;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.bean.option.OptionSelectBean;
import com.fenlazo.module.drawing.cell.option.TextFontOptionSelectItemCell;
import com.fenlazo.module.drawing.fragment.BottomLayerRecyclerFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.config.AppConfigs;
import app.net.observer.WeakRefObserver;
import app.log.Logger;
import app.layer2.TextPresenter;
import app.style.SymbolEntry;
import app.registry.ComponentRegistry;
import app.cache.resource.impl.FontCache;
import app.ui.list.picker.TitleHolder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextLayerFontFragment extends BottomLayerRecyclerFragment<TextPresenter> implements Observer<Typeface> {

    /**
     * The one cell type used for every row; onNext gives it the loaded icon typeface.
     */
    private TextFontOptionSelectItemCell fontCell;
    private GodSimpleCellRecyclerAdapter adapter;
    /**
     * Subscription to the icon font load; nulled once a value or an error arrives, and disposed in
     * onDestroy if it is still live.
     */
    private Disposable disposable;
    private FontLoadObserver fontLoadObserver;
    /**
     * Adapter position of the highlighted row; -1 until setupRecycler builds the rows, 0 for the
     * default row.
     */
    private int selectedIndex = -1;

    @Override
    public void bindViews(View view) {
        new TitleHolder(view, this).setTitleRes(R.string.string_setting_font);
        super.bindViews(view);
    }

    @Override
    public void setupRecycler(CustomRecyclerView recyclerView) {
        fontCell = new TextFontOptionSelectItemCell();
        adapter = new GodSimpleCellRecyclerAdapter();
        // The fragment observes this load itself, so onNext puts the typeface on fontCell and
        // redraws all rows.
        ComponentRegistry.get(FontCache.class).loadAsync(AppConfigs.getParamsConfig().get("iconfont_uri","YOUR_ICONFONT_FONT_ID")).subscribe(this);
        adapter.addCell(fontCell);
        recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutManager(new CellLinearLayoutManager(recyclerView.getContext()));

        // Rows are only built when a presenter exists; otherwise the adapter is attached with just
        // the cell registered and no rows.
        TextPresenter presenter = getValue();
        if (presenter != null) {
            String json = DeviceUtils.readAsset("jod/fonts.json");
            Gson gson = new Gson();
            List<SymbolEntry> s = gson.fromJson(json, new TypeToken<List<SymbolEntry>>() {
            }.getType());
            selectedIndex = -1;
            SymbolEntry font = presenter.getContent().getFont();
            ImageOptionSelectBean selectBean;
            // The default row is selected when the current font is null or has an empty key; no
            // SymbolEntry tag is set on it, so a tap on it takes the immediate branch in
            // onItemClick2.
            adapter.getItems().add(selectBean = new ImageOptionSelectBean("默认字体", "", 0, font == null || TextUtils.isEmpty(font.getKey()), null));
            int len = s.size();
            for (int i = 0; i < len; i++) {
                SymbolEntry symbolEntry = s.get(i);
                // If several entries match, the last match wins; a match at list index 2 gives
                // selectedIndex 3.
                boolean isSelected = SymbolEntry.equals(symbolEntry, font);
                if (isSelected) {
                    // position 0 is the default font entry
                    selectedIndex = i + 1;
                }
                // The entry is kept as the row's tag, which onItemClick2 checks to decide whether
                // a load is needed.
                adapter.getItems().add(new ImageOptionSelectBean(symbolEntry.getName(), symbolEntry.getKey(), 0, isSelected,symbolEntry.getKey()).setTag(symbolEntry));
            }
            // With no match in the list, position 0 counts as selected, so a tap on the default
            // row is ignored at first.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
        }

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick2(RecyclerView recyclerView, View view, RecyclerView.ViewHolder viewHolder, int position, float eventX, float eventY) {
        // Debounces rapid taps before any state is touched.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        Object obj = adapter.getItem(position);
        if (obj == null || !(obj instanceof OptionSelectBean)) {
            return;
        }
        OptionSelectBean selectBean = (OptionSelectBean) obj;
        if (viewHolder == null || !(viewHolder instanceof TextFontOptionSelectItemCell.ViewHolder)) {
            return;
        }
        TextFontOptionSelectItemCell.ViewHolder cellHolder = (TextFontOptionSelectItemCell.ViewHolder) viewHolder;
        // Ignoring the highlighted row and a row that is still loading keeps one row from starting
        // two loads.
        if (position == selectedIndex || cellHolder.isLoading()) {
            return;
        }
        if (selectBean.getTag() != null && selectBean.getTag() instanceof SymbolEntry) {
            // the font file has to be loaded before it can be applied
            if (fontLoadObserver != null) {
                // Hides the earlier row's status and releases its references before a new load
                // starts.
                fontLoadObserver.clearRef();
            }
           cellHolder.showLoading();
            fontLoadObserver = new FontLoadObserver(this, cellHolder, selectBean, position);
            // Results come back on the main thread because onRefNext updates views and adapter
            // rows.
            ComponentRegistry.get(FontCache.class).loadAsync(selectBean.getParam()).observeOn(AndroidSchedulers.mainThread()).subscribe(fontLoadObserver);
        } else {
            // selectFont runs first so that it unmarks the previous row before this row is marked
            // selected.
            selectFont(new SymbolEntry(selectBean.getName(), null, null), position);
            selectBean.setSelect(true);
            cellHolder.updateCompletion(true);
        }
    }

    @Override
    public void onDestroy() {
        if (fontLoadObserver != null) {
            fontLoadObserver.clearRef();
            fontLoadObserver = null;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDestroy();
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(@NonNull Typeface typeface) {
        if (fontCell != null) {
            fontCell.setTypeface(typeface);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // After the first value nothing is left to dispose, so onDestroy skips it.
        disposable = null;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        disposable = null;
    }

    @Override
    public void onComplete() {

    }

    /**
     * Clears any pending load, unmarks and redraws the previous row, records the new index and
     * pushes the font to the presenter; a null entry becomes the default-font entry.
     */
    private void selectFont(SymbolEntry entry, int index) {
        TextPresenter presenter = getValue();
        if (presenter == null) {
            return;
        }
        // Also called from FontLoadObserver.onRefNext, in which case the observer delivering the
        // result is the one cleared here.
        if (fontLoadObserver != null) {
            fontLoadObserver.clearRef();
        }
        fontLoadObserver = null;
        if (selectedIndex >= 0) {
            Object obj = adapter.getItem(selectedIndex);
            if (obj != null && obj instanceof OptionSelectBean) {
                ((OptionSelectBean) obj).setSelect(false);
                adapter.notifyItemChanged(selectedIndex);
            }
        }
        selectedIndex = index;
        presenter.setFont2(entry == null ? new SymbolEntry("默认字体", null, null) : entry);
    }

    /**
     * Per-tap load callback that keeps the tapped bean and its position and reaches the fragment
     * and holder only through weak references.
     */
    public static class FontLoadObserver extends WeakRefObserver<TextLayerFontFragment, Typeface> {
        private final OptionSelectBean<SymbolEntry> bean;
        private final int position;
        private final WeakReference<TextFontOptionSelectItemCell.ViewHolder> holderRef;

        public FontLoadObserver(TextLayerFontFragment ref, TextFontOptionSelectItemCell.ViewHolder holder, OptionSelectBean bean, int position) {
            super(ref);
            this.bean = bean;
            this.position = position;
            this.holderRef = new WeakReference<>(holder);
        }

        @Override
        public void clearRef() {
            TextFontOptionSelectItemCell.ViewHolder holder = holderRef != null ? holderRef.get() : null;
            if (holder != null) {
                holder.hideStatus();
            }
            if (holderRef != null) {
                holderRef.clear();
            }
            super.clearRef();
        }

        @Override
        public void onRefNext(@NonNull TextLayerFontFragment ref, Typeface typeface) {
            // A null typeface is handled like a failed load: it is logged and a toast is shown if
            // the holder still exists.
            if (typeface == null) {
                onError(null);
                return;
            }
            ref.selectFont(bean.getTag(), position);
            // When this observer is still the fragment's current one, selectFont has just cleared
            // holderRef, so holder is null here and the row is redrawn through notifyItemChanged
            // instead.
            TextFontOptionSelectItemCell.ViewHolder holder = holderRef != null ? holderRef.get() : null;
            bean.setSelect(true);
            if (holder != null) {
                holder.updateCompletion(true);
            } else {
                ref.adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onRefError(@NonNull TextLayerFontFragment ref, Throwable e) {
        }

        @Override
        public void onError(@NonNull Throwable e) {
            Logger.error(e);
            TextFontOptionSelectItemCell.ViewHolder holder = holderRef != null ? holderRef.get() : null;
            // Once the holder is gone, the status reset, the toast and the superclass error
            // handling are all skipped.
            if (holder == null) {
                return;
            }
            holder.hideStatus();
            Toast.makeText(AppContext.getContext(), "字体加载出错,请稍后重试!", Toast.LENGTH_SHORT).show();
            super.onError(e);
        }
    }

}

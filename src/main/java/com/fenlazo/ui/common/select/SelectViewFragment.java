/*
 * Abstract fragment base for list screens with multi-select. It builds a SelectionToolbar over the
 * inflated view and routes clicks, long presses and the back key through that toolbar first.
 * Events the toolbar does not consume go to the subclass hooks onItemAction and onItemClicked.
 * initViews asks the subclass to fill the toolbar's bottom container through setupContent, and
 * applyState and collectState move the toolbar's selection state in and out of the saved Bundle
 * alongside the superclass state. The toolbar reference is nulled in onDestroyView, so every
 * handler checks it before use.
 */
package com.fenlazo.ui.common.select;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;

import com.fenlazo.R;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.module.dataview.SelectItemDataViewFragment;
import com.fenlazo.module.widget.ImageTextView;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.util.CircularReveal;
import app.select.toolbar.SelectionToolbar;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public abstract class SelectViewFragment extends SelectItemDataViewFragment
        implements View.OnClickListener,
        View.OnKeyListener,
        SelectionToolbar.SelectionDoneListener {
    public SelectionToolbar presenter2;
    private boolean loaded = false;

    /**
     * A null or empty code falls back to "works", so createArguments(null, true) yields cmd
     * "works" and back true.
     */
    public static Bundle createArguments(String code, boolean back) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", code == null || code.isEmpty() ? "works" : code);
        bundle.putBoolean("back", back);
        return bundle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_common_poster;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View v = super.createView(inflater, container);
        // The root must be focusable in touch mode and hold focus, or the key listener set next
        // never receives back-key events.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(this);
        // The view is returned as wrapped by CircularReveal from the arguments; onDestroyView runs
        // the matching exit reveal.
        return CircularReveal.enableViewReveal(v, getArguments());
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        DataViewBean dataView = getDataViewBean();
        // Without a data view bean no toolbar is built, so presenter2 stays null and every toolbar
        // step elsewhere is skipped.
        if (dataView == null) return;
        presenter2 = new SelectionToolbar(view, this);
        presenter2.setTitle(dataView.getName());
        // This reads getArguments() without a null check, so the fragment needs arguments carrying
        // a "back" flag, as createArguments supplies.
        presenter2.setBackVisible(getArguments().getBoolean("back"));
        presenter2.setSelectionListener(this);
        setupContent(dataView.getKey(), (ViewGroup) presenter2.getBottomContainer());
        // loaded becomes true again only through applyState or setLoaded.
        loaded = false;
    }

    @Override
    public boolean applyState(Bundle state, HashMap<String, Serializable> deliver) {
        // The adapter is read before the superclass restores its state, and the toolbar restores
        // its selection only when both adapter and toolbar exist.
        SelectCellRecyclerAdapter adapter = getPresenter() == null ? null : getPresenter().getAdapter();
        // loaded takes the superclass's restore result, and the same value is returned.
        boolean result = loaded = super.applyState(state, deliver);
        if (adapter != null && presenter2 != null) {
            presenter2.restoreState(adapter, state);
        }
        return result;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> deliver) {
        // The toolbar writes its state into outState before the superclass adds its own.
        if (presenter2 != null) {
            presenter2.saveState(outState);
        }
        return super.collectState(outState, deliver);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public abstract void setupContent(@Nullable String dataKey, @Nullable ViewGroup container);

    /**
     * The cell string is stored as the button's tag and can be read back with getTag in the
     * listener.
     */
    public View createActionButton(ViewGroup container, String cell, String icon, @StringRes int text, View.OnClickListener listener) {
        ImageTextView button = new ImageTextView(container.getContext());
        button.setTag(cell);
        button.setTextSize(13);
        button.setFont(icon);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextColor(getResources().getColor(R.color.colorPrimary));
        button.setBackgroundResource(R.drawable.ic_accent_button_background);
        // The padding derives from this 3dp value: if dpToPx(3) gives 6 px, the horizontal padding
        // is 42 px and the vertical padding is 24 px.
        int shadow = DeviceUtils.dpToPx(3);
        // Elevation is only available from Lollipop, so older devices get the button without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setElevation(shadow);
        }
        int padding = shadow * 7;
        int vertical = shadow * 4;
        button.setPadding(padding, vertical, padding, vertical);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The exit reveal runs while the view is still attached; the view may already be null
        // here, hence the check below.
        CircularReveal.runViewExitReveal(view, getArguments());
        if (view != null) {
            view.setOnKeyListener(null);
        }
        if (presenter2 != null) {
            presenter2.reset();
        }
        // With the toolbar gone, later callbacks skip all toolbar work until initViews builds a
        // new one.
        presenter2 = null;
        super.onDestroyView();
    }

    public abstract void onItemAction(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View clicked);

    public abstract void onItemClicked(SelectCellRecyclerAdapter adapter, RecyclerView parent, View view, RecyclerView.ViewHolder holder, int id, float localX, float localY);

    @Override
    public void onClick(View view) {
        SelectCellRecyclerAdapter adapter = getPresenter() == null ? null : getPresenter().getAdapter();
        // Clicks are dropped when there is no adapter or the shared ClickFilter reports a fast
        // repeat.
        if (adapter == null || CacheStore.getByClass(ClickFilter.class).isFastClick()) return;
        // The toolbar gets first pick: if it handles the click, or if there is no toolbar, nothing
        // else happens. Otherwise the back id triggers the activity's back handling and any other
        // view goes to onItemAction.
        if (presenter2 == null || presenter2.handleClick(adapter, view)) {
            return;
        }
        if (view.getId() == R.id.back) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        } else {
            onItemAction(adapter, view);
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int id, float localX, float localY) {
        SelectCellRecyclerAdapter adapter = getPresenter() == null ? null : getPresenter().getAdapter();
        // Long press enters selection through the toolbar; the adapter may be null and is passed
        // on unchanged, and without a toolbar the press is not consumed.
        return presenter2 != null && presenter2.startSelectionOnLongPress(adapter, parent, view, holder, id, localX, localY);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder holder, int id, float localX, float localY) {
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) return;
        SelectCellRecyclerAdapter adapter = getPresenter() == null ? null : getPresenter().getAdapter();
        if (adapter == null) return;
        // When the toolbar consumes the tap, for example as a selection toggle, the subclass hook
        // is skipped.
        if (presenter2 != null && presenter2.toggleItemSelection(adapter, parent, view, holder, id, localX, localY)) {
            return;
        }
        // Taps on positions whose item is null never reach onItemClicked.
        if (adapter.getItem(id) == null) return;
        onItemClicked(adapter, parent, view, holder, id, localX, localY);
    }

    public void onRefresh() {
        if (presenter2 != null && getPresenter() != null) {
            // Leaving select mode here clears any selection when fresh data arrives.
            presenter2.setSelectMode(getPresenter().getAdapter(), false);
        }
    }

    @Override
    public void onData(String cmd, boolean more, boolean over, List datum, List selected) {
        // Only paged ("more") results change anything: data shows the batch controls and ends
        // select mode.
        if (more && presenter2 != null) {
            presenter2.setBatchVisible(true);
        }
        if (more) {
            onRefresh();
        }
    }

    @Override
    public void onError(String cmd, boolean more, int what, String data) {
        // A failed "more" load hides the batch controls.
        if (more && presenter2 != null) {
            presenter2.setBatchVisible(false);
        }
    }

    @Override
    public void onEmpty(String cmd, boolean more) {
        // An empty "more" load also hides the batch controls.
        if (more && presenter2 != null) {
            presenter2.setBatchVisible(false);
        }
    }

    @Override
    public void onSelectionDone(SelectCellRecyclerAdapter adapter, List<Integer> selectedIndices) {

    }

    public String getCommand() {
        Bundle bundle = getArguments();
        // Missing arguments give a null command instead of a crash.
        if (bundle == null) bundle = new Bundle();
        return bundle.getString("cmd");
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back is handled on key release: if the list is in select mode and a toolbar exists,
        // select mode ends and the event is consumed, so the screen stays. Otherwise false lets
        // normal back handling run.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            SelectCellRecyclerAdapter adapter = getPresenter() == null ? null : getPresenter().getAdapter();
            if (adapter != null && adapter.isSelectMode()) {
                if (presenter2 != null) {
                    presenter2.setSelectMode(adapter, false);
                    return true;
                }
            }
        }
        return false;
    }

}

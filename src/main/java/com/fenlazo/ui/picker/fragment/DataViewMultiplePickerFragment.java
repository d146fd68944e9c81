/*
 * Shows a data view list in multi-select mode with a search header, and returns the chosen items
 * to the calling activity. The search text is stored per data view in the app's page cache.
 * getDataViewBean builds the key, onRestoreFailed restores the text, onLoad appends it as q= to
 * every load request, and the header's IME search action updates it and reloads. onData puts a
 * HeaderBean at the front of refreshed cache data when the "search" argument is non-empty, and
 * HeaderSearchCell draws that bean as a search field. onSelectionDone collects the selected
 * Serializable items into the "data" extra, sets RESULT_OK and finishes the activity.
 */
package com.fenlazo.ui.picker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.cell.ItemCell;
import cn.quavatro.core.widget.adapter.recycler.GodCellRecyclerAdapter;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;

import com.fenlazo.App;
import com.fenlazo.R;
import com.fenlazo.module.bean.drawing.HeaderBean;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.common.select.SelectViewFragment;

import app.list.PosterListController;
import lib.shared.ui.input.keyboard.KeyboardUtils;
import data.loader.DataLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataViewMultiplePickerFragment extends SelectViewFragment implements TextView.OnEditorActionListener {

    /**
     * Set in getDataViewBean; onRestoreFailed and onEditorAction read it, so getDataViewBean must
     * have run before them.
     */
    private String searchPreferenceKey;
    /**
     * Null until restored or typed; onLoad then sends an empty q.
     */
    private String searchText;

    /**
     * The saved search text is restored before super.onRestoreFailed, so the first request from
     * onLoad already carries it.
     */
    @Override
    public void onRestoreFailed() {
        searchText = App.getInstance2().getPageCache().getOrDefault(searchPreferenceKey,"");
        super.onRestoreFailed();
        // Select mode is applied again after the superclass restore path, guarded because either
        // presenter may still be null here.
        if(presenter2 != null && getPresenter() != null){
            presenter2.setSelectMode(getPresenter().getAdapter(), true);
        }
    }

    @Override
    public void setupContent(@Nullable String link, @Nullable ViewGroup viewRaw) {

    }

    @Override
    public void onItemClicked(SelectCellRecyclerAdapter adapter, RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {

    }

    @Override
    public void onSelectionDone(SelectCellRecyclerAdapter adapter, List<Integer> selectedItems) {
        Activity activity = getActivity();
        // A detached fragment has no activity to return a result to, so the selection is dropped.
        if(activity == null){
            return;
        }
        ArrayList<Serializable> selectedDataSet = new ArrayList<>();
        int len = selectedItems.size();
        Object item;
        // Maps each selected position to its adapter item and keeps only Serializable ones. For
        // example, with positions [2, 5] where item 5 is not Serializable, only item 2 is
        // returned.
        for (int index = 0; index < len; index++) {
            item = adapter.getItem(selectedItems.get(index));
            if(item != null && item instanceof Serializable) {
                selectedDataSet.add((Serializable) item);
            }
        }
        Intent intent = new Intent();
        // An ArrayList is Serializable, so this resolves to the Serializable putExtra overload.
        intent.putExtra("data",selectedDataSet);
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    @Override
    public void onItemAction(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View view) {
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        // The superclass creates the presenters in initViews, so select mode can only be set after
        // that call.
        presenter2.setSelectMode(getPresenter().getAdapter(), true);
    }

    @Override
    public DataViewBean getDataViewBean() {
        DataViewBean bean = super.getDataViewBean();
        // For a bean key "cats", the key becomes "gallery_cats_search_key", so each data view
        // keeps its own search text.
        searchPreferenceKey = "gallery_" + bean.getKey() + "_search_key";
        return bean;
    }

    @Override
    public PosterListController createPresenter(DataViewBean bean, StatusRefreshLayout rootLayout) {
        // The anonymous subclass adds the search header cell after the base cells, with this
        // fragment as the editor listener. HeaderBean items then render as a search field.
        PosterListController controller = new PosterListController(bean,rootLayout,createRequester()){
            @Override
            public void configureAdapter(CustomRecyclerView recyclerView, GodCellRecyclerAdapter recyclerAdapter) {
                super.configureAdapter(recyclerView, recyclerAdapter);
                HeaderSearchCell headerSearchCell = new HeaderSearchCell(DataViewMultiplePickerFragment.this);
                recyclerAdapter.addCell(headerSearchCell);
            }
        };
        controller.setListener(DataViewMultiplePickerFragment.this);
        return controller;
    }

    @Override
    public void onData(String link, boolean isRefresh, boolean isHistory, List cacheData, List dataSet) {
        // Acts only on a refresh that brought at least one item.
        if(isRefresh && dataSet != null && dataSet.size() > 0){
            String searchKey = null;
            Bundle bundle = getArguments();
            if(bundle != null){
                searchKey = getArguments().getString("search",null);
            }
            if(searchKey != null && !searchKey.isEmpty()){
                if(cacheData == null){
                    cacheData = new ArrayList<>();
                }
                // Skips the insert when the first cached item is already a HeaderBean, so repeated
                // refreshes never stack headers.
                if(cacheData.size() < 1 || !(cacheData.get(0) instanceof HeaderBean)){
                    cacheData.add(0, new HeaderBean(searchKey));
                }
            }
        }
    }

    @Override
    public void onLoad(DataLoader dataLoader, String link, boolean isRefresh, int cursor, int limit, String extra) {
        // For link "x?y=1" and searchText "cat", the request goes to "x?y=1&q=cat"; a null
        // searchText gives "x?y=1&q=".
        dataLoader.refresh(link + "&q=" + (searchText == null ? "" : searchText),
                isRefresh, cursor, limit, extra);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the default handling.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            v.clearFocus();
            KeyboardUtils.hideKeyboard(v);
            searchText = v.getText().toString();
            // The text is saved before reloading so it outlives the page, and the next onLoad
            // request reads the updated searchText.
            App.getInstance2().getPageCache().put(searchPreferenceKey,searchText);
            getPresenter().reload2();
            return true;
        }
        return false;
    }

    public static class HeaderSearchCell extends ItemCell<HeaderBean, HeaderSearchCell.HeaderSearchViewHolder> {

        private TextView.OnEditorActionListener editorActionListener;

        public HeaderSearchCell(TextView.OnEditorActionListener editorActionListener) {
            this.editorActionListener = editorActionListener;
        }

        @Override
        public ViewHolder createViewHolder(ViewGroup parent) {
            final View view = ViewHolder.inflateView(parent,R.layout.drawing_cell_item_header_search_view);
            HeaderSearchViewHolder viewHolder = new HeaderSearchViewHolder(view);
            // The listener is set when the holder is created and again in bindData, so every bound
            // field reports to this cell's listener.
            viewHolder.setEditorActionListener(editorActionListener);
            return viewHolder;
        }

        @Override
        public void bindData(HeaderSearchViewHolder viewHolder, HeaderBean data, int cursor) {
            viewHolder.editText.setOnEditorActionListener(editorActionListener);
            // The header's getParam value becomes the hint of the search field.
            viewHolder.editText.setHint(data.getParam());
        }

        public static class HeaderSearchViewHolder extends ViewHolder{

            public EditText editText;

            public HeaderSearchViewHolder(@NonNull View itemView) {
                super(itemView);
                editText = itemView.findViewById(R.id.edit);
            }

            public HeaderSearchViewHolder setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
                editText.setOnEditorActionListener(editorActionListener);
                return this;
            }

            @Override
            public boolean isFullSpan() {
                return true;
            }

        }

    }

}

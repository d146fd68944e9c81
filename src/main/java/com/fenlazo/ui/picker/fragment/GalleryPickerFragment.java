/*
 * Searches a remote photo list and hands the tapped photo to callback as an image resource. The
 * search field sits in a header cell inflated here; its IME search action calls search(). search()
 * skips a query equal to the last one, stores it, and refreshes the LoadMoreFooterHelper with a
 * URL carrying the query plus a JSON extra of the form {"q": query}. loadInitialData starts with
 * an empty query.
 */
package com.fenlazo.ui.picker.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.bean.drawing.HeaderBean;
import com.fenlazo.module.bean.resource.impl.ResourceImageBean;

import app.cache.CacheStore;
import app.data.ValueCallback2;
import app.device.util.ClickFilter;
import app.drawing.editor.menu.LoadMoreFooterHelper;
import app.drawing.panel.header.HeaderCell;
import lib.shared.ui.editor.image.resource.ImageResource;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.loader.model.DirectLoader;
import lib.shared.ui.input.keyboard.KeyboardUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class GalleryPickerFragment extends PickerFragment
        implements CustomRecyclerView.OnItemClickListener, TextView.OnEditorActionListener {

    private LoadMoreFooterHelper picker;

    /**
     * Last query sent. Because it starts null, the first search("") still loads, since
     * "".equals(null) is false.
     */
    private String query;

    @Override
    public void loadInitialData() {
        search("");
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_background_layer_album_view;
    }

    @Override
    public void initViews(View view) {
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(null);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new CellGridLayoutManager(getContext(), 4, adapter));
        //设置变更动画时长为0
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnItemClickListener(this);
        adapter.addCellByType(71);
        // Inflated with the list as parent, so it gets matching layout params, but not attached;
        // HeaderCell holds it instead.
        View header = getLayoutInflater().inflate(R.layout.drawing_cell_item_header_search_view, recyclerView, false);
        adapter.addCell(new HeaderCell(header));
        EditText editText = header.findViewById(R.id.edit);
        editText.setOnEditorActionListener(this);
        picker = new LoadMoreFooterHelper(recyclerView, adapter, new HeaderBean());
        picker.setPageLoader(new DirectLoader(picker));
    }


    public void search(String query) {
        // Before initViews or after onDestroy, the call is ignored and query is not stored, so a
        // later identical query still loads.
        if (picker == null) {
            return;
        }

        if (query.equals(this.query)) {
            return;
        }

        this.query = query;

        // JSONObject.put declares a checked JSONException, hence the try; on failure the extra is
        // just sent without "q".
        JSONObject object = new JSONObject();
        try {
            object.put("q", query == null ? "" : query);
        } catch (Exception ignore) {

        }
        // For query "sea", the URL is "app/resources/photo?g=unsplash&limit=36&q=sea" and the
        // extra is {"q":"sea"}.
        picker.refreshPage("app/resources/photo?g=unsplash&limit=36&q=" + query, 600, 0, object.toString());
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        // With || the click filter is not consulted once picker is null.
        if (picker == null || CacheStore
                .getByClass(ClickFilter.class)
                .isFastClick()) {
            return;
        }
        Object object = picker.getAdapter().getItem(position);
        // Only ResourceImageBean items are handed on; taps on the header or other items do
        // nothing.
        if (object instanceof ResourceImageBean) {
            ValueCallback2<PickedResource> callback = this.callback;
            if (callback != null) {
                callback.accept(ImageResource.createImageResource(((ResourceImageBean) object).getResourceUri()));
            }
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onDestroy() {
        if (picker != null) {
            picker.release();
        }
        picker = null;
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard before searching; other actions return false and are left to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            v.clearFocus();
            KeyboardUtils.hideKeyboard(v);
            search(v.getText().toString());
            return true;
        }
        return false;
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> set) {
        return false;
    }

    @Override
    public boolean applyState(Bundle bundle, HashMap<String, Serializable> set) {
        return false;
    }

}

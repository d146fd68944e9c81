/*
 * Lists poster elements from one of four server lists, chosen by the command, in selectable cells.
 * A click opens the element in DrawingEditerActivity under REQUEST_EDIT_ELEMENT; onActivityResult
 * then finds the returned id in the adapter and, on the element_storage_10 list with status 12,
 * removes that row and reloads when the list is empty. On that same list setupContent adds a
 * "status_yourself" button. Pressing it makes onItemAction post status 1 for all selected elements
 * in one request and leave select mode.
 */
package com.fenlazo.ui.poster;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.bean.view.DataViewBean;

import com.fenlazo.R;
import com.fenlazo.module.bean.ElementBean;
import com.fenlazo.module.bean.PosterSource;
import com.fenlazo.module.cell.poster.ElementSelectItemCell;
import com.fenlazo.module.dataview.SelectCellRecyclerAdapter;
import com.fenlazo.ui.common.select.SelectViewFragment;
import com.fenlazo.ui.drawing.DrawingEditerActivity;
import com.google.gson.Gson;

import app.network.RetrofitManager;
import app.widget.view.ViewContainer;
import app.network.api.PosterApi;
import poster.menu.DeletePosterCallback;
import app.ui.status.StatusPage;
import app.util.AlertHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementManageFragment extends SelectViewFragment implements View.OnClickListener, View.OnKeyListener {
    /**
     * Passed with each editor launch so onActivityResult can tell the editor's result from others.
     */
    public static final int REQUEST_EDIT_ELEMENT = 0x3E9;
    /**
     * Cached by getDataViewBean; built at most once per fragment instance.
     */
    private DataViewBean dataView;

    @Override
    public DataViewBean getDataViewBean() {
        // Built on the first call from getCommand(); later calls return the same object even if
        // the command changes.
        if (null == dataView) {
            String command = getCommand();
            // The three named commands reuse the command as key; all four branches pass identical
            // arguments apart from key, title and server path.
            if ("element_storage_1".equals(command)) {
                dataView = new DataViewBean(
                        command,
                        "未通过的素材",
                        "app/posters/element_storage?status=1",
                        new int[]{
                                61,
                                33
                        },
                        true,
                        true,
                        true,
                        4,
                        true,
                        "暂无待审核的素材",
                        getString(R.string.string_load_bottom_hint),
                        -1
                );
            }
            else if ("element_storage".equals(command)) {
                dataView = new DataViewBean(
                        command,
                        "所有投稿素材",
                        "app/posters/element_storage",
                        new int[]{
                                61,
                                33
                        },
                        true,
                        true,
                        true,
                        4,
                        true,
                        "暂无待审核的素材",
                        getString(R.string.string_load_bottom_hint),
                        -1
                );
            }
            else if ("element".equals(command)) {
                dataView = new DataViewBean(
                        command,
                        "所有素材",
                        "app/posters/element",
                        new int[]{
                                61,
                                33
                        },
                        true,
                        true,
                        true,
                        4,
                        true,
                        "暂无待审核的素材",
                        getString(R.string.string_load_bottom_hint),
                        -1
                );
            }
            else {
                // Any other command, including null, lands here with the fixed key
                // element_storage_10, which setupContent and onActivityResult test for.
                dataView = new DataViewBean(
                        "element_storage_10",
                        "待审核素材",
                        "app/posters/element_storage?status=10",
                        new int[]{
                                61,
                                33
                        },
                        true,
                        true,
                        true,
                        4,
                        true,
                        "暂无待审核的素材",
                        getString(R.string.string_load_bottom_hint),
                        -1
                );
            }
        }
        return dataView;
    }

    @Override
    public void initStatusViews(@NonNull ViewContainer container) {
        // Branches on the data view key, not the raw command; keys other than these three keep the
        // superclass pages.
        String command = getDataViewBean().getKey();
        if ("recycle".equals(command)) {
            // Every error page here offers a "reload" action; of the empty pages only the one for
            // works has an action, "create_poster".
            container.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_empty, R.string.string_status_title_not_recycle, R.string.string_status_text_not_recycle, 0, ""));
            container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_error, R.string.string_status_title_load_recycle_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
        }
        else if ("works".equals(command)) {
            container.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_empty, R.string.string_status_title_not_design, R.string.string_status_text_not_design, R.string.string_start_design, "create_poster"));
            container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_error, R.string.string_status_title_load_design_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
        }
        else if ("drafts".equals(command)) {
            container.addPage("empty", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_empty, R.string.string_status_title_not_drafts, R.string.string_status_text_not_drafts, 0, ""));
            container.addPage("error", StatusPage.createPage(R.layout.status_common_view_page, 0, R.mipmap.ic_status_error, R.string.string_status_title_load_drafts_error, R.string.string_status_text_empty, R.string.string_reload, "reload"));
        }
        else {
            super.initStatusViews(container);
        }
    }

    @Override
    public void setupContent(@Nullable String command, @Nullable ViewGroup content) {
        if (null != content && null != command) {
            // Existing views are removed first so repeated calls don't stack buttons.
            content.removeAllViews();
            if ("element_storage_10".equals(command)) {
                // The "status_yourself" tag is what onItemAction matches on.
                content.addView(createActionButton(content, "status_yourself", "iconfont", R.string.string_icon_reject, this));
            }
        }
    }

    /**
     * Falls back to the adapter's current selection when no positions are given, walks them from
     * last to first and keeps only ElementBean items. Positions [2, 5] give the id at 5, then the
     * id at 2. Returns an empty array, never null.
     */
    private Long[] getSelectedIds(SelectCellRecyclerAdapter adapter, List<Integer> positions) {
        if (positions == null || positions.size() < 1) {
            positions = adapter.getSelectedIndexes();
        }
        List<Long> ids = new ArrayList<>();
        for (int i=positions.size()-1;i>=0;i--) {
            Object data = adapter.getItem(positions.get(i));
            if (null != data && data instanceof ElementBean) {
                ids.add(((ElementBean) data).getId());
            }
        }
        return ids.size() > 0 ? ids.toArray(new Long[0]) : new Long[0];
    }

    @Override
    public void onItemClicked(SelectCellRecyclerAdapter adapter, RecyclerView recyclerView, View itemView, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        if (viewHolder instanceof ElementSelectItemCell.ViewHolder) {
            // The cast relies on the holder type check above; the element opens by its id under
            // the "gid" source in the editor's edit scene.
            ElementBean data = (ElementBean)adapter.getItem(position);
            startActivityForResult(new DrawingEditerActivity.Builder(getContext())
                    .setSource(new PosterSource("gid", data.getId()))
                    .setScene("edit")
                    .build(), REQUEST_EDIT_ELEMENT
            );
        }
    }

    @Override
    public void onItemAction(@NonNull SelectCellRecyclerAdapter adapter, @NonNull View actionView) {
        if ("status_yourself".equals(actionView.getTag())) {
            // The same list is later handed to the response callback, so the callback gets the
            // rows whose ids were sent.
            List<Integer> positions = adapter.getSelectedIndexes();
            Long[] ids = getSelectedIds(adapter, positions);
            if (null != ids && ids.length >= 1) {
                AlertHelper.showLoadingRes(null, R.string.string_submit_request, 0);
                // The body becomes {"action":"storage_status","status":1}, and the ids go as one
                // comma-joined string such as "12,7".
                Map<String, Object> post = new HashMap<>();
                post.put("action", "storage_status");
                post.put("status", 1);
                // The request runs on the io scheduler and its callback on the main thread.
                RetrofitManager
                        .createService(PosterApi.class)
                        .postPosters("element", TextUtils.join(",", ids), new Gson().toJson(post))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DeletePosterCallback(getPresenter(), positions.toArray(new Integer[0])));
                // Select mode ends as soon as the request is sent, before any response.
                presenter2.setSelectMode(adapter, false);
            }
            else {
                AlertHelper.showWarningRes(null, R.string.string_ids_empty, 0);
            }
        }
    }

    /**
     * Linear scan for the first ElementBean with this id; -1 when none matches, which
     * onActivityResult treats as nothing to remove.
     */
    private int indexOfElement(SelectCellRecyclerAdapter adapter, long id) {
        for (int i=0, c = adapter.getItemCount();i<c;i++) {
            Object data = adapter.getItem(i);
            if (null != data && data instanceof ElementBean && ((ElementBean) data).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (REQUEST_EDIT_ELEMENT == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                int index = -1;
                SelectCellRecyclerAdapter adapter = null != getPresenter() ? getPresenter().getAdapter() : null;
                // Both extras default to -1, so a missing id skips the lookup and a missing status
                // never equals 12.
                long posterId = data.getLongExtra("id", -1);
                int status = data.getIntExtra("status", -1);
                if (null != adapter && posterId > 0) {
                    index = indexOfElement(adapter, posterId);
                }
                if (index >= 0 && "element_storage_10".equals(getDataViewBean().getKey()) && status == 12) {
                    adapter.removeItemAt(index, true);
                    if (adapter.getOrCreateGroup("data").size() < 1) {
                        // After a removal, an empty "data" group makes the presenter reload.
                        getPresenter().reload2();
                    }
                }
                // A successful edit result is consumed here even when no row changes; only other
                // requests, other result codes or a null Intent reach super.
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

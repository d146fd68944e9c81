/*
 * Shows a 4-column grid of device images and sets the image the user taps, or one chosen in the
 * system picker, as the drawing's background layer. The layer is reached through the host activity
 * when it implements DrawingPanelCallback. Storage permission gates the grid: when granted, the
 * permission button is hidden and the "album" page is loaded; when denied, the items are cleared
 * and the button is shown. The selection is tracked twice, as a URI in previewCell for
 * highlighting and as an adapter index in selectedPosition, which is looked up from the URI when
 * unknown. State is saved through StateHelper and applied in onViewCreated, once the views exist.
 */
package com.fenlazo.module.drawing.fragment.layer.background;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.cell.common.ImageIconItemCell;
import com.fenlazo.module.drawing.cell.common.MediaPreviewItemCell;

import app.cache.CacheStore;
import app.cache.state.StateHelper;
import app.cache.state.Stateful;
import app.permission.PermissionRequester;
import app.device.util.ClickFilter;
import app.device.util.PermissionHelper;
import app.design.layer.BackgroundElement;
import app.layer2.BitmapLayer;
import app.layer2.PlainBitmapLayer;
import app.image.option.ImageOptionPageLoader;
import app.drawing.panel.DrawingPanelCallback;
import app.drawing.editor.menu.LoadMoreFooterHelper;
import app.picker.model.MediaItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BackgroundLayerAlbumPagerFragment extends Fragment implements CustomRecyclerView.OnItemClickListener, View.OnClickListener, Stateful {
    /**
     * Request code sent with the picker intent and matched in onActivityResult to recognise its
     * result.
     */
    private static final int REQUEST_PICK_IMAGE = 0x3E9;

    /**
     * Renders MediaItem entries and keeps the selected URI, so the highlight does not depend on
     * knowing an adapter position.
     */
    private final MediaPreviewItemCell previewCell = new MediaPreviewItemCell();
    private View permissionView;
    private LoadMoreFooterHelper pagerHelper;
    /**
     * Adapter index of the highlighted item, or -1 when unknown; it can be -1 while previewCell
     * still holds a selected URI, for example right after onCreateView.
     */
    private int selectedPosition = -1;

    /**
     * Returns null when the fragment is detached, the host is not a DrawingPanelCallback, or it
     * has no drawing view, so every caller checks for null.
     */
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

    /**
     * force is true only when the user tapped the permission button, so only then does a denial
     * with "never ask again" open the app settings; automatic checks just show the button.
     */
    private void onPermissionResult(boolean force, boolean granted, List<String> allowed, List<String> denied, boolean never) {
        if (granted) {
            permissionView.setVisibility(View.GONE);
            // Permission is available, so the album list is loaded through the page loader.
            pagerHelper.refreshPage("album", -1, 0, "");
        } else {
            // Clears any listed images so none remain behind the permission button.
            pagerHelper.getAdapter().clearItems(true);
            permissionView.setVisibility(View.VISIBLE);
            if (force && never) {
                CacheStore.getByClass(PermissionHelper.class).openAppSettings(getActivity());
            }
        }
    }

    /**
     * Result of the picker button's permission request; the picker opens only when granted, and a
     * denial does nothing.
     */
    private void startImagePick(boolean granted, List<String> allowed, List<String> denied, boolean never) {
        if (granted) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_IMAGE);
        }
    }

    /**
     * The request flag is passed on as onPermissionResult's force argument.
     */
    private void requestStoragePermission(boolean request) {
        PermissionRequester.requestPermissions(getContext(),
                (granted, allowed, denied, never) -> onPermissionResult(request, granted, allowed, denied, never),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * With no restored state, falls back to a non-forced permission check, which also loads the
     * list when permission is already granted.
     */
    @Override
    public void onRestoreFailed() {
        //权限检查
        requestStoragePermission(false);
    }

    /**
     * Linear scan for the first MediaItem whose URI equals selectUri, skipping other item types;
     * for [button, A, B] and B's URI it returns 2, and a null or empty list or URI, or no match,
     * gives -1.
     */
    public int findSelectedPosition(List data, String selectUri) {
        int position = -1;
        if (data != null && data.size() >= 1 && selectUri != null && !selectUri.isEmpty()) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                Object item = data.get(i);
                if (item != null && item instanceof MediaItem &&
                        selectUri.equals(((MediaItem) item).getUri())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * The position is always stored; the paged list is cached, and true returned, only when the
     * permission button is hidden, meaning the list was loaded.
     */
    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> caches) {
        bundle.putInt("select_position", selectedPosition);
        if (permissionView != null && permissionView.getVisibility() == View.GONE) {
            return pagerHelper != null && pagerHelper.onSaveState(caches);
        }
        return false;
    }

    @Override
    public void onItemClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Drops rapid repeated taps.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick())
            return;
        BitmapLayer layer = getDrawingLayer();
        if (layer == null || pagerHelper == null) return;
        Object item = pagerHelper.getAdapter().getItem(position);
        if (item instanceof MediaItem) {
            //选中更新
            if (selectedPosition == position) return;

            //设置背景
            MediaItem value = (MediaItem) item;
            // The background is set before the highlight changes, so the layer updates even if no
            // old index can be found.
            layer.setUriWithCrop(value.getUri(), null);

            // Must run before setSelectedUri below replaces the old URI; otherwise an item
            // highlighted only by URI would keep its highlight.
            if (selectedPosition < 0 && previewCell.getSelectedUri() != null) {
                //未检测到选中位置
                selectedPosition = findSelectedPosition(pagerHelper.getAdapter().getItems(), previewCell.getSelectedUri());
            }

            //保持唯一选中
            previewCell.setSelectedUri(value.getUri());
            // Example: old index 3, tap on 5; item 3 is rebound and now draws unselected because
            // previewCell holds the new URI, then 5 becomes the selected position.
            if (selectedPosition >= 0 && selectedPosition != position) {
                pagerHelper.getAdapter().notifyItemChanged(selectedPosition);
            }
            selectedPosition = position;
            // The tapped view is marked directly instead of being rebound.
            holder.itemView.setSelected(true);
        } else if (item instanceof ImageOptionSelectBean) {
            //图册选择按钮
            if ("album".equals(((ImageOptionSelectBean) item).getParam())) {
                // The picker button asks for storage permission and opens the system image picker
                // once it is granted.
                PermissionRequester.requestPermissions(getContext(),
                        (granted, allowed, denied, never) -> startImagePick(granted, allowed, denied, never),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View itemView, RecyclerView.ViewHolder holder, int position, float x, float y) {
        // Long presses are not consumed.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try {
            // Only a successful picker result with data is handled here; every other result goes
            // to the superclass.
            if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
                BitmapLayer layer = getDrawingLayer();
                Uri uri = data.getData();
                if (layer != null && uri != null) {
                    //设置背景
                    layer.setUriWithCrop(uri.toString(), null);
                    // The current item may have been selected only by URI. Find its index so its
                    // highlight can be cleared.
                    if (selectedPosition < 0 && previewCell.getSelectedUri() != null) {
                        // Finds the old item's index from its URI so it can be rebound without the
                        // highlight.
                        selectedPosition = findSelectedPosition(pagerHelper.getAdapter().getItems(), previewCell.getSelectedUri());
                    }
                    //保持唯一选中
                    previewCell.setSelectedUri(uri.toString());
                    pagerHelper.getAdapter().notifyItemChanged(selectedPosition);
                    // Reset because the picked image may not be in the grid; a later tap looks the
                    // index up again from the URI.
                    selectedPosition = -1;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the permission button forces the request, so a permanent denial leads to the
        // app settings.
        if (v.getId() == R.id.id_btn_open_permission) {
            //权限检查
            requestStoragePermission(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.drawing_bottom_fragment_background_layer_album_view, container, false);
        BitmapLayer layer = getDrawingLayer();
        permissionView = rootView.findViewById(R.id.id_btn_open_permission);
        // Starts the selection at the current background's URI; the layer content is cast to
        // BackgroundElement.
        previewCell.setSelectedUri(layer != null ? ((BackgroundElement) layer.getContent()).getUri() : null);
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
        CustomRecyclerView recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new CellGridLayoutManager(getContext(), 4, adapter));
        // A change duration of zero makes notifyItemChanged swap highlights without a crossfade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnItemClickListener(this);

        adapter.addCell(previewCell);
        adapter.addCell(new ImageIconItemCell());

        // The view can be created again while the fragment lives, so the previous helper is
        // released before it is replaced.
        if (pagerHelper != null)
            pagerHelper.release();
        pagerHelper = new LoadMoreFooterHelper(recyclerView, adapter);
        pagerHelper.setPageLoader(new ImageOptionPageLoader(pagerHelper));
        permissionView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The helper is released here rather than when the view is destroyed, so it lasts until
        // the fragment itself goes.
        if (pagerHelper != null)
            pagerHelper.release();
        pagerHelper = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment's toString() is used as the key for the saved state.
        persistState(outState, toString());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, because applying state needs pagerHelper and
        // permissionView to exist. onRestoreState forwards to StateHelper.restoreState.
        onRestoreState(savedInstanceState);
    }

    @Override
    public boolean applyState(Bundle bundle, HashMap<String, Serializable> caches) {
        try {
            if (pagerHelper != null)
                pagerHelper.onRestoreState(caches);
            selectedPosition = bundle.getInt("select_position", selectedPosition);
            return permissionView != null && permissionView.getVisibility() == View.GONE;
        } catch (Exception ignore) {

        }
        return false;
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        // Hands restoring to StateHelper, which calls back into applyState or onRestoreFailed.
        StateHelper.restoreState(this, bundle);
    }

    @Override
    public boolean isStateRestorable() {
        return StateHelper.isRestoreEnabled(this);
    }

    @Override
    public boolean persistState(Bundle bundle, String key) {
        return StateHelper.saveState(this, bundle, key);
    }
}

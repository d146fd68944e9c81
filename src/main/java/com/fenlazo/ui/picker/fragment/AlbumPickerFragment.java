/*
 * Lets the user pick an image either from a four-column grid of device media or through the system
 * image picker. loadInitialData requests storage permission. On grant, the "album" page is loaded
 * through the LoadMoreFooterHelper and the permission button is hidden; on denial, the grid is
 * emptied and the button is shown so a tap can ask again. Tapping a MediaItem hands its uri to
 * callback as an image resource. Tapping an option whose param is "album" asks for permission
 * again and, on grant, starts ACTION_PICK, whose result arrives in onActivityResult. The
 * permission handlers use picker and permissionButton, which initViews sets.
 */
package com.fenlazo.ui.picker.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellGridLayoutManager;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.option.ImageOptionSelectBean;
import com.fenlazo.module.drawing.cell.common.ImageIconItemCell;
import com.fenlazo.module.drawing.cell.common.MediaPreviewItemCell;

import app.core.AppContext;
import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.device.util.PermissionHelper;
import app.data.ValueCallback2;
import app.image.option.ImageOptionPageLoader;
import lib.shared.ui.editor.image.resource.ImageResource;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.drawing.editor.menu.LoadMoreFooterHelper;
import app.permission.PermissionRequester;
import app.picker.model.MediaItem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class AlbumPickerFragment extends PickerFragment
        implements CustomRecyclerView.OnItemClickListener, View.OnClickListener {

    /**
     * Lets onActivityResult tell this fragment's picker result apart from other requests.
     */
    private final static  int REQUEST_CODE_PICK_IMAGE = 1001;
    private final MediaPreviewItemCell previewCell = new MediaPreviewItemCell();
    /**
     * Owns the grid adapter and its paging. It is released and nulled in onDestroy, so each
     * handler checks it for null first.
     */
    private LoadMoreFooterHelper picker;
    private View permissionButton;

    /**
     * A true status counts as granted. The settings screen opens only when the request came from
     * the button (isActive) and byLong is also true, so a denial at startup never leaves the
     * screen.
     */
    private void handlePermissionResult(boolean isActive, boolean status, List<String> allGranted, List<String> granted, boolean byLong){
        if(status){
            permissionButton.setVisibility(View.GONE);
            picker.refreshPage("album",-1,0, "");
            return;
        }
        picker.getAdapter().clearItems(true);
        permissionButton.setVisibility(View.VISIBLE);
        if(isActive && byLong){
            CacheStore.getByClass(PermissionHelper.class).openAppSettings(getActivity());
        }
    }

    /**
     * isActive is false when called from loadInitialData and true when called from the permission
     * button.
     */
    private void requestStoragePermission(boolean isActive){
        PermissionRequester.requestPermissions(AppContext.getContext(), (status, allGranted, granted, byLong) -> {
                    handlePermissionResult(isActive, status, allGranted, granted, byLong);
                },Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * Does nothing unless status is true, so a denied permission simply leaves the screen as it
     * is.
     */
    private void launchImagePicker(boolean status, List<String> allGranted,
         List<String> granted, boolean byLong) {
        if (status) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }




    @Override
    public void loadInitialData() {
        // Passing false keeps a startup denial from opening the app settings.
        requestStoragePermission(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.drawing_bottom_fragment_background_layer_album_view;
    }

    @Override
    public void initViews(View view) {
        permissionButton = view.findViewById(R.id.id_btn_open_permission);
        GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter(null);
        CustomRecyclerView recyclerView = view.findViewById(R.id.recycler);
        // Four columns; the layout manager is given the adapter to look up each cell's layout.
        recyclerView.setLayoutManager(new CellGridLayoutManager(getContext(), 4, adapter));
        //设置变更动画时长为0
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setOnItemClickListener(this);
        // Copies the left padding to all four sides, so the grid has the same margin around it.
        int padding = recyclerView.getPaddingLeft();
        recyclerView.setPadding(padding,padding,padding,padding);
        adapter.addCell(previewCell);
        adapter.addCell(new ImageIconItemCell());

        // The helper wraps the list and adapter, and the page loader is given the helper so loaded
        // pages flow back into this same adapter.
        picker = new LoadMoreFooterHelper(recyclerView, adapter);
        picker.setPageLoader(new ImageOptionPageLoader(picker));
        permissionButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick2(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        // Repeated fast taps are dropped before any lookup.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        if (picker == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        // Only MediaItem and ImageOptionSelectBean are acted on; any other item type is ignored.
        Object object = picker.getAdapter().getItem(position);
        if (object instanceof MediaItem) {
            callback.accept(ImageResource.createImageResource(((MediaItem) object).getUri()));
        } else if (object instanceof ImageOptionSelectBean) {
            ImageOptionSelectBean bean = (ImageOptionSelectBean) object;
            // Permission is requested on every such tap, and the system picker starts only from
            // the grant branch of launchImagePicker.
            if("album".equals(bean.getParam())){
                PermissionRequester.requestPermissions(getContext(), (status, allGranted, granted, msg) -> {
                    launchImagePicker(status, allGranted, granted, msg);
                },Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    public boolean onItemLongClick2(RecyclerView parent, View view, RecyclerView.ViewHolder viewHolder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only its own request code with RESULT_OK and non-null data; everything else goes
        // to the superclass.
        if(requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null){
            // Reads the field once into a local, so the null check and the call use the same
            // reference.
            ValueCallback2<PickedResource> callback = this.callback;
            if(callback != null){
                Uri selectedImage  = data.getData();
                callback.accept(ImageResource.createImageResource(selectedImage.toString()));
            }
        } else {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.id_btn_open_permission){
            requestStoragePermission(true);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the helper before dropping it; the superclass then clears callback.
        if (picker != null) {
            picker.release();
        }
        picker = null;
        super.onDestroy();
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

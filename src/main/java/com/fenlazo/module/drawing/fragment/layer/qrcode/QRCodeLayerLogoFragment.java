/*
 * Manages the logo inside a QR code layer: picking an image from the gallery, replacing or
 * clearing it, and sizing it with a percent slider. Picking goes through a storage permission
 * request, then an ACTION_PICK activity whose returned URI is stored on the layer through setVal2.
 * updateLogoViews swaps between the add button and the logo menu depending on whether the element
 * has a logo URI. Opening the screen for a layer without a logo starts the permission and pick
 * flow at once.
 */
package com.fenlazo.module.drawing.fragment.layer.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.widget.CustomSeekBar;

import app.log.Logger;
import app.permission.PermissionRequester;
import app.design.layer.QrCodeElement;
import app.layer2.QrCodeController;
import app.ui.list.picker.SeekBarHolder;
import app.ui.list.picker.TitleHolder;

import java.util.List;

public class QRCodeLayerLogoFragment extends BottomLayerFragment<QrCodeController> implements CustomSeekBar.OnSeekBarChangeListener {
    /**
     * Request code that onActivityResult uses to recognise the gallery pick result.
     */
    private static final int REQUEST_PICK_IMAGE = 0x3e9;
    private View logoMenuView,logoAddView;
    private SeekBarHolder logoSizeBar;

    /**
     * Only the ok flag is read; when the permission request does not succeed, no picker is
     * launched.
     */
    private void pickImage(boolean ok , List<String> granted, List<String> denied, boolean never){
        if(ok){
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i,REQUEST_PICK_IMAGE);
        }
    }

    private void requestStoragePermission(){
        // Both storage permissions are asked for together, and the callback decides whether to
        // launch the picker.
        PermissionRequester.requestPermissions(this.getContext(), (ok, granted, denied, never) -> {
            pickImage(ok, granted, denied, never);
        },Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Does nothing until bindViews has found both views, or when there is no layer.
     */
    private void updateLogoViews(){
        QrCodeController h = getValue();
        if (h==null || logoAddView ==null || logoMenuView==null){
            return;
        }
        if (TextUtils.isEmpty(h.getContent().getLogo_uri())){
            // INVISIBLE keeps the menu's layout space while the add button is shown.
            logoMenuView.setVisibility(View.INVISIBLE);
            logoAddView.setVisibility(View.VISIBLE);
        }else{
            logoMenuView.setVisibility(View.VISIBLE);
            logoAddView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews(View view) {
        new TitleHolder(view,this).setTitleRes(R.string.string_menu_layer_logo);
        this.logoMenuView = view.findViewById(R.id.id_logo_menu);
        this.logoAddView = view.findViewById(R.id.btn);
        this.logoSizeBar = new SeekBarHolder(view);
        this.logoSizeBar.seekBar.setOnSeekBarChangeListener(this);

        int[] ids = new int[]{
                R.id.btn,
                R.id.id_logo_change,
                R.id.id_logo_clear
        };
        // The add and change buttons both start the pick flow; clear removes the logo.
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }

        QrCodeController h = getValue();
        if (h==null){
            return;
        }
        // Inverse of the mapping in onProgressChanged: progress = (size - 5) * 4, floored at 0.
        // Example: logo size 20 shows 60 percent, and sizes of 5 or less show 0.
        this.logoSizeBar
                .setOffset(0)
                .setMax(100)
                .setUnit("%")
                .setValue(Math.max(0, ((QrCodeElement)h.getContent()).getLogo_size()-5)*4);

        this.updateLogoViews();
        if (TextUtils.isEmpty(((QrCodeElement)h.getContent()).getLogo_uri())){
            requestStoragePermission();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_qrcode_layer_logo;
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBar, int progress, boolean fromUser) {
        QrCodeController h = getValue();
        if (h!=null && this.logoSizeBar!=null){
            // Integer division: progress 0 to 3 all give size 5, every 4 steps add 1, and 100
            // gives 30.
            h.setLogoSize((progress/4)+5);
            this.logoSizeBar.setValue(progress);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        try{
            // Only a successful pick that returned data is handled here; other results go to the
            // parent, and any exception from either branch is caught and dropped.
            if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data!=null){
                QrCodeController h = getValue();
                Uri uri = data.getData();
                if (h!=null && uri!=null){
                    Logger.warn("onActivityResult",uri);
                    // The picked content URI is stored as a string; the views are refreshed even
                    // when no URI came back.
                    h.setVal2(uri.toString());
                }
                this.updateLogoViews();
            }else{
                super.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first, even for the logo buttons.
        super.onClick(v);
        QrCodeController h = getValue();
        if (h==null){
            return;
        }
        switch (v.getId()){
            case R.id.btn:
            case R.id.id_logo_change:{
                requestStoragePermission();
            }break;
            case R.id.id_logo_clear:{
                // Clearing passes null to setVal2 and closes the screen rather than refreshing the
                // views.
                h.setVal2(null);
                this.close();
            }break;
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBar) {

    }
}

/*
 * Base screen for editing drawing content, where nearly every call is forwarded to a
 * DrawingMenuController created in initViews and released in onDestroy. Before initViews runs and
 * after onDestroy the presenter is null, so each forwarding method checks it and falls back to
 * null, false, a no-op or the superclass. Bottom panels are fragments placed in
 * R.id.bottomContainer and tracked on the fragment back stack, and onBackPressed consults that
 * stack before it looks at unsaved changes. State saving and restoring, activity results and
 * clicks all go to the presenter first.
 */
package com.fenlazo.module.drawing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;

import com.fenlazo.R;
import com.fenlazo.module.drawing.fragment.BottomFragment;

import app.design.layer.ImageElement;
import app.layer2.Layer;
import app.layer2.LayerUtils;
import app.drawing.panel.DrawingPanelCallback;
import app.drawing.panel.PanelUtils;
import app.drawing.panel.fragment.BottomFragmentListener;
import app.drawing.editor.menu.DrawingMenuController;

import java.io.Serializable;
import java.util.HashMap;

public abstract class DrawingContentEditActivity extends BaseActivity
        implements DrawingPanelCallback, BottomFragmentListener, View.OnClickListener {
    /**
     * Created in initViews and set to null in onDestroy, so every caller must tolerate null.
     */
    public DrawingMenuController presenter;
    public View layerManageView;

    public void setEditEnabled(boolean enable) {
        if (this.presenter != null) {
            this.presenter.setEditContainerVisible(enable);
        }
    }

    @Override
    public DrawingViewContainer getDrawingContainer() {
        return this.presenter != null ?
                this.presenter.getDrawingViewContainer() : null;
    }

    /**
     * Overrides the activity title setter without calling super, so the window title is left
     * unchanged; the string is handed to the presenter as a menu element instead.
     */
    @Override
    public void setTitle(String title) {
        if (this.presenter != null) {
            this.presenter.addElementFromMenu(title);
        }
    }

    @Override
    public void bindBottomFragment(BottomFragment fragment) {
        // 获取fragment
        final FragmentManager manager = getSupportFragmentManager();
        // A null fragment clears every bottom panel by popping the whole back stack inclusively.
        if (fragment != null) {
            // The key is both the back-stack entry name and the fragment tag, which the tag lookup
            // below relies on.
            String key = fragment.getFragmentKey();
            if (fragment.isAdded()) {
                return;
            }

            // 当前指定位置存在fragment时，不做更改
            if (manager.findFragmentByTag(key) != null) {
                return;
            }

            // Each panel becomes one back-stack entry, so Back pops the panel before the activity
            // handles it; commitAllowingStateLoss lets this run even after state has been saved,
            // though the transaction may then not survive a restore.
            manager.beginTransaction()
                    .addToBackStack(key)
                    .replace(R.id.bottomContainer, fragment, key)
                    .commitAllowingStateLoss();
        } else {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public DrawingView getDrawingView() {
        return this.presenter != null ?
                this.presenter.getDrawingView() : null;
    }

    @Override
    public void applyTemplate(Layer layer) {
    }

    @Override
    public void addParam(String type, String params) {
        // Only type "menu" is acted on; any other type or params value does nothing.
        if (null == this.presenter) {
            return;
        }
        if ("menu".equals(type)) {
            if ("background".equals(params)) {
                this.presenter.showBackgroundMenu(true);
            } else if ("background_convert_layer".equals(params)) {
                // convert the visible background element to a layer
                if (null != this.presenter.getDrawingView()) {
                    // The background content must be an ImageElement, or this cast throws.
                    ImageElement imageElement = (ImageElement) this.presenter.getDrawingModel().getBackground().getContent();
                    if (imageElement.isVisible()) {
                        // An image copy is taken before the background colour and image are cleared,
                        // and added at layer index 0, so it is not drawn both as background and as a layer.
                        imageElement = new ImageElement(imageElement);
                        this.presenter.getDrawingModel().getBackground().setBackground2(0);
                        this.presenter.getDrawingModel().getBackground().setUriWithCrop(null, null);
                        this.presenter.getDrawingModel().insertLayers(0, LayerUtils.createController(imageElement));
                    }
                }
            }
        }
    }

    @Override
    public boolean collectState(Bundle bundle, HashMap<String, Serializable> state) {
        // False when there is no presenter, otherwise whatever onSaveState reports.
        return this.presenter != null && this.presenter.onSaveState(state);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The presenter sees the result first; only an unhandled result, or one that arrives with
        // no presenter, reaches the superclass.
        if (!(this.presenter != null && this.presenter.handleActivityResult(this, requestCode, resultCode, data))) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_drawing_content_edit;
    }

    @Override
    public void onBackPressed() {
        // An open bottom panel, a missing presenter or view, or an unchanged model each take the
        // default back behavior, so a panel closes before any unsaved-change handling runs.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0
                || this.presenter == null
                || this.presenter.getDrawingView() == null
                || !this.presenter.getDrawingModel().hasChanged()) {
            super.onBackPressed();
            return;
        }
        // With unsaved changes the presenter may consume the press; otherwise closeActivity ends
        // the screen.
        if (this.presenter != null && this.presenter.handleBackPress()) {
            return;
        }
        this.closeActivity();
    }

    @Override
    public void onClick(View v) {
        // The presenter sees each click first, and returning true stops the local handling; with
        // no presenter, clicks are ignored.
        if (this.presenter == null || this.presenter.onClick(v)) {
            return;
        }

        switch (v.getId()) {
            case R.id.back:
                this.onBackOrClose();
                break;
            case R.id.id_layer_manage:
                this.presenter.showLayerPopup();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Release comes before clearing the field, so later callbacks find null and do nothing.
        if (this.presenter != null) {
            this.presenter.release();
        }
        this.presenter = null;
        super.onDestroy();
    }

    @Override
    public void initViews() {
        View layerManageView;
        // The field is assigned before the null check, so it reflects the lookup even when the
        // layout has no such view.
        this.layerManageView = layerManageView = findViewById(R.id.id_layer_manage);
        if (layerManageView != null) {
            this.layerManageView.setOnClickListener(this);
        }

        // Created after the layer button is wired; until this line every forwarding method sees a
        // null presenter.
        this.presenter = new DrawingMenuController(this, this);

        // Removes any bottom panels left on the back stack, for example after recreation;
        // exceptions from the pop are swallowed so setup still completes.
        try {
            this.getSupportFragmentManager()
                    .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean applyState(Bundle bundle, HashMap<String, Serializable> state) {
        // True only when a presenter exists and onRestoreState did not throw.
        if (this.presenter != null) {
            try {
                this.presenter.onRestoreState(state);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Handles the back button. With unsaved changes it goes through closeActivity, which
     * subclasses may override; otherwise it finishes directly.
     */
    public void onBackOrClose() {
        if (this.presenter != null && this.presenter.getDrawingView() != null
                && this.presenter.getDrawingModel().hasChanged()) {
            this.closeActivity();
        } else {
            finish();
        }
    }

    /**
     * Just finishes by default; it is public and non-final, so subclasses can replace the exit
     * taken when there are unsaved changes.
     */
    public void closeActivity() {
        finish();
    }

    @Override
    public void setPanelVisible(boolean visible, boolean cover) {
        // Delegates panel visibility and covering to PanelUtils for this activity.
        PanelUtils.updatePanel(this, visible, cover);
    }
}

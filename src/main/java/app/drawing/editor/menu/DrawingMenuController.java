/*
 * Drives the bottom menu strip of a drawing editor: a horizontal recycler whose cells are filled
 * by one of four menu providers, picked by the current mode (common, add layer, layer editing,
 * canvas background). Selection changes reported by the canvas container and the page model switch
 * the mode and refill the strip. Item clicks ask the active provider for a bottom panel fragment,
 * which the activity shows through BottomFragmentListener. Providers and fragments are created
 * lazily and kept in two maps, with the fragment map handed to every provider so they reuse the
 * same panel instances. The class also saves and restores the project, routes picker and crop
 * results into bitmap layers, and drops all its view references in release().
 */
package app.drawing.editor.menu;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.CacheStore;
import app.cache.TaskExecutor;
import app.device.util.ClickFilter;
import app.drawing.UndoRecorder;
import app.drawing.insert.ResourceLayerAdder;
import app.drawing.insert.TextLayerCallback;
import app.drawing.layer.menu.BackgroundLayerMenu;
import app.drawing.layer.menu.QrCodeMenuHandler;
import app.drawing.layer.menu.TextMenuHandler;
import app.drawing.menu.AddMenuProvider;
import app.drawing.menu.CommonMenuProvider;
import app.drawing.menu.MenuDispatcher;
import app.drawing.menu.MenuProvider;
import app.drawing.panel.DrawingPanelCallback;
import app.drawing.panel.fragment.BottomFragmentListener;
import app.drawing.panel.style.DoubleClickGuard;
import app.cache.state.StateHandler;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.TextElement;
import design.page.PageModel;
import app.drawing.project.Project;
import app.layer.manager.LayerManagerWindow;
import app.layer2.BitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.LayerListener;
import app.layer2.LayerUtils;
import app.layer2.QrCodeController;
import app.layer2.TextPresenter;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.style.CropRect;
import app.util.AlertHelper;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.GodSimpleCellRecyclerAdapter;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;

import com.fenlazo.R;
import com.fenlazo.module.drawing.bean.menu.ControlMenuBean;
import com.fenlazo.module.drawing.cell.menu.ColorMenuItemCell;
import com.fenlazo.module.drawing.cell.menu.FontIconMenuItemCell;
import com.fenlazo.module.drawing.cell.menu.IconColorMenuItemCell;
import com.fenlazo.module.drawing.cell.menu.IconMenuItemCell;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.drawing.fragment.BottomFragment;
import com.fenlazo.module.drawing.fragment.BottomLayerFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerAttributeFragment;
import com.fenlazo.module.drawing.fragment.layer.LayerDeepFragment;
import com.fenlazo.module.drawing.fragment.layer.sticker.StickerLayerEditFragment;
import com.fenlazo.module.widget.SmoothAnimLayout;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;
import com.fenlazo.ui.picker.ResourcePickerActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callers must construct this with an activity that implements BottomFragmentListener, because
 * several methods cast it without checking; DrawingPanelCallback is checked before use.
 */
public class DrawingMenuController extends PanelResetHelper implements CustomRecyclerView.OnItemClickListener, LayerManagerWindow.LayerActionListener, SmoothAnimLayout.SmoothListener, StateHandler, PageModel.LayerListener, LayerListener {

    /**
     * Mode constants select which provider fills the strip and which object that provider receives
     * on clicks; the field mode starts at -1, meaning no menu has been shown yet.
     */
    private static final int MODE_COMMON = 1;
    private static final int MODE_ADD_LAYER = 2;
    private static final int MODE_LAYER = 3;
    private static final int MODE_BACKGROUND = 4;

    private AppCompatActivity activity;
    private DrawingView drawingView;
    private DrawingViewContainer drawingContainer; // 画布容器
    private View menuLayout;
    private View editContainer;
    private View addLayerButton;
    private CustomRecyclerView menuRecycler;
    private Layer selectedLayer;

    private LayerManagerWindow popup;// 图层管理
    private boolean menuExpanded = false;
    /**
     * Starts at -1 so that the showCommonMenu call in the constructor passes its same-mode check
     * and fills the strip.
     */
    private int mode = -1;

    /**
     * Menu providers keyed by the flag passed to getMenuController ("common", "add_layer",
     * "background", "layer"), each created once and reused until release.
     */
    private final Map<String, MenuProvider> cellCache = new HashMap<>();
    private final GodSimpleCellRecyclerAdapter adapter = new GodSimpleCellRecyclerAdapter();
    /**
     * Panel fragments keyed by fully qualified class name, so each fragment class has at most one
     * cached instance; this same map is handed to every provider and to every fragment shown from
     * a menu click.
     */
    private final Map<String, BottomFragment> fragmentCache = new HashMap<>();
    /**
     * Used in onLayerChanged to act only on a second tap on the same layer.
     */
    private final DoubleClickGuard throttle = new DoubleClickGuard();

    public DrawingMenuController(AppCompatActivity activity, View.OnClickListener listener) {
        this.activity = activity;
        this.editContainer = activity.findViewById(R.id.id_drawing_edit_container);
        this.drawingContainer = activity.findViewById(R.id.drawerLayout);
        this.drawingView = activity.findViewById(R.id.drawing);
        // Registers for page-model callbacks (layer added, removed, moved, history) and, on the
        // next line, for canvas touch selection through onLayerRemoved.
        this.drawingView.getLayerController().setListener(this);
        this.drawingContainer.setLayerTouchListener(this);
        this.menuLayout = this.activity.findViewById(R.id.menuLayout);
        this.addLayerButton = this.menuLayout.findViewById(R.id.id_drawing_btn_add_layer);
        this.menuRecycler = menuLayout.findViewById(R.id.id_drawing_menu_recycler);
        this.menuRecycler.setOnItemClickListener(this);
        this.menuRecycler.setLayoutManager(new CellLinearLayoutManager(this.menuRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.menuRecycler.setHasFixedSize(true);// RecyclerView 尺寸不受内容变化影响
        // Cell types are registered before the adapter is attached, so the first fill in
        // showCommonMenu already has a view type for every menu bean.
        this.registerMenuCells(this.adapter);
        this.menuRecycler.setAdapter(this.adapter);

        this.addLayerButton.setOnClickListener(listener);

        SmoothAnimLayout drawerLayout = activity.findViewById(R.id.bottomContainer);
        drawerLayout.setSmoothListener(this);
        // Resets the bottom drawer to zero offset without animating.
        drawerLayout.setTranslationY(0F, false);
        this.showCommonMenu();
    }

    private void popFragmentStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, closing
        // any stacked bottom panels.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showAddLayerMenu() {
        // Repeated calls while already in add mode do nothing, so the strip is not refilled and
        // its scroll position is kept.
        if (MODE_ADD_LAYER == this.mode) {
            return;
        }
        this.mode = MODE_ADD_LAYER;
        this.rotateAddButton(true);
        if (this.drawingContainer != null) {
            // Clearing the canvas selection here comes before the refill; any selection callback
            // it triggers lands in showLayerMenu(null), which leaves add mode alone.
            this.drawingContainer.selectLayer(null);
        }
        List<Object> cells = this.adapter.getItems();
        cells.clear();
        MenuProvider controller = this.getMenuController("add_layer");
        // The adapter's own item list is filled in place by the provider, so notifyDataSetChanged
        // must follow for the recycler to redraw.
        controller.fillMenu((List) cells, null, false);
        this.adapter.notifyDataSetChanged();
        this.menuRecycler.scrollToPosition(0);
    }

    public void showBackgroundMenu(boolean affect) {
        // With affect true the menu is rebuilt even if already in background mode, which lets
        // callers refresh the cells after the background changes, and the scroll position is then
        // kept.
        if (!affect && MODE_BACKGROUND == this.mode) {
            return;
        }
        this.mode = MODE_BACKGROUND;
        this.rotateAddButton(true);
        List<Object> cells = this.adapter.getItems();
        cells.clear();
        MenuProvider controller = this.getMenuController("background");
        // The provider receives the page's background layer, or null once the drawing view has
        // been released.
        controller.fillMenu((List) cells, this.drawingView == null ? null : this.drawingView.getLayerController().getBackground(), false);
        this.adapter.notifyDataSetChanged();
        if (!affect) {
            this.menuRecycler.scrollToPosition(0);
        }
    }

    public void showCommonMenu() {
        // Same-mode guard: the common menu is only rebuilt when coming from another mode or from
        // the initial -1.
        if (MODE_COMMON == this.mode) {
            return;
        }
        this.mode = MODE_COMMON;
        this.rotateAddButton(false);
        List<Object> cells = this.adapter.getItems();
        cells.clear();
        MenuProvider controller = this.getMenuController("common");
        controller.fillMenu((List) cells, null, false);
        this.adapter.notifyDataSetChanged();
        this.menuRecycler.scrollToPosition(0);
    }

    public void showLayerMenu(Layer layer) {
        // A null layer means nothing is selected; the strip falls back to the common menu, except
        // in add mode, which stays open so its own selection clearing does not close it.
        if (layer == null) {
            this.selectedLayer = null;
            if (MODE_ADD_LAYER != this.mode) {
                this.showCommonMenu();
            }
            return;
        }
        // Re-selecting the same layer while already in layer mode skips the rebuild entirely.
        if (MODE_LAYER == this.mode && this.selectedLayer == layer) {
            return;
        }
        this.mode = MODE_LAYER;
        // Scroll resets only when the layer kind changes: going from one text layer to another
        // text layer keeps the scroll position, while going from a text layer to a bitmap layer,
        // or from no layer, jumps back to the first cell.
        boolean changed = this.selectedLayer == null || !layer.getClass().equals(this.selectedLayer.getClass());
        this.selectedLayer = layer;
        this.rotateAddButton(true);
        List<Object> cells = this.adapter.getItems();
        cells.clear();
        MenuProvider controller = this.getMenuController("layer");
        // The "layer" provider builds cells for the given layer, so the strip content depends on
        // the layer type.
        controller.fillMenu((List) cells, layer, false);
        this.adapter.notifyDataSetChanged();
        if (changed) {
            this.menuRecycler.scrollToPosition(0);
        }
    }

    public void rotateAddButton(boolean expanded) {
        // Only animates on a real state change: rotating to 45 degrees when expanding and back to
        // 0 when collapsing, over 280 ms from the current rotation, so an interrupted animation
        // continues smoothly.
        if (expanded && !this.menuExpanded) {
            ObjectAnimator.ofFloat(this.addLayerButton, "rotation", this.addLayerButton.getRotation(), 45).setDuration(280).start();
        } else if (!expanded && this.menuExpanded) {
            ObjectAnimator.ofFloat(this.addLayerButton, "rotation", this.addLayerButton.getRotation(), 0).setDuration(280).start();
        }
        // menuExpanded is also read by onClick to decide whether the button opens add mode or
        // closes the current menu.
        this.menuExpanded = expanded;
    }

    public void setEditContainerVisible(boolean visible) {
        if (this.editContainer != null) {
            this.editContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a panel of the given class, creating it by reflection on first use; a null layer falls
     * back to the current selection.
     */
    public void showBottomFragment(Class<? extends BottomFragment> clazz, Layer layer) {
        if (clazz == null) {
            return;
        }
        if (layer == null) {
            layer = this.selectedLayer;
        }
        BottomFragment fragment = this.fragmentCache.get(clazz.getName());
        if (fragment == null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor; if it fails the
                // exception is printed, nothing is cached and no panel is shown.
                fragment = clazz.newInstance();
                this.fragmentCache.put(clazz.getName(), fragment);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        if (fragment != null) {
            // Only layer-bound panels receive the layer; the value is set again on each call
            // because the instance is reused from the cache.
            if (fragment instanceof BottomLayerFragment) {
                ((BottomLayerFragment) fragment).setValue(layer);
            }
            ((BottomFragmentListener) this.activity).bindBottomFragment(fragment);
        }
    }

    public void showLayerPopup() {
        if (this.popup == null) {
            // The popup window is created once and reused on later calls until release.
            this.popup = new LayerManagerWindow(this.activity);
        }
        this.popup.show(this.getDrawingView(), this.getSelectedLayer(), this);
    }

    // 图层管理
    @Override
    public void onLayerChanged(Layer layer, String flag) {
        // Handles actions from the layer manager popup: "deep" opens the depth panel, "lock"
        // unlocks and selects, and any other flag edits the layer's content.
        if (layer == null) {
            return;
        }
        if ("deep".equals(flag)) {
            // 打开图层深度
            if (this.activity != null && this.activity instanceof BottomFragmentListener) {
                // 获取用于显示的 Fragment
                BottomFragment fragment = this.fragmentCache.get(LayerDeepFragment.class.getName());
                // Same cache-then-create pattern as showBottomFragment, but with a direct
                // constructor call instead of reflection.
                if (fragment == null) {
                    fragment = new LayerDeepFragment();
                    this.fragmentCache.put(LayerDeepFragment.class.getName(), fragment);
                }
                if (fragment instanceof BottomLayerFragment) {
                    ((BottomLayerFragment) fragment).setValue(layer);
                }
                ((BottomFragmentListener) this.activity).bindBottomFragment(fragment);
            }
        }
        // 图层解锁
        else if ("lock".equals(flag)) {
            if (layer != null && this.drawingContainer != null) {
                // Unlocks the content first so that the following selection can take effect on the
                // layer.
                layer.getContent().setLock(false);
                this.drawingContainer.selectLayer(layer);
            }
        }
        // 图层属性编辑
        else {
            if (layer instanceof GroupLayer) {
                // For a group the edit targets its active child; if there is none the null check
                // below skips the edit.
                layer = ((GroupLayer) layer).getActiveLayer();
            }
            // The key is the layer's string form, so the edit opens only on a second tap on the
            // same layer within the guard's window.
            if (layer != null && throttle.isDoubleClick("" + layer)) {
                if (layer instanceof BitmapLayer) {
                    // Image layers reopen the resource picker with request code 1001;
                    // handleActivityResult then takes the pick on to cropping for the selected
                    // layer.
                    ResourcePickerActivity.launchFromActivityForResult(this.activity, "image", "", 1001);
                } else if (layer instanceof TextPresenter) {
                    // Text and QR-code layers open the text dialog prefilled with their current
                    // value; the listener writes the edited text back into that layer.
                    new EditTextBottomDilaogFragment().showDialog(this.activity.getSupportFragmentManager(), "编辑文本",
                            ((TextElement) layer.getContent()).getVal(), null, true, new TextMenuHandler.TextEditListener((TextPresenter) layer));
                } else if (layer instanceof QrCodeController) {
                    new EditTextBottomDilaogFragment().showDialog(this.activity.getSupportFragmentManager(), "编辑二维码内容",
                            ((QrCodeElement) layer.getContent()).getVal(), "网址(http://)或文本", true, new QrCodeMenuHandler.QrCodeTextEditListener((QrCodeController) layer));
                }
            }
        }
    }

    @Override
    public void onRestoreState(HashMap<String, Serializable> outState) throws Exception {
        // Reads the project stored by onSaveState under the same "drawing_data" key.
        Project project = (Project) outState.get("drawing_data");
        if (project != null && this.drawingView != null && this.drawingContainer != null) {
            // The project is loaded into the page model before the container restores its own
            // state from the same map.
            this.drawingView.getLayerController().load(project);
            this.drawingContainer.onRestoreState(outState);
        } else {
            // Throws when the project is absent or the views have been released, so the caller
            // sees the restore failure.
            throw new Exception("无效的数据");
        }
    }

    @Override
    public void onLayerRemoved(Layer layer) {
        // Called through the canvas container's layer touch listener; the activity may re-apply
        // the given layer as a template.
        if (this.activity != null) {
            if (this.activity instanceof DrawingPanelCallback) {
                ((DrawingPanelCallback) this.activity).applyTemplate(layer);
            }

            try {
                // Popping the fragment stack is posted to the main handler instead of run inline;
                // any exception from the executor is ignored so the menu update below still runs.
                TaskExecutor.getInstance().getMainHandler().post(this::popFragmentStack);
            } catch (Exception ignore) {
            }
        }
        // With a null layer this drops back to the common menu, unless the add menu is open.
        this.showLayerMenu(layer);
    }

    @Override
    public void onLayerMoved(int from, int to) {

    }

    @Override
    public void onLayerAdded(Layer layer) {
        if (this.drawingContainer != null) {
            // A newly inserted layer becomes the selection, which in turn reaches showLayerMenu
            // through the container's callbacks.
            this.drawingContainer.selectLayer(layer);
        }
    }

    @Override
    public void onLayersChanged(Layer layer) {
        if (this.drawingContainer != null) {
            // Uses the deferred selection of the container instead of selectLayer.
            this.drawingContainer.selectLayerLater(layer);
        }
    }

    @Override
    public void onHistoryChanged(UndoRecorder recorder, boolean canUndo, boolean canRedo) {

    }

    @Override
    public boolean onItemLongClick2(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        return false;
    }

    @Override
    public void onItemClick2(RecyclerView recyclerView, View view, RecyclerView.ViewHolder holder, int position, float x, float y) {
        Object cell = this.adapter.getItem(position);
        // Only menu beans react, and ClickFilter drops rapid repeat clicks before any panel is
        // built.
        if (cell != null && cell instanceof ControlMenuBean && !CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            BottomFragment fragment = null;
            // 普通模式
            if (this.mode == MODE_COMMON) {
                MenuProvider controller = this.getMenuController("common");
                fragment = controller.createFragment(this.activity, (ControlMenuBean) cell, this, null, recyclerView, position);
            }
            // 添加图层
            else if (this.mode == MODE_ADD_LAYER) {
                MenuProvider controller = this.getMenuController("add_layer");
                fragment = controller.createFragment(this.activity, (ControlMenuBean) cell, this, null, recyclerView, position);
            }
            // 图层编辑
            else if (this.mode == MODE_LAYER) {
                MenuProvider controller = this.getMenuController("layer");
                // Each mode uses its own cached provider; only layer mode passes the selected
                // layer and only background mode passes the background layer, while the other two
                // pass null.
                fragment = controller.createFragment(this.activity, (ControlMenuBean) cell, this, this.selectedLayer, recyclerView, position);
            }
            // 画布背景
            else if (this.mode == MODE_BACKGROUND) {
                MenuProvider controller = this.getMenuController("background");
                fragment = controller.createFragment(this.activity, (ControlMenuBean) cell, this, this.drawingView == null ? null : this.drawingView.getLayerController().getBackground(), recyclerView, position);
            }
            if (fragment != null) {
                // The created fragment gets the shared fragment map so it can reuse or register
                // panels of its own.
                fragment.setFragmentCache(this.fragmentCache);
                if (this.activity instanceof BottomFragmentListener) {
                    ((BottomFragmentListener) this.activity).bindBottomFragment(fragment);
                }
                // A fragment is cached only if none of its class is stored yet, so an instance
                // already in the map keeps its place.
                if (this.fragmentCache.get(fragment.getClass().getName()) == null) {
                    this.fragmentCache.put(fragment.getClass().getName(), fragment);
                }
            }
        }
    }

    public boolean handleBackPress() {
        // Back closes any non-common menu: with a layer selected it clears the selection, which
        // leads the strip back to the common menu, and otherwise it switches directly; it returns
        // false in common mode or before any menu is shown, leaving back handling to the caller.
        if (this.mode != MODE_COMMON && this.mode != -1) {
            if (this.drawingContainer != null && this.selectedLayer != null) {
                this.drawingContainer.selectLayer(null);
            } else {
                this.showCommonMenu();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean onClick(View v) {
        // Returns false for any view other than the add-layer button so the caller can route the
        // click elsewhere.
        if (v.getId() != R.id.id_drawing_btn_add_layer) {
            return false;
        }
        // The button toggles: collapsed opens the add menu, while expanded either clears the
        // selected layer or returns to the common menu.
        if (!menuExpanded) {
            this.showAddLayerMenu();
        } else if (this.drawingContainer != null && this.selectedLayer != null) {
            this.drawingContainer.selectLayer(null);
        } else {
            this.showCommonMenu();
        }
        return true;
    }

    public void addElementFromMenu(String flag) {
        if ("text".equals(flag)) {
            if (this.drawingView != null) {
                // The text flag opens an empty text dialog whose callback inserts a new text layer
                // into the drawing view.
                new EditTextBottomDilaogFragment().showDialog(this.activity.getSupportFragmentManager(), "编辑文本", "", "请输入文字内容", true, new TextLayerCallback(this.drawingView));
            }
        } else if ("image".equals(flag)) {
            // Within this branch the flag is always "image", so the picker launches with request
            // code 1001 and an "add" parameter; the result is handled in handleActivityResult.
            ResourcePickerActivity.launchFromActivityForResult(this.activity, flag, "add", "image".equals(flag) ? 1001 : 1005);
        } else if ("sticker".equals(flag)) {
            this.showBottomFragment(StickerLayerEditFragment.class, null);
        }
    }

    @Override
    public void onLayerRemoved2(Layer layer) {
        // 清空图层编辑
        if (this.drawingContainer != null && layer == this.selectedLayer) {
            this.drawingContainer.selectLayer(null);
        }
        // 显示组图层内图层编辑
        else if (this.drawingContainer != null && this.selectedLayer != null && this.selectedLayer instanceof GroupLayer) {
            this.drawingContainer.selectLayer(this.selectedLayer);
        }
    }

    @Override
    public void onLayerSelected(Layer layer) {
        if (this.drawingContainer != null) {
            this.drawingContainer.selectLayer(layer);
        }
    }

    @Override
    public boolean onSaveState(HashMap<String, Serializable> state) {
        if (this.drawingView == null) {
            return false;
        }
        Project data = this.drawingView.getLayerController().toTemplate();
        if (data != null) {
            // The container state is written first and the project is stored only when toTemplate
            // returned one; a false return means nothing was saved under "drawing_data".
            this.drawingContainer.onSaveState(state);
            state.put("drawing_data", data);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onTranslationChanged(float value, float translationY, float margin, float distance) {
        // Moves the canvas up by half the amount the drawer offset falls below its distance, never
        // down: with translationY 100 and distance 300 the canvas moves by -100; with translationY
        // at or above distance it stays at 0.
        this.drawingContainer.setTranslationY(Math.min(0, translationY - distance) / 2F);
        // A zero distance leaves the menu fully opaque, which also keeps the division from running
        // with a zero divisor.
        this.menuLayout.setAlpha(1F - (distance != 0 ? Math.max(translationY, distance) / distance : 0));
    }

    @Override
    public void onLayerEdit(Layer layer, boolean isBackground) {
        if (layer == null) {
            return;
        }
        // Opens the attribute panel for the layer, creating it on first use; the isBackground
        // argument is not read.
        BottomFragment fragment = this.fragmentCache.get(LayerAttributeFragment.class.getName());
        if (fragment == null) {
            fragment = new LayerAttributeFragment();
            this.fragmentCache.put(LayerAttributeFragment.class.getName(), fragment);
        }
        if (fragment instanceof BottomLayerFragment) {
            ((BottomLayerFragment) fragment).setValue(layer);
        }
        ((BottomFragmentListener) this.activity).bindBottomFragment(fragment);
    }

    public void release() {
        // Dismisses a visible popup before dropping references, so the window is not left attached
        // to the activity.
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
        this.popup = null;
        this.activity = null;
        this.drawingView = null;
        this.drawingContainer = null;
        this.menuLayout = null;
        this.editContainer = null;
        this.addLayerButton = null;
        if (this.menuRecycler != null) {
            // The click listener and adapter are detached from the recycler before it is nulled,
            // so the recycler no longer references this controller or the adapter.
            this.menuRecycler.setOnItemClickListener(null);
            this.menuRecycler.setAdapter(null);
        }
        this.menuRecycler = null;
        this.selectedLayer = null;
        this.fragmentCache.clear();
        this.adapter.clearCells();
        // Each provider gets clear() before the provider map is emptied; after release the
        // instance must not be used again since its views and activity are null.
        for (Map.Entry<String, MenuProvider> entry : this.cellCache.entrySet()) {
            MenuProvider controller = entry.getValue();
            if (controller != null) {
                controller.clear();
            }
        }
        this.cellCache.clear();
    }

    public MenuProvider getMenuController(String flag) {
        // A null flag looks up the key "unknown"; no branch below creates a provider for it, so
        // null is returned.
        MenuProvider controller = this.cellCache.get(flag == null ? "unknown" : flag);
        if (controller != null) {
            return controller;
        }
        if ("common".equals(flag)) {
            controller = new CommonMenuProvider(this.fragmentCache);
        } else if ("add_layer".equals(flag)) {
            controller = new AddMenuProvider(this.fragmentCache);
        } else if ("background".equals(flag)) {
            controller = new BackgroundLayerMenu(this.fragmentCache);
        } else if ("layer".equals(flag)) {
            controller = new MenuDispatcher(this.fragmentCache);
        }
        // Only known flags are cached, keyed by the flag, and every provider shares the same
        // fragment map.
        if (controller != null) {
            this.cellCache.put(flag, controller);
        }
        return controller;
    }

    public Layer getSelectedLayer() {
        return this.selectedLayer;
    }

    public PageModel getDrawingModel() {
        // Requires that release has not run, since drawingView is dereferenced without a check.
        return this.drawingView.getLayerController();
    }

    public DrawingView getDrawingView() {
        return this.drawingView;
    }

    public DrawingViewContainer getDrawingViewContainer() {
        return this.drawingContainer;
    }

    // 处理图片选择与裁切结果
    public boolean handleActivityResult(Object holder, int requestCode, int resultCode, @Nullable Intent data) {
        // The "data" extra is read once up front; each branch below checks its type before
        // casting.
        Serializable object = data == null ? null : data.getSerializableExtra("data");
        // This branch takes a result whose "data" extra is an ImageCropView.CropConfig and applies
        // it to a bitmap layer.
        if (requestCode == 3245 && resultCode == Activity.RESULT_OK && data != null) {
            BitmapLayer bitmapLayer = null;
            // The target is the page background when the flag extra is "background"; otherwise it
            // is the selected bitmap layer, or the active child of a selected group if that child
            // is a bitmap layer.
            if ("background".equals(data.getStringExtra("flag")) && this.drawingView != null) {
                bitmapLayer = this.drawingView.getLayerController().getBackground();
            } else if (this.selectedLayer != null) {
                bitmapLayer = this.selectedLayer instanceof BitmapLayer ? ((BitmapLayer) this.selectedLayer) : null;
                if (bitmapLayer == null && (this.selectedLayer instanceof GroupLayer) && ((GroupLayer) this.selectedLayer).getActiveLayer() != null) {
                    bitmapLayer = ((GroupLayer) this.selectedLayer).getActiveLayer() instanceof BitmapLayer ? ((BitmapLayer) ((GroupLayer) this.selectedLayer).getActiveLayer()) : null;
                }
            }
            if (bitmapLayer != null && object != null && object instanceof ImageCropView.CropConfig) {
                ImageCropView.CropConfig config = (ImageCropView.CropConfig) object;
                // With a target layer the crop result replaces its image and crop rectangle.
                bitmapLayer.setUriWithCrop(config.uri, new CropRect(config.left, config.top, config.right, config.bottom, config.rotate));
            } else if (bitmapLayer == null && this.drawingView != null && (object != null && object instanceof ImageCropView.CropConfig)) {
                ImageCropView.CropConfig config = (ImageCropView.CropConfig) object;
                // With no target a new image element is created from the page width, total height
                // and crop, and inserted with index -1.
                ImageElement element = ImageElement.create(this.drawingView.getLayerController().getWidth(), this.drawingView.getLayerController().getTotalHeight(), config.uri, config.ratio, new CropRect(config.left, config.top, config.right, config.bottom, config.rotate), 0.6F);
                this.drawingView.getLayerController().insertLayers(-1, LayerUtils.createController(element));
            } else {
                // A missing or mistyped payload shows an error and still returns true, so the
                // result counts as handled.
                AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            }
            return true;
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            if (object != null && object instanceof PickedResource) {
                PickedResource item = (PickedResource) object;
                // Uses the picked item's uri, falling back to its icon when the uri is empty.
                String path = TextUtils.isEmpty(item.getUri()) ? item.getIcon() : item.getUri();
                String flag = data.getStringExtra("param");
                // The ratio starts from the "ratio" extra, or -1 when absent, and may be replaced
                // below.
                ImageCropView.CropConfig config = new ImageCropView.CropConfig(path, data.getFloatExtra("ratio", -1F), false);
                if ("background".equals(flag) && this.drawingView != null && this.drawingView.getLayerController().getWidthRaw() > 0 && this.drawingView.getLayerController().getHeight() > 0) {
                    // For a background pick the crop ratio matches the page: a width of 1080 and a
                    // height of 1920 give 0.5625.
                    config.ratio = (this.drawingView.getLayerController().getWidthRaw() * 1F / this.drawingView.getLayerController().getHeight());
                } else if (this.selectedLayer != null && this.selectedLayer.getContent().getW() > 0 && this.selectedLayer.getContent().getH() > 0) {
                    // Otherwise, if a layer is selected with positive size, its width divided by
                    // its height becomes the crop ratio.
                    config.ratio = (this.selectedLayer.getContent().getW() / this.selectedLayer.getContent().getH());
                }

                // The crop screen is started from whichever of fragment or activity the holder is,
                // with the same flag and config; any other holder starts nothing.
                if (holder instanceof Fragment) {
                    ImageCropActivity.startFromFragment((Fragment) holder, flag, config);
                } else if (holder instanceof Activity) {
                    ImageCropActivity.startWithFlag((Activity) holder, flag, config);
                }
            } else {
                AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            }
            return true;
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK && data != null) {
            if (this.drawingView != null && object != null && object instanceof PickedResource) {
                // Adds a new layer from the picked resource using the "ratio" extra, defaulting to
                // 0.
                ResourceLayerAdder.addResourceLayer(this.drawingView, (PickedResource) object, data.getFloatExtra("ratio", 0));
            } else {
                AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, 0);
            }
            return true;
        }
        // False means the request code or result was not one of those handled here, leaving it to
        // the caller.
        return false;
    }

    /**
     * These four cell types are what the adapter can render; menu beans filled in by the providers
     * are expected to map onto one of them.
     */
    public void registerMenuCells(GodSimpleCellRecyclerAdapter adapter) {
        adapter.addCell(new FontIconMenuItemCell());
        adapter.addCell(new IconMenuItemCell());
        adapter.addCell(new ColorMenuItemCell());
        adapter.addCell(new IconColorMenuItemCell());
    }

}

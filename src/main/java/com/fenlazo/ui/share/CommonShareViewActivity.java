/*
 * Shows a card list built from content that other apps send in, and lets the user edit layers on
 * those cards before sharing. initViews reads the incoming intent once. resolveShareType turns its
 * action and MIME type into a code kept in shareType, and buildShareData packs its streams and
 * text into a StyleBuilder that is handed to the card holder. A long press on a layer stores it in
 * selectedLayer and opens a menu for that layer type; the crop and picker steps come back through
 * onActivityResult, which reads and clears the same field. State restore failure and the page
 * "reload" event both refetch through reloadCards.
 */
package com.fenlazo.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.ui.dialog.ItemMenuDialogFragment;

import com.fenlazo.R;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.holder.view.CardFilterViewHolder;
import com.fenlazo.ui.crop.ImageCropActivity;
import com.fenlazo.ui.crop.ImageCropView;
import com.fenlazo.ui.dialog.share.ShareBottomDialogFragment;
import com.fenlazo.ui.picker.ResourcePickerActivity;

import app.cache.CacheStore;
import app.cache.DialogManager;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.loader.model.DirectLoader;
import app.widget.view.SwitchablePage;
import app.widget.view.ViewContainer;
import app.drawing.SingletonCache;
import app.layer2.BitmapLayer;
import app.layer2.GroupLayer;
import app.layer2.Layer;
import app.layer2.QrCodeController;
import app.layer2.TextPresenter;
import app.design.layer.ImageElement;
import app.style.CropRect;
import app.registry.ComponentRegistry;
import app.share.ShareManager;
import app.share.content.ShareContent;
import app.kit.ui.picker.resource.bean.PickedResource;
import app.util.AlertHelper;
import app.drawing.layer.menu.QrCodeMenuHandler;
import app.drawing.layer.menu.TextMenuHandler;
import app.drawing.panel.style.StyleBuilder;
import app.ui.listener.ItemEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支持外部分享入口
 */
public class CommonShareViewActivity extends BaseActivity implements ItemEventListener, ViewContainer.ViewEventListener, View.OnClickListener {
    /**
     * Created in initViews, then released and nulled in onDestroy, so each later use checks it for
     * null first.
     */
    private CardFilterViewHolder cardViewHolder;
    /**
     * Set once in initViews to "1", "2", "3" or "", and sent with every reload request.
     */
    private String shareType; // 当前分享数据的类型

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // shareType must be set before any reload, because reloadCards sends it with the request.
        shareType = resolveShareType(intent);
        // The holder receives the shared data at construction; without an intent that data is
        // null.
        cardViewHolder = new CardFilterViewHolder(this, new DirectLoader(), buildShareData());
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_share_view;
    }

    @Override
    public boolean applyState(Bundle savedInstanceState, HashMap<String, Serializable> states) {
        // Returns true only when the holder exists and restoring did not throw; any exception is
        // printed and reported as false.
        if (this.cardViewHolder != null) {
            try {
                this.cardViewHolder.onRestoreState(states);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> states) {
        // Short-circuits to false once the holder is gone, so onSaveState is only called on a live
        // holder.
        return this.cardViewHolder != null && this.cardViewHolder.onSaveState(states);
    }

    @Override
    public void onRestoreFailed() {
        // Falls back to fetching the card list again with the current shareType.
        reloadCards();
    }

    /**
     * 获取卡片列表的共享数据
     */
    private StyleBuilder buildShareData() {
        // Stays null only when there is no intent; an intent with neither stream nor text still
        // yields an empty builder.
        StyleBuilder value = null;
        Intent intent = getIntent();
        if (null != intent) {
            value = new StyleBuilder();
            // A list of streams, as sent with multiple items, takes priority; the single-Uri form
            // is read only when the list is missing or empty.
            ArrayList<Uri> images = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (null != images && images.size() > 0) {
                value.addModes("image", true, images);
            } else {
                Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (null != image) {
                    value.addValues("image", true, image);
                }
            }

            // Text is added independently of the images, so an intent carrying both produces both
            // entries.
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (null != text) {
                value.addValues("text", false, text);
            }
        }

        return value;
    }

    /**
     * 根据外部分享的 Intent 得到分享类型：单张图片为 "1"，其他单项内容为 "3"，多项内容为 "2"
     */
    private String resolveShareType(Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            String type = intent.getType();
            // For example, ACTION_SEND with "image/jpeg" gives "1" and with "text/plain" gives
            // "3"; ACTION_SEND_MULTIPLE with any type gives "2"; a missing type or any other
            // action gives "".
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                return type.startsWith("image") ? "1" : "3";
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                return "2";
            }
        }

        return "";
    }

    private void reloadCards() {
        // Does nothing once the holder has been released in onDestroy.
        if (null != this.cardViewHolder) {
            Intent intent = getIntent();
            intent.getStringExtra("_data_card_type");
            intent.getLongExtra("_data_card_id", 0);
            // Always asks the server again for the share card list filtered by shareType, instead
            // of reusing any restored state.
            this.cardViewHolder.requestData("app/lists/share_cards",
                    true,
                    1,
                    0,
                    shareType);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int retCode, @Nullable Intent result) {
        // Both request branches read their result object from the "data" extra; it stays null when
        // no result intent came back.
        Serializable response = null;
        if (result != null) {
            response = result.getSerializableExtra("data");
        }
        // Crop result: the target is selectedLayer itself when it is a BitmapLayer, otherwise the
        // active layer of a GroupLayer when that layer is a BitmapLayer.
        if (reqCode == 3245 && retCode == RESULT_OK && result != null) {
            // 图片裁切 获取 crop 信息
            BitmapLayer layer = null;
            if (selectedLayer != null) {
                if (selectedLayer instanceof BitmapLayer) {
                    layer = (BitmapLayer) selectedLayer;
                }

                if (null == layer && selectedLayer instanceof GroupLayer) {
                    if (((GroupLayer) selectedLayer).getActiveLayer() != null && ((GroupLayer) selectedLayer).getActiveLayer() instanceof BitmapLayer) {
                        layer = (BitmapLayer) ((GroupLayer) selectedLayer).getActiveLayer();
                    }
                }
            }

            // The layer is updated only when a bitmap target exists and a CropConfig came back;
            // any other combination shows the picker error warning.
            if (null != layer && null != response && response instanceof ImageCropView.CropConfig) {
                ImageCropView.CropConfig config = (ImageCropView.CropConfig) response;
                // 更新图片
                layer.setUriWithCrop(
                        config.uri,
                        new CropRect(config.left, config.top, config.right, config.bottom, config.rotate));
            } else {
                AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            }
            // Cleared whether or not the update worked, which ends the crop flow.
            selectedLayer = null;
        } else if (reqCode == 1001
                && retCode == RESULT_OK
                && result != null) {
            // 图片更换
            if (null != response && response instanceof PickedResource) {
                // Picker result: the resource's uri is used, or its icon when the uri is empty,
                // and the crop screen opens next instead of the layer being updated directly.
                PickedResource resource = (PickedResource) response;
                // 获取到图片地址，再跳转裁切页面
                String image = TextUtils.isEmpty(resource.getUri()) ? resource.getIcon() : resource.getUri();
                String param = result.getStringExtra("param");
                // The ratio comes from the result's "ratio" extra, and is -1 when that extra is
                // absent.
                float ratio = result.getFloatExtra("ratio", -1);
                // 默认裁切
                ImageCropView.CropConfig config = new ImageCropView.CropConfig(image, ratio, false);
                // A layer with a positive width and height overrides that ratio with width over
                // height; for example, a 400 by 400 layer gives 1.
                if (null != selectedLayer && selectedLayer.getContent().getW() > 0 && selectedLayer.getContent().getH() > 0) {
                    // 获取图层的参数固定比例
                    config.ratio = selectedLayer.getContent().getW() / selectedLayer.getContent().getH();
                }
                // selectedLayer stays set here so that the 3245 branch can later apply the cropped
                // image to it.
                ImageCropActivity.startWithFlag(this, param, config);
            } else {
                // A failed pick ends the flow, so the layer reference is dropped before the
                // warning is shown.
                selectedLayer = null;
                // 提示用户出错
                AlertHelper.showWarningRes(null, R.string.string_msg_error_resource_picker, Toast.LENGTH_SHORT);
            }
        } else {
            // Any other request code, and any non-OK or empty result, goes to the base class and
            // then to ShareManager.
            super.onActivityResult(reqCode, retCode, result);
            ShareManager.getInstance().onActivityResult(reqCode, retCode, result);
        }
    }

    /**
     * Holds the layer picked by the latest long press. The menu callback and onActivityResult read
     * it, and it is cleared when a flow finishes or fails, and on destroy.
     */
    private Layer selectedLayer = null;

    @Override
    public void onItemEvent(@NonNull View view, String event, Object data) {
        // A "share" event carrying ShareContent opens the share bottom sheet with arguments built
        // from that content.
        if ("share".equals(event) && null != data && data instanceof ShareContent) {
            // 分享创意
            DialogManager.getInstance().showWithManager(getSupportFragmentManager(),
                    ShareBottomDialogFragment.class,
                    ShareBottomDialogFragment.createArguments((ShareContent) data)
            );
        } else if ("layer_long_click".equals(event) && null != data && data instanceof Layer) {
            // A group is replaced by its active layer, so the menu and later results act on the
            // inner layer. A null active layer matches no type, so the field is cleared below.
            if (data instanceof GroupLayer) {
                // 取出内部图层
                selectedLayer = ((GroupLayer) data).getActiveLayer();
            } else {
                selectedLayer = (Layer) data;
            }

            // Menu entries depend on the concrete layer type: images get crop and change, text
            // gets copy and edit, and QR codes get edit.
            List<ItemMenuDialogFragment.MenuItem> menuItems = new ArrayList<>();

            if (selectedLayer instanceof BitmapLayer) {
                menuItems.add(new ItemMenuDialogFragment.MenuItem("image_crop", "裁剪图片"));
                menuItems.add(new ItemMenuDialogFragment.MenuItem("image_change", "更换图片"));
            } else if (selectedLayer instanceof TextPresenter) {
                menuItems.add(new ItemMenuDialogFragment.MenuItem("text_copy", "复制内容"));
                menuItems.add(new ItemMenuDialogFragment.MenuItem("text_change", "修改内容"));
            } else if (selectedLayer instanceof QrCodeController) {
                menuItems.add(new ItemMenuDialogFragment.MenuItem("qrcode_change", "修改内容"));
            }

            // When no type matched, no menu is shown and the selection is dropped.
            if (menuItems.size() > 0) {
                ItemMenuDialogFragment dialog = DialogManager.getInstance().getOrCreate(null, ItemMenuDialogFragment.class);
                dialog.showWithItems(getSupportFragmentManager(), ItemMenuDialogFragment.class.getName(), menuItems,
                        (v, selected, content) -> {
                            // The callback reads selectedLayer at the moment an item is picked,
                            // not when the menu was built.
                            if ("image_crop".equals(content)) {
                                // 裁剪
                                ImageElement ele = ((BitmapLayer) selectedLayer).getContent();
                                // The crop screen opens locked to the element's width-to-height
                                // ratio, and a valid existing crop rect is preloaded so the user
                                // adjusts it rather than starting over.
                                ImageCropView.CropConfig config = new ImageCropView.CropConfig(ele.getUri(), ele.getW() / ele.getH(), true);
                                CropRect rect = ele.getCrop();
                                if (null != rect && rect.isValid()) {
                                    config.crop(rect.left, rect.top, rect.right, rect.bottom, rect.rotation);
                                }
                                // selectedLayer is kept so the crop result can find it; the same
                                // holds for the image change path below.
                                ImageCropActivity.startWithFlag(activity, "", config);
                            } else if ("image_change".equals(content)) {
                                // 更换
                                ResourcePickerActivity.launchFromActivity(activity, "image", "");
                            } else if ("text_copy".equals(content)) {
                                // 复制到黏贴板
                                DeviceUtils.copyToClipboard(activity, ((TextPresenter) selectedLayer).getContent().getVal());
                                AlertHelper.showInfoRes(activity, R.string.string_msg_copy_success, Toast.LENGTH_SHORT);
                                // Copying finishes at once, so the selection is released.
                                selectedLayer = null;
                            } else if ("text_change".equals(content)) {
                                // 修改内容
                                new EditTextBottomDilaogFragment().showDialog(getSupportFragmentManager(), "编辑文本",
                                        ((TextPresenter) selectedLayer).getContent().getVal(), null, true,
                                        new TextMenuHandler.TextEditListener((TextPresenter) selectedLayer));
                                // The edit listener holds the text layer itself, so the field can
                                // be cleared as soon as the dialog opens.
                                selectedLayer = null;
                            } else if ("qrcode_change".equals(content)) {
                                //修改二维码内容
                                new EditTextBottomDilaogFragment().showDialog(getSupportFragmentManager(), "编辑二维码内容",
                                        ((QrCodeController) selectedLayer).getContent().getVal(),
                                        "网址(http://)或文本", true, new QrCodeMenuHandler.QrCodeTextEditListener((QrCodeController) selectedLayer));
                                // The QR listener keeps its own reference to the layer, so
                                // clearing the field here leaves the edit working.
                                selectedLayer = null;
                            } else {
                                // An unknown item key just drops the selection.
                                selectedLayer = null;
                            }
                        });
            } else {
                selectedLayer = null;
            }
        }
    }

    @Override
    public void onPageEvent(SwitchablePage page, String event, String data) {
        // A page "reload" event refetches the card list.
        if ("reload".equals(event)) {
            // 重新加载数据
            reloadCards();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that the shared ClickFilter flags as too fast are ignored.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            // 防刷
            return;
        }
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the layer and releases the card holder first, then resets ComponentRegistry and
        // SingletonCache, and only then lets the base class finish destruction.
        selectedLayer = null;
        if (null != cardViewHolder) {
            cardViewHolder.release();
            cardViewHolder = null;
        }
        ComponentRegistry.reset();
        SingletonCache.release();
        super.onDestroy();
    }
}

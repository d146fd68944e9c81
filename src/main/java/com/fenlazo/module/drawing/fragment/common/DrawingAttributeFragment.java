/*
 * Bottom panel that shows the canvas name, size and an optional timestamp parameter, lets the user
 * edit each through dialogs, and forwards save and publish actions to the hosting activity.
 * bindViews calls refreshAttributes, and refreshAttributes fetches the drawing view from the
 * activity each time it runs. Click handlers and dialog results do nothing while that cached view
 * is null, and onDestroy clears it. Every dialog result writes through the view's layer controller
 * and then calls refreshAttributes, so the labels match the model.
 */
package com.fenlazo.module.drawing.fragment.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;

import com.fenlazo.R;
import com.fenlazo.module.drawing.dialog.DrawingSizeDialogFragment;
import com.fenlazo.module.drawing.dialog.impl.DatePickerBottomDialogFragment;
import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import com.fenlazo.module.drawing.fragment.BottomFragment;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.data.user.UserManager;
import app.template.MapParams;
import app.drawing.panel.DrawingPanelCallback;
import app.ui.list.picker.TitleHolder;

import java.lang.ref.WeakReference;

/**
 * 编辑器属性设置界面
 */
public class DrawingAttributeFragment extends BottomFragment {

    /**
     * Result handler for the name dialog. It holds the fragment only through a weak reference, so
     * a dialog that outlives the panel neither keeps it alive nor acts on it once it is collected
     * or destroyed. Only the key "name" changes the layer controller, but the labels are refreshed
     * for any key.
     */
    public static class NameEditCallback implements EditTextBottomDilaogFragment.ResultCallback {

        private final String name;
        private final WeakReference<DrawingAttributeFragment> fragmentRef;

        public NameEditCallback(String name, DrawingAttributeFragment fragment) {
            this.name = name;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onResult(String val) {
            final DrawingAttributeFragment fragment = fragmentRef.get();
            if (fragment == null || DrawingAttributeFragment.drawingViewOf(fragment) == null) {
                return;
            }
            if ("name".equals(this.name)) {
                DrawingAttributeFragment.drawingViewOf(fragment).getLayerController().setName(val);
            }
            fragment.refreshAttributes();
        }

    }

    /**
     * Gives the nested callback the cached view, which is null before the first refresh and after
     * onDestroy.
     */
    public static DrawingView drawingViewOf(DrawingAttributeFragment fragment) {
        return fragment.drawingView;
    }

    private DrawingView drawingView;

    private TextView paramTimeText;

    private ImageView paramTimeIcon;

    private TextView nameText;

    private TextView sizeText;

    /**
     * Custom time in seconds read from the layer params; any value below 1 means none is set.
     */
    private long timestamp;

    /**
     * Returns null when the fragment is detached or the host activity is not a
     * DrawingPanelCallback.
     */
    private DrawingView findDrawingView() {
        FragmentActivity activity = getActivity();
        DrawingView view = null;
        if (activity != null && activity instanceof DrawingPanelCallback) {
            view = ((DrawingPanelCallback) activity).getDrawingView();
        }
        return view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.drawing_bottom_fragment_drawing_attribute;
    }

    @Override
    public void bindViews(View view) {
        TitleHolder titleHolder = new TitleHolder(view, this);
        titleHolder.setTitleRes(R.string.string_drawing_attribute);

        // Each id must exist in the layout, because the findViewById result is used without a null
        // check.
        int[] res = {R.id.id_edit_name, R.id.id_edit_size, R.id.id_edit_param_time, R.id.id_publish, R.id.id_publish_group, R.id.id_save_works,
                R.id.id_publish, R.id.id_publish_group};
        for (int id : res) {
            View cell = view.findViewById(id);
            cell.setOnClickListener(this);
        }

        nameText = view.findViewById(R.id.id_edit_name_txt);
        sizeText = view.findViewById(R.id.id_edit_size_txt);
        paramTimeText = view.findViewById(R.id.id_edit_param_time_txt);
        paramTimeIcon = view.findViewById(R.id.id_edit_param_time_icon);
        paramTimeIcon.setOnClickListener(this);

        View publish = view.findViewById(R.id.id_publish);
        // Publish entries are hidden unless the current user passes the matching rule check; their
        // click listeners stay attached either way.
        publish.setVisibility(UserManager.getInstance().checkRule("app:poster_template:post") ? View.VISIBLE : View.GONE);

        View publish_group = view.findViewById(R.id.id_publish_group);
        publish_group.setVisibility(UserManager.getInstance().checkRule("app:poster_element:post") ? View.VISIBLE : View.GONE);

        // This also fills drawingView, which onClick needs before it does anything.
        refreshAttributes();
    }

    public void refreshAttributes() {
        drawingView = findDrawingView();
        if (drawingView == null) {
            return;
        }

        // Example: a 1080 by 1920 canvas shows "1080*1920".
        sizeText.setText(String.format("%d*%d", drawingView.getLayerController().getWidth(), drawingView.getLayerController().getHeight()));
        nameText.setText(TextUtils.isEmpty(drawingView.getLayerController().getName()) ? "未命名" : drawingView.getLayerController().getName());
        // The value is stored in seconds, hence the multiply by 1000 for Date below; a missing key
        // reads as 0.
        timestamp = MapParams.getInt(drawingView.getLayerController().getParams(), "timestamp", 0);
        paramTimeText.setText(timestamp < 1 ? getResources().getString(R.string.string_drawing_param_time_system) :
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(timestamp * 1000))
        );
        // The close icon appears only when a custom time exists, and tapping it clears that time
        // in onClick.
        paramTimeIcon.setImageResource(timestamp < 1 ? R.mipmap.ic_min_edit : R.mipmap.ic_btn_close);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps inside the filter's window are dropped before any dialog opens.
        if (CacheStore.getByClass(ClickFilter.class).isFastClick()) {
            return;
        }
        if (this.drawingView == null) {
            return;
        }
        // Every handled id returns, so only ids not listed here reach super.onClick.
        switch (v.getId()) {
            case R.id.id_edit_name:
                (new EditTextBottomDilaogFragment()).showDialog(getFragmentManager(), "编辑画布名称", drawingView.getLayerController().getName(), "请输入名称", false,
                        new NameEditCallback("name", this));
                return;
            case R.id.id_edit_size:
                (new DrawingSizeDialogFragment()).showSized(getFragmentManager(), drawingView.getLayerController().getWidth(), drawingView.getLayerController().getHeight(), (w, h) -> onSizeChosen(w, h));
                return;
            case R.id.id_edit_param_time:
                (new DatePickerBottomDialogFragment()).showDialog(getFragmentManager(), null, timestamp, val -> {
                    onTimestampPicked(val);
                });
                return;
            // Save and the two publish actions hand off to the activity and then close this panel.
            // Publishing is signalled through the "drawing" param value rather than a direct call.
            case R.id.id_save_works: {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DrawingPanelCallback) {
                    ((DrawingPanelCallback) activity).setPanelVisible(true, false);
                }
                close();
                return;
            }
            case R.id.id_publish: {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DrawingPanelCallback) {
                    ((DrawingPanelCallback) activity).addParam("drawing", "publish");
                }
                close();
                return;
            }
            case R.id.id_publish_group: {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof DrawingPanelCallback) {
                    ((DrawingPanelCallback) activity).addParam("drawing", "publish_group");
                }
                close();
                return;
            }
            // Clearing only applies when a custom time exists. The save happens only if setParam
            // reports a change, but the labels are refreshed either way.
            case R.id.id_edit_param_time_icon: {
                if (timestamp > 0) {
                    if (drawingView.getLayerController().setParam("timestamp", null)) {
                        drawingView.getLayerController().refresh();
                        drawingView.invalidate();
                    }
                    refreshAttributes();
                }
                return;
            }
        }

        super.onClick(v);
    }

    /**
     * Mode 2 is chosen only when a layer is selected, the width is unchanged and the height
     * shrinks. On a 1080x1920 canvas with a selection, 1080x1600 uses mode 2, while 1200x1600 or
     * 1080x2000 use mode 0.
     */
    private void onSizeChosen(int w, int h) {
        if (drawingView == null) {
            return;
        }
        // Null when the activity is not a DrawingPanelCallback, and then mode 0 is always used.
        DrawingViewContainer container = getActivity() instanceof DrawingPanelCallback ? ((DrawingPanelCallback) getActivity()).getDrawingContainer() : null;
        if (container != null && DrawingViewContainer.getLayerControlView(container).getSelectLayer() != null && w == drawingView.getLayerController().getWidth() && h < drawingView.getLayerController().getHeight()) {
            drawingView.getLayerController().resize2(w, h, 2, true);
        } else {
            drawingView.getLayerController().resize2(w, h, 0, true);
        }
        refreshAttributes();
    }

    private void onTimestampPicked(Long val) {
        if (drawingView == null) {
            return;
        }
        // The picked value is stored as its decimal string. The view is rebuilt and redrawn only
        // if setParam reports a change, but the labels are refreshed regardless.
        if (drawingView.getLayerController().setParam("timestamp", "" + val)) {
            drawingView.getLayerController().refresh();
            drawingView.invalidate();
        }
        refreshAttributes();
    }

    @Override
    public void onDestroy() {
        // Cleared so that late dialog results see null and return early.
        this.drawingView = null;
        super.onDestroy();
    }

}

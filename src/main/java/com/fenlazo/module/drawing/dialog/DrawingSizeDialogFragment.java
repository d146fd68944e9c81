/*
 * Lets the user pick a canvas size from two fixed aspect presets or by typing width and height,
 * and reports it through SizeCallback. showSized stores the starting size and a create or change
 * mode in the arguments and shows the dialog; onCreateView reads them back, wires the buttons and
 * simulates a preset click to set the initial state. onClick serves both the preset buttons, which
 * rewrite the title and fields through applyPreset, and the submit button, which validates the
 * numbers before calling the callback and dismissing.
 */
package com.fenlazo.module.drawing.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import app.util.AlertHelper;
import lib.shared.ui.input.keyboard.KeyboardUtils;

public class DrawingSizeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private EditText widthEdit;
    private EditText heightEdit;

    /**
     * Starting canvas size; it supplies the field hints, the width used by the presets and the
     * fallback for an empty field.
     */
    private final Point canvasSize = new Point();
    private SizeCallback sizeCallback;

    /**
     * A ratio at or below 0.0001 means free input: both fields are enabled and cleared so the
     * hints show. Otherwise the fields are locked, width is the canvas width and height is width
     * divided by ratio, truncated; for a 1280 wide canvas, ratio 1 gives 1280 and 0.5625 gives
     * 2275.
     */
    private void applyPreset(float ratio, String title) {
        titleView.setText("" + title);
        widthEdit.setHint(canvasSize.x + "");
        heightEdit.setHint(canvasSize.y + "");
        if (ratio <= 0.0001) {
            widthEdit.setEnabled(true);
            heightEdit.setEnabled(true);
            widthEdit.setText("");
            heightEdit.setText("");
            return;
        }
        widthEdit.setEnabled(false);
        heightEdit.setEnabled(false);
        widthEdit.setText(canvasSize.x + "");
        // the submit handler parses this text as an integer
        heightEdit.setText((int) (canvasSize.x / ratio) + "");
    }

    public void showSized(FragmentManager manager, int width, int height, SizeCallback callback) {
        Bundle arguments = new Bundle();
        // A positive sum of width and height counts as an existing canvas and opens in change
        // mode; showDefault passes -1 and -1, whose sum of -2 takes the create path with 1280 by
        // 1280.
        if (width + height > 0) {
            canvasSize.set(width, height);
            arguments.putString("cmd", "change");
        } else {
            canvasSize.set(1280, 1280);
            arguments.putString("cmd", "create");
        }
        arguments.putInt("width", canvasSize.x);
        arguments.putInt("height", canvasSize.y);
        setArguments(arguments);
        this.sizeCallback = callback;
        super.show(manager, DrawingSizeDialogFragment.class.getName());
    }

    public void showDefault(FragmentManager manager, SizeCallback callback) {
        showSized(manager, -1, -1, callback);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            try {
                // An empty field falls back to the canvas size shown as its hint; text that is not
                // an integer makes parseInt throw, which the catch below reports as invalid input.
                int width = widthEdit.getText().toString().length() > 0 ? Integer.parseInt(widthEdit.getText().toString()) : canvasSize.x;
                int height = heightEdit.getText().toString().length() > 0 ? Integer.parseInt(heightEdit.getText().toString()) : canvasSize.y;

                // Each side must be at least 99 pixels; the failing field gets focus and the
                // dialog stays open.
                if (width < 99) {
                    widthEdit.requestFocus();
                    AlertHelper.showToastText("宽度不能小于99px");
                    return;
                }
                if (height < 99) {
                    heightEdit.requestFocus();
                    AlertHelper.showToastText("高度不能小于99px");
                    return;
                }
                if (sizeCallback != null) {
                    sizeCallback.onSizeSelected(width, height);
                }
                dismissAllowingStateLoss();
            } catch (Exception e) {
                AlertHelper.showToastText("输入不合法！");
            }
        } else if (!v.isSelected()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                child.setSelected(child == v);
            }
            switch (v.getId()) {
                case R.id.id_new_drawing_square:
                    KeyboardUtils.hideKeyboard(widthEdit);
                    applyPreset(1f, "微信朋友圈（推荐）");
                    break;
                case R.id.id_new_drawing_rectangle:
                    KeyboardUtils.hideKeyboard(widthEdit);
                    applyPreset(0.5625f, "手机海报（推荐）");
                    break;
                // Custom mode unlocks and clears the fields and then opens the keyboard on the
                // width field, while the fixed presets hide it.
                case R.id.id_new_drawing_custom:
                    applyPreset(0, "自定义画布尺寸");
                    KeyboardUtils.showKeyboard(widthEdit);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // 去掉标题栏
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        // The size is read back from the arguments so it survives the fragment being recreated; a
        // missing key keeps the field's current value.
        canvasSize.set(arguments.getInt("width", canvasSize.x), arguments.getInt("height", canvasSize.y));
        View view = inflater.inflate(R.layout.drawing_fragment_dialog_drawing_size, container, false);
        int[] ids = new int[]{
                R.id.id_new_drawing_custom,
                R.id.id_new_drawing_rectangle,
                R.id.id_new_drawing_square,
        };
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        titleView = view.findViewById(R.id.title);
        widthEdit = view.findViewById(R.id.width);
        heightEdit = view.findViewById(R.id.height);
        TextView submitText = view.findViewById(R.id.submit);
        submitText.setOnClickListener(this);

        // The simulated click comes after the title and edit fields are looked up because
        // applyPreset writes to them; change mode starts in custom so the existing size can be
        // edited, create mode starts on the square preset. showSized never puts a "title" int, so
        // the default string resources apply unless a caller adds one.
        if ("change".equals(arguments.getString("cmd", "create"))) {
            submitText.setText(arguments.getInt("title", R.string.string_submit_change));
            onClick(view.findViewById(R.id.id_new_drawing_custom));
        } else {
            submitText.setText(arguments.getInt("title", R.string.string_submit_create));
            onClick(view.findViewById(R.id.id_new_drawing_square));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        titleView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        getView().clearFocus();
        sizeCallback = null;
        if (getView() != null) {
            CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The callback is dropped on dismiss so the fragment stops holding the caller once it
        // closes.
        sizeCallback = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume the container slides up from 15 dp below its place to rest over 520 ms,
        // decelerating.
        float value = DeviceUtils.dpToPx(15f);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.2f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(getView().findViewById(R.id.container), "translationY", value, 0f);
        animatorAlpha.setInterpolator(interpolator);
        animatorAlpha.setDuration(520);
        animatorAlpha.start();
    }

    public interface SizeCallback {
        void onSizeSelected(int width, int height);
    }
}

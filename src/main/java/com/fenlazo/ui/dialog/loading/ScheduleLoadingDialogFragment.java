/*
 * Shows a bottom-anchored, non-cancelable dialog with a circular progress indicator, a percentage
 * label, a message and an optional cancel button. Setters called before the view exists store
 * their values in the fragment arguments, and onCreateView replays them onto the newly inflated
 * views. Once the views exist, the setters write to them directly. The circle reports its shown
 * fraction back through accept, which updates the label and dismisses the dialog near completion.
 */
package com.fenlazo.ui.dialog.loading;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.DialogFragment;

import com.fenlazo.R;
import com.fenlazo.module.widget.progress.MagicProgressCircle;

import app.cache.CacheStore;
import app.data.ValueCallback2;
import app.progress.ProgressHelper;
import app.progress.ProgressView;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;

import textkit.span.builder.SpanBuilder;

/**
 * 圆形进度条
 */
public class ScheduleLoadingDialogFragment extends BaseDialogFragment implements ValueCallback2<Float>, ProgressView {

    private TextView cancelButton;
    private TextView messageText;
    private TextView progressText;
    private MagicProgressCircle progressCircle;

    /**
     * Held only in memory, unlike the button text. onCreateView re-applies it and onDestroyView
     * clears it, so a recreated view gets no listener unless setCancelButton runs again.
     */
    private View.OnClickListener cancelListener;

    /**
     * Attaches an empty Bundle on first use so that values set early survive until onCreateView
     * reads them.
     */
    private Bundle ensureArguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }


    @Override
    public void setMessage(CharSequence text) {
        if (messageText != null) {
            messageText.setText(text == null ? "" : text);
        } else {
            setMessageText(text == null ? null : String.valueOf(text));
        }
    }

    @Override
    public void accept(Float aFloat) {
        // Any fraction above 0.9999 counts as complete, and the label is still updated after the
        // dismiss call. For example, 0.456 rounds to 46 and shows " 46" followed by a "%" at 60%
        // size.
        if (aFloat > 0.9999) {
            dismissAllowingStateLoss();
        }
        if (progressText != null) {
            progressText.setText(new SpanBuilder(" " + Math.round(aFloat * 100))
                    .appendWithSpans("%", new RelativeSizeSpan(0.6F)));
        }
    }

    @Override
    public void setMax(int value) {
        ProgressHelper.setProgressOnly(this, value);
    }

    public ScheduleLoadingDialogFragment setCancelButton(String cancelButton, View.OnClickListener clickListener) {
        this.cancelListener = clickListener;
        ensureArguments().putString("cancel", cancelButton);
        if (this.cancelButton != null) {
            if (TextUtils.isEmpty(cancelButton)) {
                this.cancelButton.setVisibility(View.GONE);
            } else {
                this.cancelButton.setText(cancelButton);
                this.cancelButton.setVisibility(View.VISIBLE);
            }
            this.cancelButton.setOnClickListener(clickListener);
        }
        return this;
    }

    public ScheduleLoadingDialogFragment setMessageText(String text) {
        if (text == null) {
            text = "";
        }
        ensureArguments().putString("text", text);
        if (messageText != null) {
            messageText.setText(text);
        }
        return this;
    }

    @Override
    public void setProgress(int progress, int max) {
        // progress is read as a percentage of 100 whatever max is, so 50 becomes 0.5. Before the
        // view exists it is saved and applied later.
        if (progressCircle != null) {
            progressCircle.setSmoothPercent(progress / 100.0f);
        } else {
            ensureArguments().putInt("progress", progress);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is built, so the transparent theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Together with setCancelable(false) in onCreate, this blocks both outside touches and the
        // back key, so the dialog closes only through an explicit dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_schedule_loading, container, false);
        progressCircle = view.findViewById(R.id.loading);
        progressText = view.findViewById(R.id.id_progress_text);
        messageText = view.findViewById(R.id.text);
        cancelButton = view.findViewById(R.id.cancel);
        // Stays hidden until a non-empty cancel text is applied, either replayed below or set
        // later.
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        // Progress values from the circle arrive in accept from here on.
        progressCircle.setCallback(this);
        View v = view.findViewById(R.id.container);
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Caps the card width at the shorter screen side and at DeviceUtils.dpToPx(360).
        v.getLayoutParams().width = Math.min(Math.min(dm.widthPixels, dm.heightPixels), DeviceUtils.dpToPx(360.0F));


        Bundle args = getArguments();
        if (args != null) {
            setMessageText(args.getString("text"));
            setCancelButton(args.getString("cancel"), cancelListener);
            // Uses setPercent, so stored progress jumps straight to its value rather than
            // animating. It defaults to 0 when none was stored.
            progressCircle.setPercent(args.getInt("progress", 0) / 100.0f);
        } else {
            progressCircle.setPercent(0f);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (progressCircle != null) {
            // Detaching stops the released circle from calling accept on this fragment.
            progressCircle.setCallback(null);
            progressCircle = null;
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
        cancelListener = null;
        CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        super.onDestroyView();
    }

}

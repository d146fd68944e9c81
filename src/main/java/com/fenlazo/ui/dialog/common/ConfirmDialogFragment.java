/*
 * Confirmation dialog whose title, content, submit and cancel texts come from string-resource ids
 * stored in its arguments. showConfirm stores a listener and the arguments and shows the fragment;
 * onCreateView binds each text or hides its view. A tap on submit or cancel reports that view's id
 * to the listener and dismisses. A dismiss without a tap reports -1 through onDismiss. The clicked
 * flag links the two paths so the listener hears exactly one outcome per showing.
 */
package com.fenlazo.ui.dialog.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.file.DeviceUtils;
import drawable.RoundRectDrawable;

import java.lang.ref.WeakReference;

/**
 * 确认对话框
 */
public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * A zero id is left out of the bundle, so onCreateView falls back to its defaults: title and
     * content become hidden, while submit and cancel show the default confirm and cancel strings.
     * To hide a button, pass -1, which is stored and then hidden by bindText.
     */
    public static Bundle createArguments(@StringRes int title, @StringRes int content, @StringRes int submit, @StringRes int cancel) {
        Bundle args = new Bundle();
        if (title != 0) {
            args.putInt("title", title);
        }
        if (content != 0) {
            args.putInt("content", content);
        }
        if (submit != 0) {
            args.putInt("submit", submit);
        }
        if (cancel != 0) {
            args.putInt("cancel", cancel);
        }
        return args;
    }

    /**
     * Set by onClick and reset in onCreateView; onDismiss checks it to avoid reporting a second
     * outcome after a button tap.
     */
    private boolean clicked = false;
    private DialogInterface.OnClickListener listener;

    /**
     * A res of 0 or -1 hides the view. Otherwise the text is set, and a non-null listener argument
     * only decides whether a click handler is attached; the handler is always this fragment.
     */
    private void bindText(View root, int id, int res, View.OnClickListener listener) {
        TextView textView = root.findViewById(id);
        if (res == 0 || res == -1) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(res);
            if (listener != null) {
                textView.setOnClickListener(this);
            }
        }

    }

    public void showConfirm(FragmentManager fragmentManager, @StringRes int title, @StringRes int content, @StringRes int submit, @StringRes int cancel, DialogInterface.OnClickListener listener) {
        setOnClickListener(listener);
        setArguments(createArguments(title, content, submit, cancel));
        super.show(fragmentManager, ConfirmDialogFragment.class.getName());
    }

    /**
     * The clicked view's id (R.id.submit or R.id.cancel) is passed as the which argument, which
     * WeakClickListener uses to choose a callback.
     */
    @Override
    public void onClick(View v) {
        // Must be set before dismissing, because the dismiss leads to onDismiss, which would
        // otherwise also report -1.
        clicked = true;
        if (listener != null) {
            listener.onClick(getDialog(), v.getId());
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_confirm, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new RoundRectDrawable(DeviceUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        } else {
            view.setBackgroundDrawable(new RoundRectDrawable(DeviceUtils.dpToPx(12.0F), getResources().getColor(R.color.colorPrimary)));
        }
        // Reset here so a recreated view starts a new showing with no button tapped yet.
        clicked = false;
        Bundle pair = getArguments();
        if (pair == null) {
            pair = new Bundle();
        }
        bindText(view, R.id.title, pair.getInt("title", -1), null);
        bindText(view, R.id.content, pair.getInt("content", -1), null);
        // Submit and cancel default to the standard strings when no id is stored; title and
        // content default to -1, which hides them.
        bindText(view, R.id.submit, pair.getInt("submit", R.string.string_confirm), this);
        bindText(view, R.id.cancel, pair.getInt("cancel", R.string.string_cancel), this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before super, while getView still returns the dialog's view.
        CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Back press or an outside touch ends up here with clicked still false, so the listener
        // gets -1. For example, WeakClickListener then calls onNeutral.
        if (listener != null && !clicked) {
            listener.onClick(dialog, -1);
        }
        // Dropped after the first dismiss so a later dismiss of the same instance cannot report
        // again.
        listener = null;
        super.onDismiss(dialog);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }


    /**
     * Dialog listener that holds its target only weakly and sends each outcome to an overridable
     * hook. onSubmit and onCancel handle the two button ids; any other value, such as -1, goes to
     * onNeutral. If the target has been collected, nothing is called.
     */
    public static class WeakClickListener<T> implements DialogInterface.OnClickListener {

        private final WeakReference<T> ref;

        public WeakClickListener(T t) {
            this.ref = t == null ? null : new WeakReference<>(t);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            T target = ref == null ? null : ref.get();
            if (target == null) {
                return;
            }
            // A non-Dialog interface is passed to the hooks as null.
            Dialog dlg = (dialog == null || !(dialog instanceof Dialog)) ? null : (Dialog) dialog;
            if (which == R.id.submit) {
                onSubmit(dlg, target);
            } else if (which == R.id.cancel) {
                onCancel(dlg, target);
            } else {
                onNeutral(dlg, target);
            }
            // The reference is cleared after the first dispatch, so later calls on the same
            // instance find no target and return early.
            if (ref != null) {
                ref.clear();
            }
        }

        public void onSubmit(Dialog dialog, T target) {

        }

        public void onCancel(Dialog dialog, T target) {

        }

        public void onNeutral(Dialog dialog, T target) {

        }
    }
}

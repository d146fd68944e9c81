/*
 * A Material BottomSheetDialog whose cancel, dismiss and show listeners are each passed through
 * the matching DialogListeners factory before reaching the base dialog, so the base only holds
 * what those factories return. The constructors forward unchanged to BottomSheetDialog.
 */
package com.fenlazo.module.widget.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.widget.dialog.DialogListeners;

/**
 * 监听器经 {@link DialogListeners} 包装后再设置的 BottomSheetDialog
 */
public class ProxyBottomSheetDialog extends BottomSheetDialog {
    public ProxyBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public ProxyBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public ProxyBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        // The listener may be null; it is still handed to DialogListeners, and whatever that
        // returns is what the dialog stores. Dismiss and show listeners below follow the same
        // rule.
        super.setOnCancelListener(DialogListeners.cancelListener(listener));
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(DialogListeners.dismissListener(listener));
    }

    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        super.setOnShowListener(DialogListeners.showListener(listener));
    }
}

/*
 * A BottomSheetDialogFragment whose dialog is a ProxyBottomSheetDialog with the fragment's theme,
 * so listeners set on it are wrapped.
 */
package com.fenlazo.module.widget.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * 使用 {@link ProxyBottomSheetDialog} 作为对话框
 */
public class ProxyBottomSheetDialogFragment extends BottomSheetDialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            // Without a context the proxy can't be built, so the default dialog is returned
            // unwrapped.
            return super.onCreateDialog(savedInstanceState);
        }
        return new ProxyBottomSheetDialog(context, getTheme());
    }
}

/*
 * Loading indicator dialog with a fixed layout and no title bar. The user cannot dismiss it with
 * back or an outside touch, so only code can close it. Every dismiss call is routed through
 * dismissAllowingStateLoss.
 */
package com.fenlazo.ui.dialog.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.BaseDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;

import app.cache.CacheStore;
import app.device.util.ClickFilter;

/**
 * 加载对话框
 */
public class LoadingDialogFragment extends BaseDialogFragment {


    public void showLoading(FragmentManager fragmentManager) {
        show(fragmentManager, LoadingDialogFragment.class.getName());
    }


    /**
     * Allows closing after the host has saved its state, when a plain dismiss would throw.
     */
    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.TransparentDialogFragment);
        // With setCanceledOnTouchOutside(false) below, neither the back key nor a touch outside
        // closes the dialog.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_loading, container, false);
    }

    @Override
    public void onDestroyView() {
        // Called before super, while getView still returns the dialog's layout.
        CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        super.onDestroyView();
    }
}

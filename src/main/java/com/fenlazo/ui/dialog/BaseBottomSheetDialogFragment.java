/*
 * Base for bottom-sheet dialog fragments whose subclasses supply a layout id through getLayoutId
 * and wire that layout's views in initViews. onCreateView inflates the layout, stores it in
 * rootView and passes it to initViews. onCreateDialog colours the navigation bar on API 23 and
 * later, then hands the dialog to configureDialog so a subclass can adjust it. rootView holds the
 * inflated view only between onCreateView and onDestroyView.
 */
package com.fenlazo.ui.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlazo.R;
import com.google.android.material.bottomsheet.AppBottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.cache.CacheStore;
import app.device.util.StatusBarStyle;

public abstract class BaseBottomSheetDialogFragment extends AppBottomSheetDialogFragment implements View.OnClickListener {
    
    /**
     * Set to the inflated layout before initViews runs and reset to null in onDestroyView, so it
     * is null outside the view's lifetime.
     */
    public View rootView;

    public abstract int getLayoutId();

    public abstract void initViews(View root);

    /**
     * Default setup turns on the slide-down animation when the dialog is dismissed; an override
     * that does not call super loses it.
     */
    public void configureDialog(BottomSheetDialog dialog) {
        dialog.setDismissWithAnimation(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on the bottom-sheet parent creating a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Passing null as the theme to getColor reads the colour without theme attributes;
                // that two-argument form exists only from API 23, which the version check guards.
                CacheStore.getByClass(StatusBarStyle.class).setNavigationBarColor(window, getResources().getColor(R.color.colorNavigation, null));
            }
        }
        configureDialog(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Released before super so the fragment keeps no reference to a destroyed view hierarchy.
        rootView = null;
        super.onDestroyView();
    }
}

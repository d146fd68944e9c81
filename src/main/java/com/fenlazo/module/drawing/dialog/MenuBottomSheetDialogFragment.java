/*
 * Base for bottom-sheet menus: a subclass supplies a layout through getLayoutRes and binds it in
 * initViews, while this class sets the style, the navigation bar color and non-cancelable
 * behavior. show is guarded by canShow, so a call made after the host state has been saved is
 * dropped instead of committing the fragment transaction.
 */
package com.fenlazo.module.drawing.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.fenlazo.R;
import com.fenlazo.module.widget.bottomsheet.ProxyBottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.cache.CacheStore;
import app.device.util.ClickFilter;
import app.device.util.StatusBarStyle;

public abstract class MenuBottomSheetDialogFragment extends ProxyBottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Returning false once state is saved avoids the IllegalStateException that showing a dialog
     * fragment after onSaveInstanceState would raise.
     */
    public boolean canShow(FragmentManager manager) {
        return !manager.isStateSaved();
    }

    public int getNavBarColor() {
        return getResources().getColor(R.color.colorNavigation);
    }

    /**
     * Subclasses can override this to adjust the dialog before it is returned; by default the
     * sheet closes without its slide-out animation.
     */
    public void configureBehavior(BottomSheetDialog dialog) {
        dialog.setDismissWithAnimation(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetFragment);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The navigation bar color is applied only on API 23 and above, and only when the dialog
        // has a window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dialog.getWindow() != null) {
            CacheStore.getByClass(StatusBarStyle.class).setNavigationBarColor(dialog.getWindow(), getNavBarColor());
        }
        configureBehavior(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The sheet is not cancelable, so back presses and outside touches do not close it and it
        // has to be dismissed from code.
        setCancelable(false);
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        // initViews always receives two non-null bundles, empty when there are no arguments or
        // saved state.
        Bundle bundle = savedInstanceState == null ? new Bundle() : savedInstanceState;
        View view = inflater.inflate(getLayoutRes(), container, false);
        initViews(view, arguments, bundle);
        return view;
    }

    @Override
    public void onDestroyView() {
        CacheStore.getByClass(ClickFilter.class).recycleView(getView());
        super.onDestroyView();
    }

    public abstract int getLayoutRes();
    public abstract void initViews(View view, Bundle arguments, Bundle savedInstanceState);

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!canShow(manager)) {
            return;
        }
        super.show(manager, tag);
    }
}

/*
 * A dialog fragment that creates an AppCompatDialog with the fragment's theme and applies the
 * dialog style through supportRequestWindowFeature, so title removal works on AppCompat dialogs.
 * Dialogs of any other type are passed to the base setupDialog unchanged.
 */
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.BaseDialogFragment;

public class AppCompatDialogFragment extends BaseDialogFragment {

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    return new AppCompatDialog(getContext(), getTheme());
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
  @Override
  public void setupDialog(@NonNull Dialog dialog, int style) {
    if (dialog instanceof AppCompatDialog) {
      // If the dialog is an AppCompatDialog, we'll handle it
      AppCompatDialog cdialog = (AppCompatDialog) dialog;
      switch (style) {
        case STYLE_NO_INPUT:
          // STYLE_NO_INPUT makes the window neither focusable nor touchable, then falls through so
          // the title is removed too. STYLE_NO_FRAME and STYLE_NO_TITLE only remove the title.
          // Other style values leave the dialog as it is.
          dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                          | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
          // Fall through...
        case STYLE_NO_FRAME:
        case STYLE_NO_TITLE:
          cdialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
      }
    } else {
      // Else, we'll let the super handle it
      super.setupDialog(dialog, style);
    }
  }
}

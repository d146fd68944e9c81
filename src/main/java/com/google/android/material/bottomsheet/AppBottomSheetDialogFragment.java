package com.google.android.material.bottomsheet;

/**
 * The app's base for its bottom sheet fragments: material's BottomSheetDialogFragment.
 */
public class AppBottomSheetDialogFragment extends BottomSheetDialogFragment {
}

package androidx.fragment.app;

/**
 * The app's base for its dialog fragments: androidx's DialogFragment.
 */
public class BaseDialogFragment extends DialogFragment {
}

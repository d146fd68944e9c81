/*
 * Declares one callback through which a BottomFragment instance is handed to an implementer.
 */
package app.drawing.panel.fragment;

import com.fenlazo.module.drawing.fragment.BottomFragment;

public interface BottomFragmentListener {
    void bindBottomFragment(BottomFragment fragment);
}

/*
 * Holds a static onAttach hook that receives a picker callback and the left and right
 * RecyclerViews; its body does nothing with them.
 */
package app.stage.picker;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlazo.ui.holder.StagePickerViewHolder;

public final class StagePickerCallbacks {
    public static void onAttach(StagePickerViewHolder.PickerCallback $this, RecyclerView left, RecyclerView right) {

    }
}

/*
 * Static selection test: an item is selected when its select key equals the given key, and
 * TextUtils.equals counts two nulls as equal.
 */
package app.stage.picker;

import android.text.TextUtils;

import com.fenlazo.ui.holder.StagePickerViewHolder;

public final class StagePickerUtils {
    public static boolean $default$isSelect(StagePickerViewHolder.SelectableItem $this, String selectKey) {
        return TextUtils.equals($this.getSelectKey(), selectKey);
    }
}

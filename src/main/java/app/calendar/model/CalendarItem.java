/*
 * Holds a year and a month as a selectable picker item identified by its key; selection checks are
 * passed to StagePickerUtils.$default$isSelect.
 */
package app.calendar.model;

import com.fenlazo.ui.holder.StagePickerViewHolder;

import app.stage.picker.StagePickerUtils;

/**
 * A month of a year (month 1..12); its select key joins the numbers with "-", e.g. "2023-3".
 */
public class CalendarItem implements StagePickerViewHolder.SelectableItem {
    private int year;
    private int month;

    public CalendarItem(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    @Override
    public String getSelectKey() {
        // Months are not zero-padded, so October gives "2023-10"; the hyphen keeps keys distinct.
        return year + "-" + month;
    }

    @Override
    public boolean isSelect(String key) {
        return StagePickerUtils.$default$isSelect(this, key);
    }
}

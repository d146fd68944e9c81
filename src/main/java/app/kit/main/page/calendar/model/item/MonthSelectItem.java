/*
 * A calendar item whose year and month go unchanged to CalendarItem's constructor.
 */
package app.kit.main.page.calendar.model.item;

import app.calendar.model.CalendarItem;

public class MonthSelectItem extends CalendarItem {

    public MonthSelectItem(int year, int month) {
        super(year, month);
    }
}

package app.calendar.model;

public class DaySelectItem extends CalendarItem {
    private int day;

    public DaySelectItem(int code, int type, int day) {
        super(code, type);
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    @Override
    public String getSelectKey() {
        // The day is appended to the parent key. For example, day 5 adds "-5" to the end, so
        // 2024-1-25 and 2024-12-5 keep different keys.
        return super.getSelectKey() + "-" + day;
    }

    @Override
    public boolean isSelect(String key) {
        // The key built here is never null, so a null argument never matches.
        return getSelectKey().equals(key);
    }

    public void setDay(int day) {
        this.day = day;
    }
}

package app.template.date.lunar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * A solar (Gregorian) date turned into the Chinese lunar calendar.
 */
public class Lunar2Solar {

    private int lunarYear;
    private int lunarMonth;
    private int dayOfLunarMonth;
    private boolean leapMonth;

    public static Lunar2Solar solar2Lunar(Calendar calendar) {
        ChineseCalendar chinese = new ChineseCalendar(calendar.getTime());
        Lunar2Solar lunar = new Lunar2Solar();
        // The extended year counts from 2637 BC, the epoch of the Chinese calendar.
        lunar.lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR) - 2637;
        lunar.lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
        lunar.dayOfLunarMonth = chinese.get(ChineseCalendar.DAY_OF_MONTH);
        lunar.leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        return lunar;
    }

    public int getLunarYear() {
        return lunarYear;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getDayOfLunarMonth() {
        return dayOfLunarMonth;
    }

    public boolean isLeapMonth() {
        return leapMonth;
    }
}
